package unnamed;

/**
 * A directory node in a tree of entries kept in a {@link RecordStoreFile}.
 * <p>
 * A call to {@link #load()} reads the child entries from this node's record
 * in the {@link RecordStoreFile} and builds the subtrees.
 */
public final class NodeTree
      extends PathNode {

  /**
   * Children form a singly linked list that starts at head and follows each node's parent field.
   * add() prepends, so the list runs in reverse order of addition.
   */
  private PathNode head;


  private NodeTree(RecordStoreFile store, NodeTree root, PathNode n, String name, int refid)
  {
      super(store, root, n, name, refid);
  }


  /**
   * Creates a new root '' node on the given database.
   * The root has no parent and refers to record 1.
   *
   * @param store a non-<code>null</code> RecordStoreFile
   * @return a non-<code>null</code> tree node
   */
  public static NodeTree createRoot (final RecordStoreFile store) {
    // The root uses record 1 as its own record.
    NodeTree n = new NodeTree(store, null, null, "", 1);
    n.root = n;
    return n;
  }


  /**
   * Creates a {@link StoredValue} with the given name.
   *
   * @param name a non-<code>null</code> node name
   *
   * @return a non-<code>null</code> node object
   * @throws FileSystemException if the name is invalid or already used
   */
  public StoredValue getLeaf (final String name) throws FileSystemException {
    return (StoredValue) create(name, false);
  }


  /**
   * Creates a {@link NodeTree} with the given name.
   *
   * @param name a non-<code>null</code> node name
   *
   * @return a non-<code>null</code> node object
   * @throws FileSystemException if the name is invalid or already used
   */
  public NodeTree getContainer (final String name) throws FileSystemException{
    return (NodeTree) create(name, true);
  }


  /**
   * Finds a child node with the given name.
   *
   * @param name a node name
   * @param leaf the node leaf type
   *
   * @return a non-<code>null</code> child node
   * @throws FileSystemException if the file is not found
   */
  public PathNode find (final String name, final boolean leaf) throws FileSystemException {
    // The search stops at the first name match. If that node's kind differs, it fails with an
    // error rather than looking further.
    for (PathNode n = head; n != null; n = n.parent) {
      if (n.name.equals(name)) {
        if (n.isLeaf() == leaf) {
          return n;
        }
        break;
      }
    }

    if (leaf) {
      throw new FileSystemException(9);
    } else {
      throw new FileSystemException(10);
    }
  }


  /**
   * Builds the directory tree in memory.
   * Any {@link RecordStoreFile} sub records will be iterated through and
   * new sub trees will be created.
   * @throws FileSystemException
   */
  public void load () throws FileSystemException {
    // Record layout: int dirCount, dirCount × (UTF name, int record id), then int fileCount,
    // fileCount × (UTF name, int record id). Example: one dir and no files is int 1, name, id, int
    // 0.
    int size;
    String name;
    int refid;

    // sub-directory.
    ByteReader buf = new ByteReader(store.getRecord(type));
    size = buf.readInt();
    checkNonNegative(size);
    for (int i = 0; i < size; i++) {
      name = buf.readUtf();
      checkName(name);
      refid = buf.readInt();
      checkNonNegative(refid);
      add(name, refid, true);
      ((NodeTree) head).load();
    }

    // File names and reference keys.
    size = buf.readInt();
    checkNonNegative(size);
    for (int i = 0; i < size; i++) {
      name = buf.readUtf();
      checkName(name);
      refid = buf.readInt();
      checkNonNegative(refid);
      add(name, refid, false);
    }
  }


  /**
   * Saves the name and dir flag of each child on the database.
   * @throws FileSystemException
   */
  private void save () throws FileSystemException {
    PathNode[] children;

    DataByteStream out = new DataByteStream();

    // Save dirs.
    children = children(true);
    int len = children.length;
    int n;

    out.writeInt(len);
    for (n = 0; n < len; n++) {
      out.writeUTF(children[n].name);
      out.writeInt(children[n].type);
    }

    children = children(false);
    len = children.length;
    out.writeInt(len);
    for (n = 0; n < len; n++) {
      out.writeUTF(children[n].name);
      out.writeInt(children[n].type);
    }

    // This node's record id is kept in its type field.
    store.setRecord(type, out.toByteArray());
  }


  /**
   * Returns an 8-byte key filled with zeros.
   *
   * @return a non-<code>null</code> byte array
   */
  public static byte[] zeroKey () {
    // A new array on every call, so callers may modify it.
    byte[] key = new byte[8];
    for (int n = 0; n < 8; n++) {
      key[n] = 0;
    }
    return key;
  }


  /**
   * Deletes all files and directories in the directory.
   * All leaf node values will be removed from the associated
   * database.
   */
  public void clear2() {
    // The next node is saved before n is cleared, so the walk does not depend on n's state
    // afterwards.
    PathNode parent;
    for (PathNode n = head; n != null; n = parent) {
      parent = n.parent;

      // In this class, isLeaf() true is handled as a NodeTree and cleared recursively before this
      // node's own clear().
      if (n.isLeaf()) {
        ((NodeTree) n).clear2();
      } else {
        n.clear();
      }
    }
    clear();
  }


  private int count (final boolean leaf) {
    int count = 0;
    for (PathNode n = head; n != null; n  = n.parent) {
      if (n.isLeaf() == leaf) {
        count++;
      }
    }
    return count;
  }


  /**
   *
   * @param leaf a boolean
   * @return an array of children
   */
  private PathNode[] children(final boolean leaf) {
    int count = count(leaf);
    PathNode[] entries = null;
    int n = 0;

    // The array type must match the node class, or storing into it fails. In add(), create() and
    // here, true means NodeTree and false means StoredValue.
    entries = leaf ? (PathNode[]) new NodeTree[count]
                   : (PathNode[]) new StoredValue[count];
    for (PathNode c = head; c != null; c = c.parent) {
      if (c.isLeaf() == leaf) {
        if (leaf) {
          entries[n] = (NodeTree) c;
        } else {
          entries[n] = (StoredValue) c;
        }
        n++;
      }
    }
    return entries;
  }


  private PathNode create (final String name, final boolean leaf)
         throws FileSystemException {

    int id;
    byte[] content;

    // The name checks come before addRecord, so a rejected name allocates no record.
    validate();

    // Error if requested name is not simple.
    if (!RecordStoreFile.isSimpleName(name)) {
      throw new FileSystemException(8);
    }

    // Error if name already exists
    if (!isUnique(name)) {
      throw new FileSystemException(11);
    }

    if (leaf) {
      // Empty reference key by default.
      content = zeroKey();
    } else {
      // Empty node data by default.
      content = new byte[0];
    }

    // Allocate a database ID for the new entry.
    id = store.addRecord(content);

    // Add a node to this directory.
    add(name, id, leaf);
    save();

    // head is the node add() just created.
    return head;
  }


  private void add (final String name, final int refid, final boolean leaf) {
    // Add new record id to head of internal linked list.
    head = leaf ? (PathNode) new NodeTree(store, this, head, name, refid)
                : (PathNode) new StoredValue(store, this, head, name, refid);
  }


  /**
   * Negative counts or ids in a stored record are reported with error 5, the same code as a bad
   * name.
   */
  private static void checkNonNegative(final int n) throws FileSystemException {
    if (n < 0)
    {
          throw new FileSystemException(5);
    }

  }


  private static void checkName(final String name) throws FileSystemException {
    if (name == null || name.length() <= 0)
    {
        throw new FileSystemException(5);
    }
  }


  /**
   * Checks both kinds of children, so a file and a directory cannot share a name.
   */
  private boolean isUnique(final String name) {
    for (PathNode n = head; n != null; n = n.parent) {
      if (name.equals(n.name)) {
        return false;
      }
    }
    return true;
  }

}
