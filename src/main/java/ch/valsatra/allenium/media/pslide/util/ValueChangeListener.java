/*
 * Declares a one-method callback that receives a changed value as a plain Object.
 */
package ch.valsatra.allenium.media.pslide.util;

public interface ValueChangeListener {

	public void valueChanged(Object aValue);

}
