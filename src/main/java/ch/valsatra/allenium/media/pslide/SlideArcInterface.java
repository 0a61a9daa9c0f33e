/*
 * Gets and sets an arc's start angle and arc angle as integers.
 */
package ch.valsatra.allenium.media.pslide;

public interface SlideArcInterface {

	public int getArcAngle();

	public int getStartAngle();

	public void setArcAngle(int arcAngle);
	
	public void setStartAngle(int startAngle);
}
