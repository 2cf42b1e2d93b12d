/*
 * Loads an image resource by name; when loading fails it prints the error and returns null instead
 * of throwing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SafeImageLoader { 

  private SafeImageLoader() {
  }

  public static Image loadImage(String imageName) {

    Image image = null;
    try {
      image = Image.createImage(imageName);
    } catch (Exception e) {
      System.err.println("Error I/O image: "+imageName);
      System.out.println("  "+e.toString());
    }
    return image; 
  }
}
