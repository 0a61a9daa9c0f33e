/*
 * Metadata element that takes no part in animation: its updateTime never touches children and
 * always reports no state change.
 */
package ch.valsatra.svg.elements;

/**
 * Represents a svg Metadata element.
 * 
 */
public class Metadata extends SVGElement {
    private static final long serialVersionUID = 1L;
	public static final String TAG_NAME = "metadata";

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /* javadoc inherit */
	@Override
    public boolean updateTime(double curTime) {
    	return false;
    }    
}
