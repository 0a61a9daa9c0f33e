package ch.valsatra.svg.animation;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an compound animation start time, ie begin = "33s+4s".
 * 
 */
public class TimeCompound extends TimeBase {
	private AnimationElement parent;
	private final List componentTimes;

	/**
	 * Constructs an compound animation start time
	 * 
	 * @param timeBases
	 *            A list of animation start times each giving the offset.
	 */
	public TimeCompound(List timeBases) {
		// The list is wrapped, not copied, so later changes to timeBases still show through this
		// view.
		componentTimes = Collections.unmodifiableList(timeBases);
	}

    @Override
    public double evalTime() {
        // Sums the component offsets, so "33s+4s" gives 37. An empty list gives 0.
        double agg = 0;

        Iterator it = componentTimes.iterator();
        while(it.hasNext()) {
            final TimeBase timeEle = (TimeBase)it.next();
            double time = timeEle.evalTime();
            agg += time;
        }
        return agg;
    }

    @Override
    public void setParentElement(AnimationElement ele) {
        parent = ele;
        
        // Every component gets the same parent as the compound itself.
        Iterator it = componentTimes.iterator();
        while(it.hasNext()) {
            final TimeBase timeEle = (TimeBase)it.next();
            timeEle.setParentElement(ele);
        }
    }
}
