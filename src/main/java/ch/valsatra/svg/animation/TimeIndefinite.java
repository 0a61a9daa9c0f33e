package ch.valsatra.svg.animation;

/**
 * Represents an indefinite time instant.
 * 
 */
public class TimeIndefinite extends TimeBase {
	/* javadoc inherit */
	@Override
	public double evalTime() {
		// Infinity, so a TimeCompound holding this alongside finite parts also sums to infinity.
		return Double.POSITIVE_INFINITY;
	}
}
