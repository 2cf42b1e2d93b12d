package unnamed;

public final class DpdlParser extends DpdlCodec {
	public DpdlRuntime store = null;
	public DocumentLoader loader = null;
	public DpdlEngine engine = null;
	
	public StringStack fragment; 
	public Chunk chunks[];
	
	//----------------------------------------------------------------------------------------
	
	public DpdlParser(boolean verbose, Dpdl platform, DpdlRuntime documentStore) {
		super();
		store = documentStore;
		engine = new DpdlEngine(verbose, platform, documentStore);
	}
	
	private boolean parseBytes(byte[] rawDoc) {
		// On success the loader is rebuilt from the engine's fragment and one Chunk is built per
		// class definition. GUI states that are not initialized are then dropped.
		if(engine.loadScript(rawDoc)) {
			setFragment(engine.chunks.store);
			buildChunks(engine.interfaces.activeChunks());
			removeInvalid(engine.interfaces.getStates());
			return true;
		}
		return false;
	}
	
	private void setFragment(StringStack initFrag) {
		this.fragment = initFrag;
		// The old loader is released before collecting garbage so it can be reclaimed before the
		// new one is allocated.
		this.loader = null;
		DpdlRuntime.collectGarbage();
		this.loader = new DocumentLoader(this, fragment);
	}
	
	private void buildChunks(ClassDefinition[] definitions) {
		chunks = new Chunk[definitions.length];
		for (int ii=0; ii<definitions.length; ii++) {
			chunks[ii] = new Chunk(definitions[ii].paramNames);
		}
	}
	
	private void removeInvalid(GuiState[] states) {
		// getStates hands out a fresh array, so the entries nulled here reach no other reader of
		// the GUI states.
		for (int i=0; i<states.length; i++) 
			if (!states[i].initialized) states[i]=null;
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
