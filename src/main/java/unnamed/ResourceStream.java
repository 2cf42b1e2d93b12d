package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceStream  extends DpdlCodec {

   public InputStream stream;
    // shared fixed-size buffer, reused by every instance
    private static byte[] buffer;
   
   static {
    // The length comes from the inherited readBufferSize, read once when the class loads.
    buffer = new byte[readBufferSize];
   }

   /**
    * If the resource does not exist, getResourceAsStream returns null and stream stays null.
    */
   public ResourceStream(String s){
       try{
            stream = getClass().getResourceAsStream(s);
       }
       catch(Exception e){
            System.out.println("ERROR: unable to create the specified file stream ");
       }
   }

      public static boolean isAvailable() {
        return true;
    }

   /**
    * Returns a copy of the bytes read; the shared buffer grows for a longer resource.
    */
   public final byte[] readAll(){
       int b,i = 0;
       try{
         while((b=stream.read())!=-1){
            if(i==buffer.length){
               byte[] grown=new byte[2*i];
               System.arraycopy(buffer,0,grown,0,i);
               buffer=grown;
            }
            buffer[i] = (byte) b;
            i++;
         }
       }
       catch(IOException ioe){
           System.out.println("couldn't get byte[] from the specified file..");

       }
      byte[] read=new byte[i];
      System.arraycopy(buffer,0,read,0,i);
      return read;
    }

    public static void seek(){
    System.out.println("seeking..");
    }

   
}
