package ch.valsatra.svg.animation;

/**
 * Represents an discrete animation start time, ie begin = "33s".
 * 
 */
public class TimeDiscrete extends TimeBase {

	private double secs;

	/**
	 * Constructs an discrete animation start time
	 * 
	 * @param secs
	 *            The offset in seconds.
	 */
    public TimeDiscrete(double secs) {
        this.secs = secs;
    }

	/* javadoc inherit */
    @Override
    public double evalTime() {
        // Fixed offset, independent of the parent element and the current time.
        return secs;
    }

}
