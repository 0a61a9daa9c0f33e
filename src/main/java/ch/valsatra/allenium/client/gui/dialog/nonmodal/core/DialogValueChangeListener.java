/*
 * Callback that receives the key of each value put into a DialogValueRepository.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

public interface DialogValueChangeListener {
	void dialogValueChanged(String key);
}
