/*
 * Button settings: whether it latches, and image ids for normal and pressed states.
 */
package ch.valsatra.allenium.media.pslide;

public interface SlideButtonInterface {

	public boolean isLatchable();

	public void setLatchable(boolean latchable);

	public void setPressedImageId(long imageId);

	public void setNormalImageId(long imageId);
	
	public long getPressedImageId();
	
	public long getNormalImageId();
}
