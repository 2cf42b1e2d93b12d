/*
 * Turns a Dpdl script held as bytes into chunk and interface definitions. loadScript copies the
 * bytes into a string for a PathTokenizer and lets readSetup consume the header into the shared
 * DpdlRuntime. Only if the runtime then reports ready does it reset the runtime and call
 * parseScript. parseScript reads a section token and hands the following tokens to the matching
 * reader. Every reader advances the same tokenizer, so each must consume exactly its own tokens
 * for the next section keyword to line up; at the end the collected ChunkDefs go to
 * DpdlInterface.setDefinitions.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/*
 * Parses a Dpdl script and builds the chunk and interface definitions from it.
 */
public final class DpdlEngine extends DpdlKeywords {
	/** Handed to the ScriptPlugin that runs embedded code. */
	private Dpdl	platform=null;
	private ScriptPlugin	scripting=null;
	//
	public static Log	log;
	public static DpdlKeywords	keywords;
	public static DpdlRuntime	runtime;
	public static PathTokenizer	tokens; //character scanner for dpdl lists
	public DpdlInterface interfaces;
	public ChunkedDataStore chunks;
	public ByteArrayInputStream	input;	// raw script data
	//
	public boolean failed=false; //general error
	public boolean verbose;
	//
	public DpdlEngine(boolean verbose,Dpdl platform,DpdlRuntime rt){
		//
		this.verbose=verbose;
		this.platform=platform;
		DpdlEngine.runtime=rt;
		//
		chunks=new ChunkedDataStore();
		//
		DpdlEngine.keywords = new DpdlKeywords();
		DpdlEngine.log=new Log();
		// The interface parser gets its own new DpdlRuntime rather than rt, while
		// DpdlEngine.runtime holds rt.
		interfaces=new DpdlInterface(this,new DpdlRuntime());
		}
	public final boolean loadScript(byte[] indata){
		failed=false;
		StringBuffer scr = new StringBuffer();
		//
		try{
			input=new ByteArrayInputStream(indata);
			int ch;
			scr = new StringBuffer();
			//
			while((ch=input.read())!=-1){
				// Each byte value becomes the char with the same code from 0 to 255, so multi-byte
				// text encodings are not decoded.
				scr.append((char)ch);
			}
		}
		catch(Exception e){
			System.out.println("unable to load Dpdl-script...");
		}
		tokens = new PathTokenizer(scr.toString());
		//read the setup header, then reset the runtime and parse the script if required
		if(!(failed)){
			//
			readSetup(tokens);
			// readSetup has already consumed the header tokens, so parsing resumes at the first
			// token after them; when the runtime is not ready nothing is parsed and false is
			// returned.
			if(runtime.ready){
				DpdlRuntime.reset();
				System.out.println("dpdl-script need to be parsed && the Dpdl-Engine rebooted...");
				System.out.println("please wait...");
				//parse file now...
				parseScript(tokens);
				return true;
				}
			else{
				DpdlRuntime.reset();
				return false;
				}
			}
		return true;
		}//loadfile
	//
	private void parseScript(PathTokenizer tok){
		//
		interfaces.reset();
		chunks.reset();
		failed=false;
		//
		String node=null;
		int section=0;
		//
		while(tok.hasMoreElements()){
			node=tok.nextToken();
			section=indexOfSection(node);
			// readChunk, readDeclarations and readEvent all return true, so sections 2, 3 and 4
			// each continue the loop and only section 5 reaches runEmbeddedCode below; a token
			// with an unknown section index is skipped on its own.
			switch(section){
				case 0: // meta data
					chunks.addObject(tok.nextToken());
					continue;
				case 1: // the source field after the object name
					chunks.addField(tok.nextToken());
					continue;
				case 2: // chunk definition, on failure the following readers are tried
					chunks.addChunk(tok.nextToken());
					if(readChunk(tok)) {
						continue;
						}
				case 3: // declarations
					if(readDeclarations(tok)){
						continue;
						}
				case 4: // event handlers
					if(readEvent(tok)){
						continue;
						}
					break;
				case 5: // embedded scripting
					break;
				default:
					continue;
				}//switch
			if(!runEmbeddedCode(tok)) {
				logMessage("unable to execute embedded code...Error:");
				}
			else {
				logMessage("DpdlScript processed...");
				}
			System.out.println("catched...");
		}//while
		//
		chunks.flushChunks();
		interfaces.setDefinitions(chunks.getChunks());
	}

