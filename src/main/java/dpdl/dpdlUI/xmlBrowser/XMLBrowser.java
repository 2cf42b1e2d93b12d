package dpdl.dpdlUI.xmlBrowser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CyrillicReader;
import unnamed.LocaleResources;
import unnamed.DocumentView;
import unnamed.ElementListScreen;
import unnamed.Element;
import unnamed.PageForm;
import unnamed.Attribute;

public class XMLBrowser extends MIDlet {

	public LocaleResources strings=new LocaleResources();
	public Command quitCommand;
	public Command backCommand;
	public Command detailCommand;
	public Command searchCommand;
	
	public String dataPath="/DolomitiSuperskiData/data_info.xml";

	public Element document;
	public Image siblingIcon;
	
  public XMLBrowser() {
	  
	  String lang = getAppProperty("language");
	  // Without a "language" app property, the app falls back to Russian.
	  if (lang==null) lang="ru";
	  strings=new LocaleResources(lang);
	  quitCommand=new Command(strings.translate("Quit"), Command.BACK, 2);
	  backCommand=new Command(strings.translate("Back"), Command.BACK, 2);
	  detailCommand=new Command(strings.translate("View Detail"), Command.ITEM, 1);
	  searchCommand=new Command(strings.translate("Search"), Command.ITEM, 2);
    // Must follow the LocaleResources setup, because loadDocument chooses its reader by
    // strings.locale.
    document=loadDocument(dataPath).parse();
    // If the image cannot be loaded, siblingIcon stays null.
    try { siblingIcon=Image.createImage("/images/sibling.png"); } catch (IOException e) {}
  }

  // The first screen is shown once this MIDlet is the one on screen: shown from the constructor, it
  // could be painted while the emulator still shows the previous MIDlet, and then never again.
  public void startApp() throws MIDletStateChangeException
  {
    showNode(document,null);
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public final void exit() {
    destroyApp(true);
    notifyDestroyed();
  }

  // Nodes carrying only a "name" attribute and no content are shown as a list; others as a detail page
  public final void showNode(Element node,Displayable previousScreen) {
  	Vector attributes=node.attributes;
  	// A null attribute list also counts toward the list view; an empty, non-null one goes to
  	// PageForm because its size is not 1.
  	if (!((attributes!=null)&&((attributes.size()!=1)||(!"name".equals( ( (Attribute) attributes.elementAt(0)).name)) )) && (node.content==null)) {
    new ElementListScreen(node,this,previousScreen);
  } else {
    new PageForm(node,this,previousScreen);
  }

  }

  public final DocumentView loadDocument(String url) {
  	// Russian data is opened as a stream and read through CyrillicReader; other locales hand the
  	// path to DocumentView.
  	if ("ru".equals(strings.locale)) {
	    InputStream in=getClass().getResourceAsStream(url);
	    return new DocumentView(new CyrillicReader(in));
	  } else  {
  		return new DocumentView(url);
  }
  }

}
