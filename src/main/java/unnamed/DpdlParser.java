package unnamed;

public final class DpdlParser extends DpdlCodec {
	public DpdlRuntime store = null;
	public DocumentLoader service = null;
	public DpdlEngine decoder = null;
	
	public StringStack fragment; 
	public Chunk chunks2[];
	
	//----------------------------------------------------------------------------------------
	
	public DpdlParser(boolean logginIntoRs, Dpdl doc, DpdlRuntime documentStore) {
		super();
		store = documentStore;
		decoder = new DpdlEngine(logginIntoRs, doc, documentStore);
	}
	
	private boolean parseBytes(byte[] rawDoc) {
		// On success the loader is rebuilt from the decoder's fragment and one Chunk is built per
		// class definition. GUI states that are not initialized are then dropped.
		if(decoder.loadScript(rawDoc)) {
			setFragment(decoder.chunks.store);
			buildChunks(decoder.interfaces.activeChunks());
			removeInvalid(decoder.interfaces.getStates());
			return true;
		}
		return false;
	}
	
	private void setFragment(StringStack initFrag) {
		this.fragment = initFrag;
		// The old loader is released before collecting garbage so it can be reclaimed before the
		// new one is allocated.
		this.service = null;
		DpdlRuntime.collectGarbage();
		this.service = new DocumentLoader(this, fragment);
	}
	
	private void buildChunks(ClassDefinition[] inSe) {
		chunks2 = new Chunk[inSe.length];
		for (int ii=0; ii<inSe.length; ii++) {
			chunks2[ii] = new Chunk(inSe[ii].paramNames);
		}
	}
	
	private void removeInvalid(GuiState[] dpdlSe) {
		// Entries are nulled in place in the decoder's own array, so later readers of the GUI
		// states must expect nulls.
		for (int i=0; i<dpdlSe.length; i++) 
			if (!dpdlSe[i].initialized) dpdlSe[i]=null;
	}

	//-------------------------------------------------------------------------------------
	public final boolean parse(byte[] rawDoc) {
		boolean ret;
		// The raw document is LZ-decompressed before the decoder sees it.
		byte[] b = decode(rawDoc);
		ret=parseBytes(b);
		System.out.println("has been parsed = "+ret);
		return ret;
	}
	
}
