/*
 * Contract between the generic dialog widgets and the module behind them. The model supplies the
 * icon, title, middle panel type and button texts, and it receives button presses, frame bounds
 * changes and the editable flag.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import ch.valsatra.util.Deallocate;

import javax.swing.ImageIcon;

public interface DialogModelInterface extends Deallocate {

	/**
	 * Values returned by getMiddlePanelType; TYPE_TAB_PANE also makes BottomPanel start its
	 * buttons disabled.
	 */
	public final static int TYPE_TAB_PANE = 0;

	public final static int TYPE_SLIDE = 1;

	public final static int TYPE_TREE = 2;

	public final static int TYPE_COMPONENT = 3;

	public final static int TYPE_TREE_PREVIEW = 4;

	void setTabPanes(Class<?>[] tabPanes);

	void setEditable(boolean flag);

	boolean isEditable();

	ImageIcon getFrameIcon();

	String getFrameTitle();

	int getMiddlePanelType();

	String getModuleType();

	void frameBoundsChanged(int x, int y, int width, int height);

	void setInitialFrameBounds();

	String[] getButtonText();

	/**
	 * BottomPanel passes the pressed button's text; DialogTabPaneAdapter.setAccepted passes null.
	 */
	void doButtonEngaged(String buttonText);
}
