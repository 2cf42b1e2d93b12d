package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Hashtable that also keeps insertion order in a doubly linked list of its entries; putting an
 * existing key again moves it to the end.
 */
public final class OrderedHashtable {

	/**
	 * Represents an entry in the Hashtable.
	 */
	private final static class OrderedEntry {

		/**
		 * Constructor for a OrderedEntry
		 * 
		 * @param key   The element to use for the key for this Entry.
		 * @param value The element to use as the actual value stored in this Entry.
		 */
		OrderedEntry(Object key, Object value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Determines if the specified object is "equal" to this Entry.
		 * 
		 * @param o The object to compare "equality" to.
		 * @return true if the specified object is "equal" to this Entry.
		 */
		public final boolean equals(Object o) {
			// Equality and hash use only the key, so a probe entry holding the same key finds the
			// stored entry; comparing with a non-entry throws ClassCastException.
			return this.key.equals(((OrderedEntry) o).key);
		}

		/**
		 * Returns the hashCode to use for this Entry.
		 * 
		 * @return the hashCode for this Entry.
		 * @see java.lang.Object#hashCode()
		 */
		public final int hashCode() {
			return key.hashCode();
		}

		/**
		 * The key used in determining the hashCode of this Entry.
		 */
		public Object key;

		/**
		 * The actual data stored in the Hashtable.
		 */
		public Object value;

		/**
		 * The next Entry.
		 */
		public OrderedEntry next;

		/**
		 * The previous Entry.
		 */
		public OrderedEntry prev;
	}

	/**
	 * The hash used to store the Entries in the Hashtable.
	 */
	private final Hashtable index = new Hashtable();

	/**
	 * The first OrderedEntry in this Hashtable.
	 */
	private OrderedEntry first = null;

	/**
	 * The last OrderedEntry in this Hashtable.
	 */
	private OrderedEntry last = null;

	/**
	 * The Class of keys allowed in the Hashtable.
	 */
	private Class keyClass = null;

	/**
	 * The Class of values allowed in the Hashtable.
	 */
	private Class valueClass = null;

	/**
	 * A time saving pointer used to check for the existance of a key in the
	 * Hashtable.
	 */
	private final OrderedEntry lookupKey = new OrderedEntry(null, null);

	/**
	 * Constructs a new OrderedHashtable that allows all valid object types as keys
	 * and values.
	 */
	public OrderedHashtable() {
		// Null classes turn off the type checks for keys and values.
		this(null, null);
	}

	/**
	 * Constructs a new OrderedHashtable that allows only Objects of one or both of
	 * the specified Classes as keys and values.
	 * 
	 * @param keyClass   The Class which keys must conform to (or null to accept all
	 *                   valid Objects).
	 * @param valueClass The Class which values must conform to (or null to accept
	 *                   all valid Objects).
	 */
	public OrderedHashtable(Class keyClass, Class valueClass) {
		this.keyClass = keyClass;
		this.valueClass = valueClass;
	}

	/**
	 * Ensures that the specified Object is of the specified class.
	 * 
	 * @param key The Object to check the type of.
	 * @throws java.lang.ClassCastException
	 */
	private void checkKey(Object key) {
		if (this.keyClass != null && !this.keyClass.isInstance(key)) {
			throw new ClassCastException("Received key of " + key.getClass() + " but we require " + keyClass);
		}
	}

	/**
	 * Ensures that the specified Object is of the correct type.
	 * 
	 * @param value
	 * @throws java.lang.ClassCastException
	 */
	private void checkValue(Object value) {
		if (this.valueClass != null && !this.valueClass.isInstance(value)) {
			throw new ClassCastException("Received value of " + value.getClass() + " but we require " + valueClass);
		}
	}

	/**
	 * Removes all Entries from this Hashtable;
	 */
	public final void clear() {
		// Only the list ends are reset; old entries keep their links but are no longer reachable.
		this.index.clear();
		this.last = null;
		this.first = null;
	}

	/**
	 * Retrieves the current value of the specified key.
	 * 
	 * @param key The key to use in retrieving the Entry.
	 * @return The entry value. null If the key does not exist.
	 */

	public final Object get(Object key) {
		checkKey(key);

		OrderedEntry e = findEntry(key);

		if (e == null) {
			return null;
		}

		return e.value;
	}

	/**
	 * Retrieves the specified entry.
	 * 
	 * @param key The key to use in retrieving the Entry.
	 * @return The Entry for the key, or null if the Entry does not exist.
	 */
	private OrderedEntry findEntry(Object key) {
		// Each lookup reuses the one probe entry by setting its key, so no entry is allocated per
		// lookup.
		this.lookupKey.key = key;
		return (OrderedEntry) index.get(lookupKey);
	}

	/**
	 * Appends the the specified entry.
	 * 
	 * @param e The entry to append to the Hashtable.
	 */
	private void appendEntry(OrderedEntry e) {

		// An entry already in the list is unlinked first, so putting a present key moves it to the
		// end instead of linking it twice.
		if (isLinked(e)) {
			unlink(e);
		}

		// If the ordering list is empty, the entry becomes its only element
		if ((this.first == null) && (this.last == null)) {

			e.next = null;
			e.prev = null;
			this.last = e;
			this.first = e;
		} else {

			// Add to the end of the list
			e.prev = last;
			// last is non-null here because first and last are always set and cleared together.
			last.next = e;
			e.next = null;
			last = e;
		}
	}

