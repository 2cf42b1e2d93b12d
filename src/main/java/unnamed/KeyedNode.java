package unnamed;

/**
 * Node of a singly linked list holding a value under a string key.
 */
public final class KeyedNode {

    public KeyedNode next;
    public Bindings value;
    public String key;
    
    /**
     * The new node points at anchor, so passing the current head prepends it.
     */
    public KeyedNode(KeyedNode anchor, Bindings value, String key) {
    	
        next = anchor;
        this.value = value;
        this.key = key;
    }



}
