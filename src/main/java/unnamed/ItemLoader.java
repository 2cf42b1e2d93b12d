/*
 * Acts on an element's attributes in their stored order when constructed: an "image" attribute
 * loads an image resource, and a "ref" attribute either queues an SVG render on the navigator or
 * loads and shows a referenced document, after which processing stops. Each path gets a leading
 * slash so it resolves from the resource root.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class  ItemLoader {
	public ItemLoader(Element item, final ScreenController navigator, Displayable previous) {
		Vector atts = item.attributes;
		if(atts != null){
			for(int i = 0, size = atts.size(); i < size; i++){
				Attribute attr = (Attribute) atts.elementAt(i);
				if(attr.name.equals("image")){
					String url = attr.value;
					if(!url.startsWith("/")){
						url = "/" + url;
					}
					try{
						Image.createImage(url);
					}catch(Exception e){}
				}else if(attr.name.equals("ref")){
					String value = attr.value;
					if(value.startsWith("svg:")){
						// Index 4 skips the "svg:" prefix, so "svg:maps/a.svg" gives "maps/a.svg"
						// and then "/maps/a.svg".
						String url = value.substring(4,value.length());
						if(!url.startsWith("/")){
							url = "/" + url;
						}
						System.out.println("processing svg: "+url);
						/* default values, used when the attributes cannot be read */
						int startIndex = 23, endIndex = 67, path = 3;
						String itemType = "";
						String lineType = "";
						String lineColor = "null";
						// One failed read skips the reads after it, and those values keep their
						// defaults; e.g. if indexTo fails, startIndex keeps the value already read
						// but endIndex stays 67 and both types stay empty.
						try{
							startIndex = item.getAttribute("indexFrom").getIntValue();
							endIndex = item.getAttribute("indexTo").getIntValue();
							itemType = item.getAttribute("name").value;
							lineType = item.getAttribute("type").value;
						}catch(Exception e){
							System.out.println("Error in reading index values");
						}

						// render mode: 3 = lift, 4 = slope, 2 = path
						if(lineType.equals("lift")){
							path = 3;
							lineColor = item.getAttribute("itemType").value;
						}else if(lineType.equals("slope")){
							path = 4;
							lineColor = item.getAttribute("level").value;
						}else if(lineType.equals("path")){
							path = 2;
							lineColor = "navy";
						}

						navigator.enqueueRender(url, path, lineColor, startIndex, endIndex, itemType);
						// Returning ends the constructor, so attributes after the first "ref" are
						// never looked at.
						return;
					}else{
						if(!value.startsWith("/")){
							value = "/" + value;
						}
						navigator.showElement(navigator.loadDocument(value).getRoot(),previous);
						return;
					}
				}else if(attr.name.equals("name")){
					// the name attribute needs no processing
				}
			}
		}
	}
}
