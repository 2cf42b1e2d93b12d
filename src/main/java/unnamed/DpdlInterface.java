/*
 * Collects the class blocks found in a script's event sections as ClassDefinitions on a growing
 * stack. parseBlock pushes a new definition and fills its members from MAP, DATA and VAR entries,
 * GUI definitions and catch blocks. It uses per-block lookup tables, and the exports table becomes
 * the definition's memberTable. After the engine finishes, setDefinitions copies field names and
 * type tables from the chunk definitions by index, and activeChunks and getStates expose the first
 * size entries.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DpdlInterface extends DpdlKeywords {
	//
	public DpdlRuntime runtime;
	//
	public static String currentTag="NULL";
	/**
	 * nextSlot, top and size advance together in pushChunk, so each counts the blocks parsed since
	 * reset.
	 */
	public	int	nextSlot=0;
	public ClassDefinition[] chunks;
	public ChunkDef[] defs; //from chunked datastore
	public Hashtable chunkByName=new Hashtable();
	public Hashtable refsByName;
	public Hashtable varsByName;
	public Hashtable exportsByName;
	public int	size=0;
	public String[][]	chunkContents;
	public int top=0;
	//
	public DpdlInterface(DpdlEngine engine,DpdlRuntime rt){
		this.runtime=rt;
		chunks=new ClassDefinition[this.maxChunks];
		}
	public static void announce(){
		System.out.println("Dpdl Interface loaded..");
		}
	/**
	 * Clears the counters and the name table, but the chunks array keeps its old entries until
	 * later pushes overwrite them.
	 */
	public final void reset(){
		chunkByName=null;
		chunkByName=new Hashtable();
		size=0;
		nextSlot=0;
		top=0;
		currentTag="NULL";
		}
	public final void setCurrentTag(String name) {
		currentTag=name;
		}
	//
	public final ClassDefinition[] activeChunks(){
		ClassDefinition[] tmp = new ClassDefinition[size];
		for(int i=0;i<size;i++){
			tmp[i]=chunks[i];
			}
		return tmp;
		}
	public final GuiState[] getStates(){
		GuiState[] tstates = new GuiState[size];
		for(int i=0;i<size;i++){
			// A null GuiState is replaced by a fresh one in the returned array only; the
			// definition keeps its null.
			tstates[i]= chunks[i].guiState;
			if (tstates[i] == null)
				tstates[i] = new GuiState();
		}
		return tstates;
		}
	private int topIndex(){ return top-1; }
	private void pushChunk(String name){
		chunks[nextSlot]=new ClassDefinition(name);
		if(currentTag.equals("NULL")){
			}
		top++;
		nextSlot++;
		size++;
		chunkByName.put(name,chunks[nextSlot-1]);
	}
	public final void setDefinitions(ChunkDef[] in){
		defs=in;
		chunkContents=new String[defs.length][maxFields];
		// Index i pairs the i-th ClassDefinition with defs[i], so defs must hold at least size
		// entries in the order the blocks were parsed.
		for (int i=0;i<size;i++){
			int max=defs[i].fieldCount;
			for(int x=0;x<max;x++){
				chunkContents[i][x] = defs[i].fields[x].name;
				chunks[i].paramNames[x]=chunkContents[i][x];
				}
			chunks[i].typeTable=defs[i].types;
			}
	}
	//
	public final void parseBlock(PathTokenizer t,String parentName){
		//
		refsByName=new Hashtable();
		varsByName=new Hashtable();
		exportsByName=new Hashtable();
		//
		Vector body=new Vector();
		//
		int pos=0;
		String node=null;
		boolean begin=true;
		//
		pushChunk(t.nextToken());
		//
		//enter block content
		while(begin) {
			node=t.nextToken();
			//map and data entries share the same data structure
			if((isMapOrData(node))){
				parseEntry(stripMapPrefix(node),t,0);
				}
			//
			else if((isVar(node))){
				parseVar(stripVarPrefix(node),t);
				}
			//
			else if(node.equals(defineGui)) {
				parseGui(t);
				System.out.println("GUI defined");
				}
			//
			else if(node.equals(catchKeyword)) {
				// Reads a DPDL_Script OnDecode() block, splitting lines on nl tokens as the
				// engine's OnInit() reader does; any other class name is logged and skipped.
				String token=t.nextToken();
				if(!(token).equals("DPDL_Script")) {
					logMessage ("undefined scripting class...");
					continue;
					}
				if(((token=t.nextToken()).equals("OnDecode()"))){
					t.nextToken(); //{
					String tmp="",line="";
					token="null";
					while(!(token).equals(closeBrace)) {
						tmp=t.nextToken();
						token=tmp;
						if(!(tmp).equals(closeBrace)) {	
							if(tmp.equals("nl")){ 
								//each nl token ends a script line
								body.addElement(line); line=""; 
								}
							else {line+=tmp;line+=" ";}
							}
						}
					}
				}
			//close block
			if(node.equals(closeBrace)){
				break;
				}
			}
		//attach the exports and parent name to the declared chunk
		pos=topIndex();
		chunks[pos].memberTable=exportsByName;
		chunks[pos].parentName=parentName;
		}
	//
	private void parseEntry(String descriptor,PathTokenizer t,int state){
			// The token after the descriptor decides: using adds an export, const sets the class
			// node and adds it to vars and exports, extern adds nothing, and any other token is a
			// plain label added to refs and vars. Labels lose their last character, so 'name;'
			// gives name.
			String node=null;
			
			node=t.nextToken();
			if(!(node.equals(usingKeyword))
			&& !(node.equals(externKeyword))
			&& !(node.equals(constKeyword))) {
					//
					TextNode tmp=new TextNode(descriptor);
					String label=stripTrailingChar(node);
					tmp.label=label;
					refsByName.put(label,tmp);
					chunks[topIndex()].addMember(tmp);
					varsByName.put(label,tmp);
					}
			else if(node.equals(usingKeyword)){
				node=t.nextToken();//+semicolon
				//create new text ref
				TextNode tmp=new TextNode(descriptor);
				String label=stripTrailingChar(node);
				tmp.label=label;
				exportsByName.put(label,tmp);
				chunks[topIndex()].addMember(tmp);
				}
			else if(node.equals(constKeyword)){
				node=t.nextToken();//+semicolon
				//
				String label=stripTrailingChar(node);
				TextNode tmp=new TextNode(descriptor,label);
				chunks[topIndex()].classNode=tmp;
				chunks[topIndex()].addMember(tmp);
				varsByName.put(label,tmp);
				exportsByName.put(label,tmp);
			}
		}
	private void parseVar(String in,PathTokenizer t) {
		String node= t.nextToken();
			TextNode tmp=new TextNode(in);
			// Unlike parseEntry, the label keeps its last character.
			String label=node;
			tmp.label=label;
			varsByName.put(label,tmp);
			chunks[topIndex()].addMember(tmp);
		
	}
	private void parseGui(PathTokenizer t) {
		int current = topIndex();

        chunks[current].resetGuiState();

		String node = t.nextToken();
		chunks[current].guiState.printGuiType(node);
		// Service and instance come from the runtime's last selection and request.
		chunks[current].guiState.setActiveService(DpdlRuntime.getLastSelection());
		chunks[current].guiState.setActiveInstance(DpdlRuntime.getLastRequest());
		// A non-default type reads const and source tokens; the default type reads title and hint
		// instead.
		if (!node.equals(defaultName)) {
			node = t.nextToken();
			chunks[current].guiState.printGuiConst(node);
			node = t.nextToken();
			chunks[current].guiState.printGuiSrc(node);
		}
		else {
			node = t.nextToken();
			chunks[current].guiState.setTitle(node);
			node = t.nextToken();
			chunks[current].guiState.setHint(node);
			
		}
	}

	private static boolean isMapOrData(String in){
		// Requiring a length above 5 guarantees the 6 characters that the "DATA::" comparison
		// takes.
		if((in.length()>5) && (((in.substring(0,5)).equals("MAP::")) ||
			((in.substring(0,6)).equals("DATA::"))))
			return true;
		return false;
		}
	private	static boolean isVar(String in){
		if(in.length()>5 && ((in.substring(0,5)).equals("VAR::")))
			return true;
		return false;
		}
	private static String stripMapPrefix(String in) {
		return in.substring(in.indexOf("::")+2,in.length());
		}
	private static String stripVarPrefix(String in){
		return in.substring(5,in.length());
		}
	private static String stripTrailingChar(String in) {
		return in.substring(0,in.length()-1);
		}
}
