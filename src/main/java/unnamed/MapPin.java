/*
 * A labelled point stored as two 4-byte ints followed by the label bytes. writeTo and the
 * byte-array constructor use the same layout, so a pin written at off reads back when len equals
 * writeTo's return value.
 */
package unnamed;

public final class MapPin {
   public String label = "";
   public final int x;
   public final int y;
   public int id = -1;
   public boolean permanent = true;

   public MapPin(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * The label is the len - 8 bytes after the coordinates; a 5-byte label needs len 13.
    */
   public MapPin(byte[] data, int off, int len) {
      this.x = ByteUtil.readInt(data, off);
      this.y = ByteUtil.readInt(data, off + 4);
      this.label = new String(data, off + 8, len - 8);
   }

   /**
    * data must have room for 8 plus the label's byte length from off onward.
    */
   public final int writeTo(byte[] data, int off) {
      ByteUtil.writeInt(this.x, data, off);
      ByteUtil.writeInt(this.y, data, off + 4);
      byte[] labelBytes = this.label.getBytes();
      System.arraycopy(labelBytes, 0, data, off + 8, labelBytes.length);
      return 8 + labelBytes.length;
   }

   public final String toString() {
      return "MapPin[" + this.x + "x" + this.y + ": " + this.label + "]";
   }

   /**
    * id and permanent are not compared, only position and label.
    */
   public final boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (o != null && o instanceof MapPin) {
         MapPin m = (MapPin)o;
         return m.x == this.x && m.y == this.y && m.label.equals(this.label);
      } else {
         return false;
      }
   }
}