	/**
	 * Removes the specified entry.
	 * 
	 * @param e The entry to remove from the Hashtable.
	 */
	private void unlink(OrderedEntry e) {

		// Makes unlink a no-op for a detached entry; an entry with null links still counts as
		// linked when it is first or last, which covers a one-entry list.
		if (!isLinked(e)) {
			return;
		}

		if (e == first) {
			first = e.next;
		} else {
			e.prev.next = e.next;
		}

		if (e == last) {
			last = e.prev;
		} else {
			e.next.prev = e.prev;
		}

		// Cleared so isLinked reports false once the entry is detached.
		e.next = null;
		e.prev = null;

	}

	/**
	 * Determines whether an entry is linked into the ordering list.
	 * 
	 * @param e The entry to check.
	 * @return True if the entry is linked.
	 */
	private boolean isLinked(OrderedEntry e) {

		if ((e.next != null) || (e.prev != null) || (e == this.first) || (e == this.last)) {
			return true;
		}

		return false;
	}

	/**
	 * Removes the value associated with the specified key from this Hashtable.
	 * 
	 * @param key The key to remove the Entry for.
	 * @return The removed value or null if the key did not exist.
	 */
	public final Object remove(Object key) {
		checkKey(key);

		OrderedEntry e = findEntry(key);

		if (e == null) {
			return null;
		}

		// Removing by the entry works because it equals any entry with the same key.
		index.remove(e);
		unlink(e);

		return e.value;
	}

	/**
	 * Returns a String representation of this Hashtable.
	 * 
	 * @return A String representation of this Hashtable.
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		StringBuffer b = new StringBuffer();
		b.append('{');
		for (OrderedEntry e = first; e != null; e = e.next) {
			b.append(e.key);
			b.append('=');
			b.append(e.value);
			if (e.next != null) {
				b.append(", ");
			}
		}
		b.append('}');

		return b.toString();
	}

	/**
	 * Retrieves or creates the specified entry.
	 * 
	 * @param key   The key to use in retrieving or creating the Entry.
	 * @param value The value to set the retrieved or created Entry to.
	 * @return The Entry for the key.
	 */
	private OrderedEntry getOrCreateEntry(Object key, Object value) {
		OrderedEntry e = findEntry(key);

		if (e != null) {
			e.value = value;
			return e;
		}

		e = new OrderedEntry(key, value);
		// Each entry is stored as its own key and value, so a key probe maps straight to the
		// entry.
		index.put(e, e);
		return e;
	}

	/**
	 * Sets the value associated with the specified key to the specified value.
	 * 
	 * @param key   The key to set the value for.
	 * @param value The value to set for the specified key.
	 * @return The old value set for the specified key, which may be null.
	 */
	public final Object put(Object key, Object value) {

		// Read before checkValue, so a rejected value throws before the table is changed.
		Object oldValue = get(key);

		checkValue(value);

		// Insert entry into the list
		OrderedEntry e = getOrCreateEntry(key, value);
		appendEntry(e);

		return oldValue;
	}

	/**
	 * Retrieves an Enumeration of the keys in order of insertion into the
	 * Hashtable.
	 * 
	 * @return An enumeration of the keys in the Hashtable in order of insertion.
	 */
	public final Enumeration keys() {

		boolean forward = true;
		boolean returnKey = true;

		return new Enumeration() {

			// Yields keys from first to last; after put a, put b, put a it gives b, then a.
			OrderedEntry current = forward ? OrderedHashtable.headOf(OrderedHashtable.this)
					: OrderedHashtable.tailOf(OrderedHashtable.this);

			public final boolean hasMoreElements() {
				return (current != null);
			}

			public final Object nextElement() {
				// Once exhausted, nextElement throws NoSuchElementException.
				if (current == null) {
					throw new NoSuchElementException();
				}

				Object o = returnKey ? current.key : current.value;

				current = forward ? current.next : current.prev;
				return o;
			}
		};
	}

	/**
	 * Retrieves an Enumeration of the elements in reverse order of insertion
	 * into the Hashtable.
	 * 
	 * @return An enumeration of the elements in the Hashtable in reverse order
	 *         of insertion.
	 */
	public final Enumeration elements() {
		// Walks from last to first, yielding values; after the same puts it gives a's value, then
		// b's.
		boolean forward = false;
		boolean returnKey = false;

		return new Enumeration() {

			OrderedEntry current = forward ? OrderedHashtable.headOf(OrderedHashtable.this)
					: OrderedHashtable.tailOf(OrderedHashtable.this);

			public final boolean hasMoreElements() {
				return (current != null);
			}

			public final Object nextElement() {
				if (current == null) {
					throw new NoSuchElementException();
				}

				Object o = returnKey ? current.key : current.value;

				current = forward ? current.next : current.prev;
				return o;
			}
		};
	}

	/**
	 * Returns the head of a OrderedHashtable (yuck, for accessing a member in an
	 * anonymous class).
	 */
	static public OrderedEntry headOf(OrderedHashtable h) {
		return h.first;
	}

	/**
	 * Returns the tail of a OrderedHashtable (yuck, for accessing a member in an
	 * anonymous class).
	 */
	static public OrderedEntry tailOf(OrderedHashtable h) {
		return h.last;
	}

}