	// reads the setup header: module, request, model mode and version
	private boolean readSetup(PathTokenizer tok){
		//
		String node=null;
		boolean begin=false;
		//
		begin=true;
		// Loops until the runtime reports its change limit; tokens that match no tag are read and
		// dropped.
		while(begin) {
			node=tok.nextToken();
			if((node.equals(moduleTag))){
			  runtime.selectScript(tok.nextToken());
			}
			else if((node.equals(moduleSpecTag))){
				node=tok.nextToken();
				runtime.selectRequest(node);
			}
			//
			else if((node.equals(modelTag))) {
				node=tok.nextToken();
				// The token after the model tag is always consumed; only ramMode or swapMode take
				// one more token as the mode value, and anything else sets swapMode, e.g. model,
				// ramMode, X sets mode X.
				if(node.equals(ramMode))
					runtime.setMode(tok.nextToken());
				else if (node.equals(swapMode))
					runtime.setMode(tok.nextToken());
				else //SwapMode is default...
					runtime.setMode(swapMode);
			}
			else if(node.equals(dpdlVersionTag)) {
				node=tok.nextToken();
				runtime.setVersion(node);
			}
			if(runtime.isChangeLimitReached())
				begin=false;
		}
		failed=false;
		return true;
	}//eom

	private boolean readDeclarations(PathTokenizer tok){
		//
		String node=null;
		boolean begin=true;
		while(begin) {
			node=tok.nextToken();
			if(node.equals(closeBrace)) begin=false;
			else {
				// only header fields set to true are recorded
				switch (indexOfHeader(node)) {
					case 0:
						tok.nextToken(); //=
						if((tok.nextToken()).equals(trueKeyword))
							chunks.printHeaderField(node);
						break;
					case 1:
						tok.nextToken(); //=
						if((tok.nextToken()).equals(trueKeyword))
							chunks.printHeaderField(node);
						break;
					case 2:
						tok.nextToken(); //=
						if((tok.nextToken()).equals(trueKeyword))
							chunks.printHeaderField(node);
						break;
					case 3:
						tok.nextToken(); //=
						if((tok.nextToken()).equals(trueKeyword))
							chunks.printHeaderField(node);
						break;
					case 4:
						tok.nextToken(); //=
						if((tok.nextToken()).equals(trueKeyword))
							chunks.printHeaderField(node);
						break;
					case 5:
						tok.nextToken(); //=
						if((tok.nextToken()).equals(trueKeyword))
							chunks.printHeaderField(node);
						break;
					default:
						break;
				}
			}
		}
		return true;
	}
	//only one chunk at a time
	private boolean readChunk(PathTokenizer t){
		//
		int slot=0,x=0,y=0,tmp=0;
		String node=null,entry=null,id=null,item=null;
		boolean begin=true;
		//
		while(begin){
			slot=chunks.lastChunkIndex();
			//
			//id assignment mandatory
			node=t.nextToken();
			// trimPayload drops the first character and the last two, so '(42);' gives 42; a
			// non-numeric id throws NumberFormatException.
			id=trimPayload(node);
			chunks.chunks[slot].id=Integer.parseInt(id);
			//
			node=t.nextToken();
			if((node).equals(structKeyword)){
				node=t.nextToken();
				if((node).equals(btreeKeyword)){
					chunks.chunks[slot].setFields(t.nextToken(),t.nextToken(),t.nextToken());
					}
				node=t.nextToken();
				}
			// Size is read as 'size = 16;' with the trailing character dropped before parsing, and
			// sizeDeclared stops the per-field size updates below.
			if((stripChunkPrefix(node)).equals(sizeKeyword)) {
				if((t.nextToken()).equals(assignOp)){
					tmp=Integer.parseInt(dropLastChar(t.nextToken()));
					chunks.chunks[slot].size=tmp;
					chunks.chunks[slot].sizeDeclared=true;
					node=t.nextToken();
					}
				}
			//content section
			if((stripChunkPrefix(node)).equals(contentKeyword)) {
				if(t.nextToken().equals(openBrace)) {
					//list start
					y=0;
					Vector<String> names = new Vector<String>();
					item="%";
					// Entries alternate with separator tokens: for '{ a , b }' a and b are stored,
					// count becomes 2, and the loop ends on the '}' read as separator.
					while(!(item).equals(closeBrace)) {
						entry=t.nextToken();
						if((!entry.equals(",")) && (!entry.equals(closeBrace))) {
							names.addElement(new String(entry));
							y++;
							}
						if(entry.equals(closeBrace)) { break; }
						// the token after each entry is the separator
						item=t.nextToken();
						}
					chunks.chunks[slot].count=y;
					chunks.chunks[slot].setContentNames(names);
					}
				}//if
			else {
					Log.logErrorAtLine("CHUNK content not declared",4);
				}
			//match names...
			for(x=0;x<chunks.chunks[slot].count;x++){
				node=t.nextToken();
				// Definitions must follow the list order; a name that does not match
				// contentNames[x] is logged and no more tokens are read for that field.
				if(((stripChunkPrefix(node)).equals(chunks.chunks[slot].contentNames[x]))) {
					node=t.nextToken();
					if(isTag(node)) {
						chunks.chunks[slot].assigned[x]=true;
						// The tag text from the fifth character up to the last one is hashed and
						// cast to byte, keeping only the low 8 bits, so different tags can share a
						// value.
						chunks.chunks[slot].tags[x]=(byte)node.substring(4,node.length()-1).hashCode();
						if(!(chunks.chunks[slot].sizeDeclared)){
							// Without a declared size, each tagged field adds 1 to size.
							chunks.chunks[slot].size++;
						}
						node=t.nextToken();
						if(node.equals(constKeyword)) {
							setContent(t.nextToken(),slot,x);
							}
						else {
							setContent(node,slot,x);
							}
						}
					else {
						//not assigned if no tag is given
						chunks.chunks[slot].assigned[x]=false;
						//place first token found
						setContent(node,slot,x);
						}
					if((t.nextToken()).equals(assignOp)) {
						y=Integer.parseInt(dropLastChar(t.nextToken()));
						chunks.chunks[slot].sizes[x]=y;
						if(!(chunks.chunks[slot].sizeDeclared)){
							// Without a declared size, size and total move together: a tagged
							// field of width 8 on size 0 makes size 1, then 9, and total 9; with a
							// declared size only total grows by each width.
							chunks.chunks[slot].total=(chunks.chunks[slot].size+=chunks.chunks[slot].sizes[x]);
							}
						else chunks.chunks[slot].total+=chunks.chunks[slot].sizes[x];
						}
					else Log.logErrorAtLine("no assignment to chunk content",4);
					}
				else {
					Log.logErrorAtLine("not ordered content definitions",4);
					}
				}
			begin=false;
			}
		return true;
		}
	// runs the OnInit() block of an embedded DPDL_Script
	private boolean runEmbeddedCode(PathTokenizer t){
		String node="";
		if(!(t.nextToken()).equals("DPDL_Script")) {
			logMessage ("undefined scripting class...");
			return false;
			}
		// The plugin is created on first use and kept for later scripts.
		if(scripting==null){ scripting=new ScriptPlugin(platform); }
		// Tokens are joined with a space after each, and every nl hands the line to setText, so 'a
		// b nl' sends 'a b '; tokens after the last nl before '}' are not sent. A block other than
		// OnInit() returns true without running anything.
		if(((node=t.nextToken()).equals("OnInit()")) && (scripting!=null)){
			t.nextToken(); //{
			String tmp="",line="";
			node="null";
			while(!(node).equals(closeBrace)) {
				tmp=t.nextToken();
				node=tmp;
				if(!(tmp).equals(closeBrace)) {	
					if(tmp.equals("nl")){ 
						//each nl token ends a script line
						scripting.setText(line); line=""; 
					}else {line+=tmp;line+=" ";}
				}	
			}
			if(scripting!=null){
				 scripting.run();	
				 logMessage("finished running embedded code");
				 return true;
				 }
			else {
				logMessage("Couldn't access Scripting plugin");
				return false;
			}
		}
		return true;
	}
	/**
	 * Reads kind and prefix tokens; for virtual map the next token becomes the current tag, and
	 * for virtual data it is skipped. An optional do plus selection tag prints the announcement,
	 * then each classKeyword until closeBrace opens a class block with map or data as parent name;
	 * extern consumes only the two tokens.
	 */
	private boolean readEvent(PathTokenizer t){
		//
		String node=null,prefix=null;
		boolean begin=true;
		node=t.nextToken();
		prefix=t.nextToken();
		//
		if(node.equals(externKeyword)){
			// extern definitions are skipped
			}
		else if((node.equals(virtualKeyword))&&(prefix.equals(mapKeyword))) {
			interfaces.setCurrentTag(t.nextToken());
			node=t.nextToken();
			if(node.equals(doKeyword)){
				node=t.nextToken();
				if(node.equals(SelectionTags.selectionTag))
					DpdlInterface.announce();
				}
			while(begin){
				node=t.nextToken();
				if(node.equals(classKeyword))
					interfaces.parseBlock(t,mapKeyword);
				if(node.equals(closeBrace))
					begin=false;
				}
			}
		else if((node.equals(virtualKeyword))&&(prefix.equals(dataKeyword))) {
			t.nextToken();
			node=t.nextToken();
			if(node.equals(doKeyword)){
				node=t.nextToken();
				if(node.equals(SelectionTags.selectionTag))
					DpdlInterface.announce();
				}
			while(begin){
				node=t.nextToken();
				if(node.equals(classKeyword))
					interfaces.parseBlock(t,dataKeyword);
				if(node.equals(closeBrace))
					begin=false;
				}
			}
		return true;
		}
	
