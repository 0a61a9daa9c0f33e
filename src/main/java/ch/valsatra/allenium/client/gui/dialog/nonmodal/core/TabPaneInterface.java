/*
 * Defines a tab for MiddlePanel: its header icon and tooltip, a dirty flag, refreshing and
 * retrieving its contents, change listeners, and setup with a dialog model and a value repository.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import javax.swing.Icon;

/**
 * A tab shown in the middle panel of a non-modal dialog.
 */
public interface TabPaneInterface {

	public abstract String getToolTip();

	public abstract Icon getIcon();

	public abstract boolean isDirty();

	public abstract void refreshContents();

	public abstract void retrieveContents(Object aContents);

	public abstract void addListener(TabPaneChangeListener aListener);

	public abstract void removeListener(TabPaneChangeListener aListener);

	public abstract void setModel(DialogModelInterface aModel);

	public abstract void initialize(DialogValueRepository aRepository);
}
