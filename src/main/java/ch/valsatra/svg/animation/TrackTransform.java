/*
 * Reduces an element's transform animations to one AffineTransform. It parses the base value from
 * the parent's attribute, then folds in each active AnimateXform from animEvents in list order.
 * The string overload writes the result out as a matrix(...) attribute value.
 */
package ch.valsatra.svg.animation;

import ch.valsatra.svg.SVGElementException;
import ch.valsatra.svg.SVGException;
import ch.valsatra.svg.elements.SVGElement;
import ch.valsatra.svg.xml.StyleAttribute;

import java.awt.geom.AffineTransform;
import java.util.Iterator;

/**
 * Keeps track of data for an attribute type so the value of that attribute can
 * be reduced to just this type.
 * 
 */
public class TrackTransform extends TrackBase {

	public TrackTransform(AnimationElement ele) throws SVGElementException {
		// The tracked element is the parent of the animation element.
		super(ele.getParent(), ele);
	}

    /* javadoc inherit */
	@Override
	public boolean getValue(StyleAttribute attrib, double curTime)
			throws SVGException {
		AffineTransform retVal = new AffineTransform();
		retVal = getValue(retVal, curTime);
		double[] mat = new double[6];
        retVal.getMatrix(mat);
        // The six values follow getMatrix order (m00 m10 m01 m11 m02 m12), so identity becomes
        // "matrix(1.0 0.0 0.0 1.0 0.0 0.0)"; the result is always true.
        attrib.setStringValue("matrix(" +
                			  mat[0] + ' ' + mat[1] + ' ' +
                			  mat[2] + ' ' + mat[3] + ' ' +
                			  mat[4] + ' ' + mat[5] +
                			  ')');
        return true;
	}

    public AffineTransform getValue(AffineTransform retVal, double curTime)
			throws SVGException {
		StyleAttribute attr = null;

		// 0 means style only, 1 means presentation only, and 2 means style with presentation as
		// fallback; an unmatched type keeps the identity passed in.
		switch (attribType) {
	        case 0:
	    		attr = parent.getStyleAbsolute(attribName);
	            retVal.setTransform(SVGElement.parseSingleTransform(attr
	                    .getStringValue()));
	            break;
	
	        case 1:
	    		attr = parent.getPresAbsolute(attribName);
	            retVal.setTransform(SVGElement.parseSingleTransform(attr
	                    .getStringValue()));
	            break;
	
	        case 2:
	    		attr = parent.getStyleAbsolute(attribName);
	    		if (attr == null) {
	    			attr = parent.getPresAbsolute(attribName);
	    		}
                retVal.setTransform(SVGElement.parseSingleTransform(attr
                        .getStringValue()));
	    		break;
		}

        // The same state and scratch transform are shared by all events in this pass.
        AnimationTimeEval state = new AnimationTimeEval();
        AffineTransform xform = new AffineTransform();
        Iterator it = animEvents.iterator();

		while (it.hasNext()) {
			final AnimateXform ele = (AnimateXform) it.next();
			ele.evalParametric(state, curTime);

			// skip animations that are not active at this time
			if (Double.isNaN(state.interp)) {
				continue;
			}
            // Replace (0) throws away earlier results, so event order matters; concatenate (1)
            // applies the event's transform before the accumulated one, e.g. translate(10,0) then
            // scale(2) sends (1,0) to (12,0).
            switch (ele.getAdditiveType()) {
            case 0:
                retVal.setTransform(ele.eval(xform, state.interp));
                break;
            case 1:
                retVal.concatenate(ele.eval(xform, state.interp));
                break;
            }
		}

		return retVal;
	}

}
