/*
 * Turns each configured segment definition into a DataIndex and builds it, with the number of
 * indexes set by the configuration's size field.
 */
package unnamed;

/**
 * Builds a DataIndex for each segment definition of the configuration.
 */

final public class SegmentSet extends BaseStore
{
   public ClassDefinition[] segments;
   public DpdlInterface config;
   public int count = 0;
   public DataIndex[] segmentArray;
   public NameValueMap[] nodeArray;

   /**
    * Allocates one index slot per config.size entry and a node array cellsPerSegment times larger,
    * then builds every index. segments must hold at least config.size entries.
    */
   public SegmentSet(RouteInfo ri, ClassDefinition[] segments,DpdlInterface cci)
   {
      this.segments = segments;
      this.config = cci;		
      count = ri.count;
      int csegi = cci.size;
      segmentArray = new DataIndex[csegi];
      // nodeArray is allocated here but never filled.
      nodeArray = new NameValueMap[csegi * cellsPerSegment];
      initSegments();
   }

   public SegmentSet()
   {
   }

   private void initSegments()
   {		
		for (int si=0;si<config.size;si++)
		{
		   // Each DataIndex receives its segment position si, and build() runs right after
		   // construction.
		   segmentArray[si]= new DataIndex(segments[si].parentName, segments[si].dumpDefinition(),segments[si].memberTable,
			segments[si].members,segments[si].varNames, segments[si].classNode, segments[si].typeTable, si,
			segments[si].paramNames, segments[si].findMatchingIndexes());
			segmentArray[si].build();
		}	
      return;
   }
}