	private String stripChunkPrefix(String dirty) {
		// Uses the prefix length of the most recent chunk plus one, so with a 5-character prefix
		// the first 6 characters are cut.
		int l=chunks.chunks[chunks.lastChunkIndex()].getPrefixLength()+1;
		dirty=dirty.substring(l,dirty.length());
		return dirty;
		}
	private static String trimPayload(String dirty) {
		dirty=dirty.substring(1,dirty.length()-2);
		return dirty;
		}
	private static String dropLastChar(String dirty) {
		dirty=dirty.substring(0,dirty.length()-1);
		return dirty;
		}
	private static String unquote(String quoted) {
		// Drops the first and last characters, so a quoted "abc" gives abc.
		quoted=quoted.substring(1,quoted.length()-1);
		return quoted;
		}
	private static boolean isTag(String tag) {
		if(tag.startsWith("TAG")) return true;
		return false;
		}
	private void setContent(String dirty,int slot,int field) {
		String tmp = unquote(dirty);
		// setField records the type that TypedValue derived together with the field's content
		// name, so contentNames must already be set from the content list.
		this.chunks.chunks[slot].values[field]=new TypedValue(tmp);
		this.chunks.chunks[slot].setField(field,
				chunks.chunks[slot].values[field].typeName,
				chunks.chunks[slot].contentNames[field]);
		}
}
