/*
 * Holds the current GUI title, hint, active service and active instance. Each setter stores the
 * value and prints it, and the three print methods only log.
 */
package unnamed;

public final class GuiState 
{
	public String activeService;
	public String activeInstance;
	public String title;
	public String hint;
	public boolean initialized;
	
	public GuiState()
	{
		// Fields start as the text "null", not a null reference, so string methods on them work
		// before any setter runs.
		activeService="null";
		activeInstance="null";
		title="null";
		hint="null";
		initialized=true;
	}
	
	public final void printGuiType(String msg){System.out.println("GUI_type: "+msg);}
	public final void printGuiConst(String msg){System.out.println("GUI_const: "+msg);}
	public final void printGuiSrc(String msg){System.out.println("GUIsrc: "+msg);}
	
	public final void setTitle(String msg){this.title=msg;System.out.println("GUITitle: "+this.title);}
	public final void setHint(String msg){this.hint=msg;System.out.println("GUIHint: "+this.hint);}
	public final void setActiveService(String msg){this.activeService=msg;System.out.println("Active Service: "+this.activeService);}
	public final void setActiveInstance(String msg){this.activeInstance=msg;System.out.println("Active Instance: "+this.activeInstance);}
	
}
