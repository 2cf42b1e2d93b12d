/*
 * Stateless class; both constructors do nothing, ignoring the byte argument.
 */
package unnamed;

public final class Placeholder
{

   public Placeholder()
   {
   }

   /** constructor for placeholder **/
   public Placeholder(byte model)
   {

   }
}
