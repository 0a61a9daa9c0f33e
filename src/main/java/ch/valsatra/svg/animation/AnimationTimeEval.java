/*
 * Mutable holder for an interpolation value and repeat count.
 */
package ch.valsatra.svg.animation;

public class AnimationTimeEval {
	public double interp;
	public int rep;
	
	@SuppressWarnings("hiding")
	public void set (double interp, int rep) {
		this.interp = interp;
		this.rep = rep;
	}
}
