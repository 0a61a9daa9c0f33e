/*
 * Picture holder contract: set or replace a picture by id and size, query its type and whether it
 * has loaded, set how it is adjusted and aligned, and flush it.
 */
package ch.valsatra.allenium.media.pslide;

public interface SlidePictureInterface {

	public void setPictureId(long pictureId, int size);
	
	public void replacePictureId(long pictureId, int size);
	
	public long getPictureId();
	
	public int getPictureType();
	
	public boolean isPictureLoaded();

	public void setPictureAdjust(int adjust);
	
	public int getPictureAdjust();

	public int getPictureHorizontalAlignment();
	
	public void setPictureHorizontalAlignment(int alignment);

	public int getPictureVerticalAlignment();
	
	public void setPictureVerticalAlignment(int alignment);
	
	public void flush();
	
}
