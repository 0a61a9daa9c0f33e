package ch.valsatra.allenium.media.pslide;

import ch.valsatra.allenium.protocol.variable.VariableValueInterface;

/**
 * Used by SLIDE components to gain access to SLIDE VARIABLEs
 * from SLIDE components. This is used by e.g. SlideText.
 * 
 */
public interface SlideReviseValueInterface extends VariableValueInterface {

	/**
	 * Revise names are looked up by index. The category is an int id.
	 */
	public String getReviseName(int index); 

	public void setVariableCategory(int categoryId);
	
	public int getVariableCategory();
}
