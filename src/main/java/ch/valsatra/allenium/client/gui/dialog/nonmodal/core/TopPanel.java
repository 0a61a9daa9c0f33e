package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorCloseButton;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.events.UndecoratedFrameResizeDragListener;
import ch.valsatra.util.Deallocate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Title area of a non-modal dialog with the identifier bar and a close button;
 * lays out its own children.
 */
public class		TopPanel
	extends 		BrushedGrayMetalPanel
	implements 		LayoutManager, Deallocate {
	private static final long serialVersionUID = 3433455891843946677L;

	private transient boolean				deallocated;
	private	DecoratorCloseButton			closeButton;
	private	DialogIdentifierBar				identifierBar;

	public TopPanel(
		DialogFrame		aFrame,
		String			aName
	)
		throws InstantiationException, IllegalAccessException {
		super();

		// The panel is its own layout manager; layoutContainer places the children.
		setLayout(this);
		setTopShadow();
		setVerticalGradient();

		// add the identifier bar
		identifierBar = new DialogIdentifierBar(aName);
		add(identifierBar);

		// set the border into this panel
		BrushedMetalNotchBorder	border = new BrushedMetalNotchBorder();
		border.setBorderLine(2, Color.black, Color.white);
		setBorder(border);

		// add the frame resize drag handler listener
		int	frameResizer = 4;
		UndecoratedFrameResizeDragListener frdh = new UndecoratedFrameResizeDragListener(
				aFrame, new Insets(frameResizer, frameResizer,0,frameResizer));
		addMouseListener(frdh);
		addMouseMotionListener(frdh);

		// add the close button
		closeButton = new DecoratorCloseButton(aFrame);
		add(closeButton);
	}

	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;

			// Only the close button is released here.
			if (closeButton != null) {
				closeButton._deallocate();
			}
		}
	}

	/**
	 * Releases resources before super.finalize. The flag makes a later explicit call harmless.
	 */
	protected void finalize() {
		_deallocate();

		try {
			super.finalize();
		}
		catch (Throwable e) {}
	}

	public void setTitle(String aTitle) {
		identifierBar.setTitle(aTitle);
	}

	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		return new Dimension(300, 81);
	}

	/**
	 * Called by Swing to add a Component to this layout manager
	 * at a given constraint.
	 * @param name String
	 * @param comp Component
	 */
	public void addLayoutComponent(String name, Component comp) {}

	/**
	 * Called by Swing to remove a Component
	 * from this layout manager.
	 * @param comp Component
	 */
	public void removeLayoutComponent(Component comp) {}

	/**
	 * Called by Swing when this layout manager is asked
	 * for the preferred size.
	 * @param parent Container
	 * @return Dimension
	 */
	public Dimension preferredLayoutSize(Container parent) {
		return getPreferredSize();
	}

	/**
	 * Called by Swing when this layout manager is asked
	 * for the minimum size.
	 * @param parent Container
	 * @return Dimension
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return null;
	}

	/**
	 * Called by Swing when this layout manager is asked
	 * to layout its Components.
	 * @param parent Container
	 */
	public void layoutContainer(Container parent) {
		// At the preferred 300 by 81, the identifier bar is at y 52 with height 29. The close
		// button is at x 300 - 20 - 15 = 265 and y (52 - 15) / 2 = 18. That gives a 15 by 15
		// button with a 20 pixel right margin, centred vertically above the bar.
		int	width = parent.getWidth();
		int	height = parent.getHeight();

		int	applHeight = 29;
		height -= applHeight;

		identifierBar.setBounds(0, height, width, applHeight);

		int	y = (height - 15) / 2;
		int	x = width - 20;

		if (closeButton != null) {
			x = x - 15;
			closeButton.setBounds(x, y, 15, 15);
		}
	}
}
