package ch.valsatra.allenium.media.pslide;

import ch.valsatra.allenium.media.pslide.util.SlideStroke;

/**
 * getStroke may return null, so callers must handle a missing stroke.
 */
public interface SlideStrokeInterface {

	public boolean canHaveNoStroke();
	
	/**
	 * Gets the actual stroke style for the SLIDE component.
	 * Can be NULL.
	 */
	public SlideStroke getStroke();
	
	public void setStroke(SlideStroke stroke);
	
}
