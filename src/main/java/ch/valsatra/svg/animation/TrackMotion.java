/*
 * Reduces an element's motion animations to one transform. The base value is parsed from the
 * parent's style or presentation attribute. Each active AnimateMotion in animEvents then replaces
 * it or multiplies into it, in list order. The string overload renders the result as a matrix(...)
 * value.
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
public class TrackMotion extends TrackBase {
    public TrackMotion(AnimationElement ele) throws SVGElementException {
        // The animation's parent is the element whose attribute is tracked.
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
        // getMatrix order is m00 m10 m01 m11 m02 m12, so translate(5,3) gives "matrix(1.0 0.0 0.0
        // 1.0 5.0 3.0)"; this always returns true.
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

        // Type 0 reads only the style value, 1 only the presentation value, and 2 tries style and
        // then presentation; any other value leaves retVal as passed.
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

        // One state holder and one scratch transform are reused for every event in the loop.
        AnimationTimeEval state = new AnimationTimeEval();
        AffineTransform xform = new AffineTransform();
        Iterator it = animEvents.iterator();

        while (it.hasNext()) {
            final AnimateMotion ele = (AnimateMotion) it.next();
            ele.evalParametric(state, curTime);

            // skip animations that are not active at this time
            if (Double.isNaN(state.interp)) {
                continue;
            }
            // Type 0 discards everything accumulated so far, so a later replacing event wins; type
            // 1 right-multiplies, e.g. base translate(10,0) with scale(2) maps (1,0) to (12,0).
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
