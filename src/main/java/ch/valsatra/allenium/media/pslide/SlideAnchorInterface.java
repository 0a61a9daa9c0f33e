/*
 * Index-based access to anchor points: count them, read one as a Point2D or as separate
 * coordinates, and insert, move or remove one by position.
 */
package ch.valsatra.allenium.media.pslide;

import java.awt.geom.Point2D;

public interface SlideAnchorInterface {

	public int 		getAnchorCount();
	
	public void 	removeAnchor(int index);

	public Point2D 	getAnchorPoint(int index);

	public double 	getAnchorX(int index);

	public double 	getAnchorY(int index);

	public void 	insertAnchor(int index, double eventX, double eventY);
	
	public void 	modifyAnchor(int index, double eventX, double eventY);
}
