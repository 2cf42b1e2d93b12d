/*
 * Linked node holding a type code and a value, with previous, next and child links for building
 * trees.
 */
package unnamed;

public final class ValueNode
{
   public static int TYPE_NONE = 0;

   public static int TYPE_VALUE = 1;

   public int type;

   public Object value;

   public ValueNode prev;

   public ValueNode next;

   public ValueNode child;

   public final String toString()
   {
      return "Type=" + type + " Value=" + value;
   }
}
