package ch.valsatra.svg.elements;

import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * <code>FillElement</code> marks a element as a repository element that
 * provides a paint for objects using it, ie
 * Gradient and Pattern.
 * 
 */
public abstract class FillElement extends SVGElement {
	private static final long	serialVersionUID	= 1L;

	/**
     * Return the <code>Paint</code> of this element evaluated for the dimension of the supplied element.
     * @param dim The dimension of the element to use
     * @return The value of the evaluated <code>FillElement</code>.
     */
    public abstract Paint getPaint(Rectangle2D dim, AffineTransform layout);
}
