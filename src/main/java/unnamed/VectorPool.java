package unnamed;

import java.util.Vector;

/**
 * Pools reusable Vector holders in a linked list threaded through next. obtain() takes a released
 * holder or makes a new one, clears it and sets its type. release() pushes a holder back for
 * reuse. Only the list operations are synchronized.
 */
public final class VectorPool {
   private static VectorPool pool;
   private VectorPool next;
   public Vector items;
   public int type = 0;
   public int count = 0;

   private void reset() {
      this.count = 0;
      this.type = 0;
      if (this.items == null) {
         this.items = new Vector();
      } else {
         this.items.removeAllElements();
      }

   }

   public static VectorPool obtain(int what) {
      VectorPool m;
      (m = takeFromPool()).reset();
      m.type = what;
      return m;
   }

   private static synchronized VectorPool takeFromPool() {
      VectorPool m;
      if (pool != null) {
         m = pool;
         pool = pool.next;
      } else {
         m = new VectorPool();
      }

      return m;
   }

   /**
    * The caller must stop using m, because the next obtain can hand it out again.
    */
   public static synchronized void release(VectorPool m) {
      m.next = pool;
      pool = m;
   }

   public final void addItem(PoolItem item) {
      this.items.addElement(item);
   }

   public final int size() {
      return this.items.size();
   }

   public final Object get(int idx) {
      return this.items.elementAt(idx);
   }
}
