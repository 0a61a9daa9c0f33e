package ch.valsatra.svg.animation;

import java.awt.Color;

/**
 * Interface for providing interpolated alpha and color values.
 * 
 */
public interface AnimateColorIface {
	/**
	 * Returns the color at the given parametric position of the animation.
	 */
	public Color evalColor(double parametric);
}
