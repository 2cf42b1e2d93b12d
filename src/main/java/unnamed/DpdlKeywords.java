/*
 * Holds the parser's keyword strings as public static fields and groups the section and header
 * keywords into two arrays. The two lookup methods search those arrays to turn a token into its
 * position. A token that matches no entry gives 500, so any index at or above the array length
 * means an unknown keyword.
 */
package unnamed;

/**
 * All DPDL-Parser keyword
 * 
 * 
 */

public class DpdlKeywords extends BaseStore {

	public static String dpdlVersionTag = "::dpdlVersion";
	public static String moduleTag = "::module";
	public static String moduleSpecTag = "::module_SPEC";
	public static String modelTag = "::model";

	public static String swapMode = "SWAP_MODE";
	public static String ramMode = "RAM_MODE";

	public static String defineGui = "#defineGUI";
	public static String srcKeyword = "src";

	public static String importKeyword = "import";
	public static String externKeyword = "extern";
	public static String virtualKeyword = "virtual";
	public static String mapKeyword = "MAP";
	public static String dataKeyword = "DATA";

	public static String doKeyword = "do";
	public static String trueKeyword = "true";

	public static String openBrace = "{";
	public static String closeBrace = "}";
	public static String assignOp = "=";

	public static String sizeKeyword = "size";
	public static String contentKeyword = "content";
	
	public static String classKeyword = "class";
	public static String usingKeyword = "using";
	public static String constKeyword = "const";
	
	public static String checksumKeyword = "CHECKSUM";

	public static String targetKeyword = "TARGET";
	public static String kvmKeyword = "KVM";

	public static String encryptionKeyword = "ENCRYPTION(RSA)";
	public static String signatureKeyword = "SIGNATURE";
	public static String zipKeyword = "ZIP";

	public static String btreeKeyword = "BTree";
	public static String structKeyword = "struct";
	public static String catchKeyword ="catch";
	
	/*
	 * Section and header keywords
	 * 
	 */
	public static String[] sectionKeywords = new String[] { "#defineD", "src",
			"CHUNK", "OPTIONS", importKeyword,catchKeyword };
	/**
	 * Both arrays take the keyword strings when the class initializes, so assigning a new value to
	 * a field such as importKeyword later leaves the array entries unchanged.
	 */
	public static String[] headerKeywords = new String[] { checksumKeyword, signatureKeyword,
			encryptionKeyword, zipKeyword, kvmKeyword, targetKeyword };

	public static String defaultName = "Default";

	static public int indexOfSection(String s) {

		// Matching is case-sensitive and stops at the first equal entry: "CHUNK" gives 2 and
		// "chunk" gives 500. A null argument throws NullPointerException.
		int result = 500;
		for (int i = 0; i < DpdlKeywords.sectionKeywords.length; i++) {

			if (s.equals(DpdlKeywords.sectionKeywords[i])) {
				result = i;
				break;
			}

		}
		return result;
	}

	static public int indexOfHeader(String s) {

		// This is the same search over the header list: "ZIP" gives 3 and "TARGET" gives 5.
		int result = 500;
		for (int i = 0; i < DpdlKeywords.headerKeywords.length; i++) {

			if (s.equals(DpdlKeywords.headerKeywords[i])) {
				result = i;
				break;
			}

		}
		return result;
	}

}
