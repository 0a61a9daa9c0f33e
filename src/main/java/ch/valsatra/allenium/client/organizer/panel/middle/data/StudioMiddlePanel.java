package ch.valsatra.allenium.client.organizer.panel.middle.data;

import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.organizer.panel.middle.BrushedMiddlePanelInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This class represents the panel which shows the toolbox above the page
 * panel.
 *
 */
public class StudioMiddlePanel extends JPanel implements BrushedMiddlePanelInterface, Deallocate {

	private static final long serialVersionUID = 3118024919931592969L;
	/**
	 * Flag that answers, whether this component has been deallocated.
	 */
	private boolean deallocated;

	/**
	 * Creates a new <code>StudioMiddlePanel</code> instance.
	 */
	public StudioMiddlePanel() {
		super();
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setLayout(new BorderLayout());
		// This panel uses the same repository keys as OrganizerDataPanel, so both share one
		// toolbox and one page panel. Adding them here removes them from the other panel, since a
		// Swing component has one parent.
		Toolbox toolbox = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
		if (toolbox == null) {
			toolbox = new Toolbox();
			AppEnv.getStateRepository().set("Toolbox", toolbox, null);
		}
		add(toolbox, BorderLayout.NORTH);

		PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
		if (pagePanel == null) {
			pagePanel = new PagePanel();
			AppEnv.getStateRepository().set("PagePanel", pagePanel, null);
		}
		add(pagePanel, BorderLayout.CENTER);
	}

	/**
	 * Cleans up. Will be called from within the finalize method.
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		// Later calls return at once, so finalize after an explicit _deallocate does nothing more.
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
		// A clone is returned so callers cannot alter the shared static size.
		return (Dimension) preferredSize.clone();
	}

	/**
	 * The preferred size of this <code>JPanel</code>.
	 */
	private final static Dimension preferredSize = new Dimension(1024, 606);
}
