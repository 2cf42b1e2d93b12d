package unnamed;

/**
 * ChunkedDataStore pushes parsed objects and fields onto a stack
 * and records named chunks over it.
 */

public final class ChunkedDataStore extends DpdlKeywords {

    /**
     * The store is used to store the various objects being scanned as well as chunks.
     */
    public StringStack store;


    /**
     * The number of chunks created since the store was created or
     * last reset.
     */
    public int chunkCount = 0;


    /**
     * The current set of chunks for this structure.
     */
    public ChunkDef[] chunks;


    /**
     * A standard constructor / initializer.
     */
    public ChunkedDataStore() {
        store = new StringStack();
        chunks = new ChunkDef[maxChunks];
    }


    /**
     * Resets the chunk count and the store.
     */
    public final void reset() {
        chunkCount = 0;
        // Chunk entries are not cleared; slots past chunkCount may keep stale ChunkDefs.
        store.reset();
    }

    /**
     * Print out some header fields
     * Just for instant feedback on what was typed
     * , and only for relevant tags
     */
    public static void printHeaderField(String tag){


        // Each branch prints the matching keyword constant, which equals tag.
        if( tag.equals(checksumKeyword)){
            System.out.println("Checksum:" + checksumKeyword);
        }else if ( tag.equals(targetKeyword) ){
            System.out.println("Target: " + targetKeyword);
        }else if( tag.equals(zipKeyword)){
            System.out.println("Zip: " + zipKeyword);
        }else if ( tag.equals(encryptionKeyword) ){
            System.out.println("Encryption: " + encryptionKeyword);
        }else if ( tag.equals(signatureKeyword) ){
            System.out.println("Signature:" + signatureKeyword);
        }else if ( tag.equals(kvmKeyword) ){
            System.out.println("KVM:" + kvmKeyword);
        }
    }


    /**
     * All added objects are pushed into the stack.
     */
    public final void addObject(String name) {
        store.push(name);
        System.out.println("-----------------------------------------------------------------");
        System.out.println("Obj in DataStructure created...[] name: %% " + name);
    }

    /**
     * All added fields are pushed into the stack as keys.
     */
    public final void addField(String name) {
        store.pushKey(name);
    }

    /**
     * Records a chunk at the current top of the stack.
     */
    public final void addChunk(String name) {
        // At most maxChunks - 1 chunks are kept, so the last slot stays unused; further chunks are
        // reported and dropped.
        if (chunkCount < maxChunks - 1) {
            // A chunk records whatever is on top of the store when it is added.
            chunks[chunkCount] = new ChunkDef(name, store.peek());
            // The id is the low 8 bits of the name's hash, so different names can share an id.
            chunks[chunkCount].chunkId = ((byte)name.hashCode());
            chunkCount++;
            System.out.println("    **CHUNK created...[] name: %% " + name + "   ChunkID: " + chunks[chunkCount-1].chunkId);
        } else System.out.println("too many chunks...ERROR 200");
    }

    public final int lastChunkIndex() {
        // Returns -1 when no chunks exist.
        return chunkCount-1;
    }

    /**
     * This version returns the chunks in the array with same index as
     * in the program space.
     */
    public final ChunkDef[] getChunks() {
        // The array is new, but its entries are the same ChunkDef objects, not copies.
        ChunkDef[] clones = new ChunkDef[chunkCount];
        for (int i = 0; i < chunkCount; i++) {
            clones[i] = chunks[i];
        }
        return clones;
    }



    /**
     * Hands all recorded chunks to the store.
     */
    public final void flushChunks() {
        // The whole array is passed with the count; entries at or past chunkCount must be ignored.
        store.setItems(chunkCount, chunks);
    }



}
