/*
 * Holds one named class definition: its members, a table of TextNodes, a GuiState and parameter
 * names. dumpDefinition copies member labels and values into varNames and varValues in Hashtable
 * enumeration order, which Hashtable leaves unspecified. findMatchingIndexes reports the positions
 * where memberTable's labels equal classNode's label.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

//***********************************************************
// class ClassDefinition
// a set of members - a gui-state
//***********************************************************
public final class ClassDefinition extends BaseStore{
	//++ members -------------------------------------------------
	public String className = "NULL";
	public Hashtable members = new Hashtable();
	public TextNode classNode;
	public Hashtable memberTable = new Hashtable();
	public String parentName;
	public GuiState guiState;
	public Hashtable typeTable;
	public int memberCount = 0;
	public String[] varNames;
	public Object[] varValues;
	public String[] paramNames;
	public ClassDefinition(String className){
		  this.typeTable = new Hashtable();
		  this.className=className;
		  // maxParams comes from BaseStore.
		  this.paramNames = new String[maxParams];	
	}
	public final void addMember(Object member){
		  // The member is its own key, so adding the same object twice keeps one entry while
		  // memberCount rises to 2.
		  members.put(member, member);
		  memberCount++;
	}
	public final int[] findMatchingIndexes(){
		  int i=0,n=0;
		  // Ten slots. Unfilled ones stay 0, and an eleventh match throws
		  // ArrayIndexOutOfBoundsException.
		  int[] matchingIndexes = new int[10];
		  Enumeration e = memberTable.keys();
		  Object k = null;
		  while(e.hasMoreElements()){
			    k = e.nextElement();
			    TextNode dp = (TextNode) memberTable.get(k);
			    if(dp.label.equals(classNode.label)){matchingIndexes[n++]=i;}
			    i++;
		  }
		  return matchingIndexes;
	}
	public final Object[] dumpDefinition(){
		  System.out.println("--------------------------------------------------------------");
		  System.out.println("class Definition   $" +this.className);
		  // The arrays are rebuilt on each call to match the current member count. Every member
		  // must be a TextNode, or the cast below throws.
		  varValues = new Object[members.size()];
		  varNames = new String[members.size()];
		  int i=0;
		  Object k = null;
		  Enumeration e = members.keys();
		  while(e.hasMoreElements()){
			    k = e.nextElement();
			    TextNode dp = (TextNode) members.get(k);
			    varNames[i]=dp.label;
			    varValues[i]=dp.value;
			    i++;
			    System.out.println("        **VAR: "+dp.label+" Type: "+dp.getType());
		  }
		  return varValues;
	}
	public final void resetGuiState(){
		  this.guiState = new GuiState();
	}
}
