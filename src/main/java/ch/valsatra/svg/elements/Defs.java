/*
 * Defs element whose time update drives every child and its own inherited update, reporting
 * whether any of them changed.
 */
package ch.valsatra.svg.elements;

import ch.valsatra.svg.SVGException;

import java.util.Iterator;

/**
 * Represents a svg Defs element.
 * 
 */
public class Defs extends TransformableElement {
    private static final long serialVersionUID = 1L;
	public static final String TAG_NAME = "defs";

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /* javadoc inherit */
	@Override
    public boolean updateTime(double curTime) throws SVGException {
    	boolean stateChange = false;
    	
        Iterator it = children.iterator();
        while (it.hasNext()) {
        	final SVGElement ele = (SVGElement) it.next();
            // The call comes before || so every child updates even after an earlier one has
            // already reported a change.
            stateChange = ele.updateTime(curTime) || stateChange;
        }
        if (super.updateTime(curTime) || stateChange) {
        	return true;
        }
        return false;
    }
}
