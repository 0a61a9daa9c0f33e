/*
 * Slide subclass that differs only by reporting the component name COMP_TEMPLATE.
 */
package ch.valsatra.allenium.media.pslide;

public class SlideTemplate extends Slide {

	private static final long serialVersionUID = -8021319567976743166L;
	
	@Override
	public String getComponentName() {
		return "COMP_TEMPLATE";
	}
	
}
