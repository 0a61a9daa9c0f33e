package ch.valsatra.allenium.client.organizer.panel.middle.data;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.organizer.panel.middle.BrushedMiddlePanelInterface;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * This class represents the panel which shows the toolbox above a split pane
 * holding the tree panel and the page panel.
 *
 */
public class OrganizerDataPanel extends JPanel implements BrushedMiddlePanelInterface, Deallocate {
	private static final long serialVersionUID = 1590562538894665562L;
	/**
	 * The split pane.
	 */
	private JSplitPane bottomSplitPane;

	/**
	 * Flag that answers, whether this component has been deallocated.
	 */
	private boolean deallocated;

	/**
	 * Creates a new <code>OrganizerDataPanel</code> instance.
	 */
	public OrganizerDataPanel() {
		super();
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setLayout(new BorderLayout());
		// The toolbox, tree panel and page panel are shared through the state repository. The
		// first panel built creates and registers each one, and later panels reuse the same
		// instances.
		Toolbox toolbox = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
		if (toolbox == null) {
			toolbox = new Toolbox();
			AppEnv.getStateRepository().set("Toolbox", toolbox, null);
		}
		add(toolbox, BorderLayout.NORTH);

		NodeRecordTreePanel treePanel = (NodeRecordTreePanel) AppEnv.getStateRepository().get("TreePanel");
		if (treePanel == null) {
			treePanel = new NodeRecordTreePanel();
			AppEnv.getStateRepository().set("TreePanel", treePanel, null);
		}

		PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
		if (pagePanel == null) {
			pagePanel = new PagePanel();
			AppEnv.getStateRepository().set("PagePanel", pagePanel, null);
		}

		// A Swing component has only one parent, so adding the shared tree and page panels here
		// takes them out of any panel that held them before.
		bottomSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, treePanel, pagePanel);
		// The stored position is applied before the listener is added, so this initial value is
		// not written back to the registry.
		bottomSplitPane.setDividerLocation(getDividerPosition());
		bottomSplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		add(bottomSplitPane, BorderLayout.CENTER);
		bottomSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						// Every divider move is written to the PaperRegistry, so the next panel
						// starts at the last position.
						saveDividerPosition(bottomSplitPane.getDividerLocation());
					}
				}
		);
	}

	/**
	 * Cleans up. Will be called from within the finalize method.
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		if (deallocated)
			return;
		deallocated = true;
		// nothing todo yet
	}

	/**
	 * Cleans up before finalization.
	 * @throws Throwable if an error occurs
	 */
	protected void finalize() throws Throwable {
		_deallocate();
		super.finalize();
	}

	/**
	 * Overridden to return a copy of our own <code>Dimension</code> object.
	 * @return a copy of our own <code>Dimension</code> object
	 */
	public Dimension getPreferredSize() {
		// A clone is returned so callers that change the result cannot alter the shared static
		// size.
		return (Dimension) preferredSize.clone();
	}

	/**
	 * Returns the divider position.
	 * @return the divider position
	 */
	private int getDividerPosition() {
		// PaperRegistry must be in the state repository before this panel is built, otherwise this
		// call throws.
		PaperRegistry registry = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
		int position = registry.getDividerPosition();
		// Zero or a negative value means no position was stored, so the panel falls back to 340.
		if (position > 0) {
			return position;
		}
		return 340;
	}

	/**
	 * Saves the divider position.
	 * @param aPosition the position
	 */
	private void saveDividerPosition(int aPosition) {
		PaperRegistry registry = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
		// Zero is stored as 1, so a divider dragged fully left is kept instead of being read back
		// as unset and reset to 340.
		if (aPosition == 0) {
			aPosition = 1;
		}
		registry.setDividerPosition(aPosition);
	}

	/**
	 * The preferred size of this <code>JPanel</code>.
	 */
	private final static Dimension preferredSize = new Dimension(1024, 606);
}
