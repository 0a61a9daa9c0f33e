package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

/**
 * Notified when the content of a tab pane changes.
 */
public interface TabPaneChangeListener {

	/**
	 * Takes no arguments, so listeners must ask the tab itself what changed.
	 */
	public abstract void tabContentChanged();
}
