package unnamed;

import com.tinyline.tiny2d.TinyColor;

/**
 * A colour and width pair; the tracer argument is never stored.
 */
public final class PaintStyle {

	public TinyColor color;
    public int width;
    
    /** Creates a new instance of PaintStyle */
    public PaintStyle(GpsTracer tracer, TinyColor  c, int w) {
    
    	color = c; 
    	width = w; 
    }
    
}
