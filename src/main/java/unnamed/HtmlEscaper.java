package unnamed;

/**
 * Escapes <, > and & always; double quotes and characters at or above 128 only when their flag bit
 * is set.
 */
final public class HtmlEscaper
{
	
	public static int nonAsciiFlag = 2;

	// flags bit 1 escapes double quotes, nonAsciiFlag escapes characters >= 128 as numeric entities
	public static String escape(String str, int flags)
	{
		int strlen = str.length();
		StringBuffer sb = new StringBuffer(str.length());
		for ( int i = 0; i < strlen; i++ )
		{
			char c = str.charAt(i);
			switch (c)
			{
				default:
					// Non-ASCII characters become decimal entities, e.g. 233 becomes "&#233;"; a surrogate
					// pair is one character outside the basic plane and becomes one entity.
					if ( c >= 128 && (flags & nonAsciiFlag) != 0 )
					{
						int code = c;
						if ( c >= 0xD800 && c <= 0xDBFF && i + 1 < strlen && str.charAt(i + 1) >= 0xDC00 && str.charAt(i + 1) <= 0xDFFF )
							code = 0x10000 + ((c - 0xD800) << 10) + (str.charAt(++i) - 0xDC00);
						sb.append("&#" + code + ";");
					}
					else
						sb.append(c);
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					if ( (flags & 1) != 0 )
						sb.append("&quot;");
					else
						sb.append('"');
					break;
			}
		}
		return sb.toString();
	}
	
}
