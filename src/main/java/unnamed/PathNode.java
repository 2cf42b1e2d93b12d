/*
 * Represents a named node tied to a store, a root and a parent, whose path joins the root's path
 * and its own name with '/' while its store is set.
 */
package unnamed;

public class PathNode {

	public RecordStoreFile store;
	public NodeTree root;
	public PathNode parent;
	
	public String name;
	public int type;

	public PathNode(RecordStoreFile store, NodeTree root, PathNode parent, String name, int type) {
		this.store = store;
		this.root = root;
		this.parent = parent;
		this.name = name;
		this.type = type;
	}

	public final String getPath() {
		// A cleared node has no store, so its path is null.
		if(this.store == null)return null;
		else if(this.root == this)return this.name;
		else return this.root.getPath() + '/'  + this.name;
	}
	public final boolean isLeaf() {
		return this instanceof NodeTree ? true : false;
	}

	public final void validate() throws FileSystemException {
		if(this.store == null || !this.store.isOpen() )throw new FileSystemException(2);
	}
	/**
	 * Unlinks the node; validate then throws from here on.
	 */
	public final void clear() {
		this.store = null;
		this.root = null;
		this.parent = null;
		this.name = null;
		this.type = 0;
	}
}
