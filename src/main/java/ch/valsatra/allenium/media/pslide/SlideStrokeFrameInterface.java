/*
 * Adds per-side frame flags to stroke access, read as a boolean array and updated together with a
 * stroke.
 */
package ch.valsatra.allenium.media.pslide;

import ch.valsatra.allenium.media.pslide.util.SlideStroke;

public interface SlideStrokeFrameInterface extends SlideStrokeInterface {

	/**
	 * Each constant is the previous one plus 1: TOP 0, RIGHT 1, BOTTOM 2, LEFT 3, HORIZONTAL 4,
	 * VERTICAL 5, so inserting one shifts every later value.
	 */
	public static final int TOP = 0;
	public static final int RIGHT = TOP + 1;
	public static final int BOTTOM = RIGHT + 1;
	public static final int LEFT = BOTTOM + 1;
	
	public static final int HORIZONTAL = LEFT + 1;
	public static final int VERTICAL = HORIZONTAL + 1; 
	
	public boolean[] getFrame();

	public void updateStrokeFrame(SlideStroke stroke, boolean[] frame);
}
