/*
 * Builds the central content of a non-modal dialog from a type constant. The tabbed type gets a
 * tab pane. The slide type gets a slide canvas that rescales with the panel. The tree and
 * component types get an empty area that setTree or setComponent fills later. The tree-preview
 * type gets a 150-pixel slide preview at the top. Tab methods work on the tab pane, and setSlide
 * passes the canvas's current size to the canvas. Deallocation releases Deallocate tabs and the
 * canvas, guarded so it runs once.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.util.Deallocate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Middle area of a non-modal dialog, holding tabs, a slide preview or a tree
 * depending on the panel type.
 */
public class MiddlePanel extends BrushedGrayMetalPanel implements Deallocate {
	private static final long serialVersionUID = -6737775557588918516L;

	/**
	 * Set on the first _deallocate, so cleanup runs once even when finalize calls _deallocate
	 * again after an explicit release.
	 */
	private boolean	deallocated;
	/**
	 * Created only for the tabbed type; null for the other types and after deallocateAll.
	 */
	private	JTabbedPane tabbedPane;
	/**
	 * Created for the slide and tree-preview types; set to null by deallocateAll.
	 */
	private	SlideCanvas	slideCanvas;
	/**
	 * Holds the tree last passed to setTree, so the next call can remove it before adding its
	 * replacement.
	 */
	private	JScrollPane	scrollPane;

	/**
	 * @param aType the panel type (0 tabbed, 1 single slide, 2 and 3 resizable only, 4 preview)
	 * @param aModuleType the module type used for slide default images
	 */
	public MiddlePanel(
		int				aType,
		String			aModuleType
	) {
		super();

		// With BorderLayout, a child added without a constraint fills the center, while the
		// preview panel goes to NORTH.
		setLayout(new BorderLayout());

		switch (aType) {
		case DialogModelInterface.TYPE_TAB_PANE:
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			add(tabbedPane);
			break;
		case DialogModelInterface.TYPE_SLIDE:
			slideCanvas = new SlideCanvas(aModuleType);
			add(slideCanvas);
			// Resizing the panel rescales the slide to the panel's new width and height.
			addComponentListener(new AppliationBoundsListener());
			break;
		case DialogModelInterface.TYPE_TREE:
		case DialogModelInterface.TYPE_COMPONENT:
			// These types have no canvas, so the listener's null check turns resize events into
			// no-ops.
			addComponentListener(new AppliationBoundsListener());
			break;
		case DialogModelInterface.TYPE_TREE_PREVIEW:
			// The canvas is wrapped in a JPanel, whose default FlowLayout keeps it at 150x150
			// instead of stretching it across the north edge.
			JPanel previewPanel = new JPanel();
			previewPanel.setOpaque(false);
			previewPanel.setPreferredSize(new Dimension(150, 150));
			slideCanvas = new SlideCanvas(aModuleType);
			slideCanvas.setPreferredSize(new Dimension(150, 150));
			previewPanel.add(slideCanvas);
			add(previewPanel, BorderLayout.NORTH);
			break;
		// Any other type value leaves the panel empty.
		default:

		}
	}

	public void setSlide(
		long						aSlideId,
		SlideManagerInterface		aSlideManager
	) {
		// Passes the canvas's current pixel size, so the slide is fitted to the area the canvas
		// occupies at this moment.
		slideCanvas.setSlide(aSlideId, aSlideManager, slideCanvas.getWidth(), slideCanvas.getHeight());
	}

	public void setTree(JScrollPane aTree) {
		// Removing the earlier tree keeps a single scroll pane in the center.
		if (scrollPane != null) {
			remove(scrollPane);
		}

		scrollPane = aTree;
		add(aTree, BorderLayout.CENTER);
	}

	public void setComponent(JComponent aComponent) {
		// Releases tabs and canvas and removes every child, so the given component becomes the
		// only child and getTabCount returns 0 afterwards.
		deallocateAll();
		add(aComponent);
	}

	/**
	 * Adds the tab at the given index, or at the end if the index is negative.
	 */
	public void addTab(TabPaneInterface aPanel, int aIndex) {
		// A negative index appends the tab; otherwise insertTab places it at that index. Tabs get
		// a null title, so only the icon and tooltip identify them.
		if (aIndex < 0) {
			tabbedPane.addTab(null, aPanel.getIcon(), (Component)aPanel, aPanel.getToolTip());
		}
		else {
			tabbedPane.insertTab(null, aPanel.getIcon(), (Component)aPanel, aPanel.getToolTip(), aIndex);
		}
	}

	public void setSelectedTab(int aIndex) {
		tabbedPane.setSelectedIndex(aIndex);
	}

	public void removeTab(int aIndex) {
		tabbedPane.removeTabAt(aIndex);
	}

	public int getTabCount() {
		if (tabbedPane != null) {
			// Counts the tab pane's child components; the tab pane is null for non-tabbed types
			// and after deallocation, which gives 0.
			return tabbedPane.getComponentCount();
		}

		return 0;
	}

	public TabPaneInterface getTab(int aIndex) {
		// The cast matches addTab, which adds TabPaneInterface objects as the tab components.
		return (TabPaneInterface)tabbedPane.getComponentAt(aIndex);
	}

	public int getSelectedTab() {
		return tabbedPane.getSelectedIndex();
	}

	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			deallocateAll();
		}
	}

	/**
	 * Releases the tabs and the slide canvas and removes all children.
	 */
	private void deallocateAll() {
		if (tabbedPane != null) {
			Component[] comps = tabbedPane.getComponents();

			for (int i = 0; i < comps.length; i++) {
				// Only tabs that implement Deallocate are released; the rest are simply dropped by
				// removeAll below.
				if (comps[i] instanceof Deallocate) {
					((Deallocate)comps[i])._deallocate();
				}
			}
		}

		tabbedPane = null;
		if (slideCanvas != null) {
			slideCanvas._deallocate();
		}

		slideCanvas = null;
		// Also clears the preview panel, tree or component added through the other setters.
		removeAll();
	}

	public void setTabToolTipText(int aIndex, String aText) {
		tabbedPane.setToolTipTextAt(aIndex, aText);
	}

	protected void finalize() {
		try {
			// Exceptions from the superclass finalizer are swallowed, so _deallocate still runs.
			super.finalize();
		}
		catch (Throwable e) {}

		_deallocate();
	}

	public Dimension getPreferredSize() {
		return new Dimension(300, 270);
	}

	/**
	 * Rescales the slide canvas when the panel is resized.
	 */
	private class AppliationBoundsListener implements ComponentListener {

		public AppliationBoundsListener() {
		}

		public void componentResized(ComponentEvent e) {
			if (slideCanvas != null) {
				// Uses the outer panel's size, not the canvas's, so the slide is fitted to the
				// whole middle area.
				slideCanvas.rescaleSlide(getWidth(), getHeight());
			}
		}

		public void componentMoved(ComponentEvent e) {
		}

		public void componentShown(ComponentEvent e) {
		}

		public void componentHidden(ComponentEvent e) {
		}
	}
}
