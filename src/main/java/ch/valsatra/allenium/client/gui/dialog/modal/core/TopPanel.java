/*
 * Title bar for ModalDialog: a panel with top shadow and gradient holding a centered bold title
 * label and a close button, and acting as its own LayoutManager. layoutContainer puts a 15 by 15
 * close button near the right edge, vertically centered, and gives the title all width to its
 * left. The panel is also a resize handle on its top, left and right edges. _deallocate releases
 * the close button; ModalDialog.decoratorEventClose calls it, and finalize calls it again, which
 * this method tolerates because it only checks closeButton for null.
 */
package ch.valsatra.allenium.client.gui.dialog.modal.core;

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

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TopPanel extends BrushedGrayMetalPanel implements LayoutManager, Deallocate
{
	private static final long			serialVersionUID	= 854817880622755674L;
	private JLabel				title;
	private DecoratorCloseButton							closeButton;

	public TopPanel(ModalDialog aDialog)
	{
		// The panel lays itself out through the LayoutManager methods below; add and remove are
		// no-ops since positions come straight from the fields.
		setLayout(this);
		setTopShadow();
		setVerticalGradient();
		BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
		border.setBorderLine(2, Color.black, Color.white);
		setBorder(border);
		title = new JLabel();
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setOpaque(false);
		title.setFont(DialogConstants.TITLE_FONT);
		add(title);
		closeButton = new DecoratorCloseButton(aDialog);
		add(closeButton);

		int frameResizer = DialogConstants.RESIZER;
		// The bottom inset is 0, so only the top and side edges, 4 pixels wide, start a resize
		// drag.
		UndecoratedFrameResizeDragListener frdh = new UndecoratedFrameResizeDragListener(aDialog, new Insets(frameResizer, frameResizer, 0, frameResizer));
		addMouseListener(frdh);
		addMouseMotionListener(frdh);
	}

	public void _deallocate()
	{
		if (closeButton != null)
			closeButton._deallocate();
	}

	public void finalize()
	{
		_deallocate();
		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public void setTitle(String aTitle)
	{
		title.setText(aTitle);
		// Revalidates and repaints so the new text is laid out and drawn at once.
		validate();
		title.repaint();
	}

	public Dimension getPreferredSize()
	{
		// Fixed at 220 by 59 pixels whatever the title length.
		return new Dimension(220, DialogConstants.PANEL_TOP_HEIGHT);
	}

//	----------------------------------------------------------------------------
//           Implementation LayoutManager
//	----------------------------------------------------------------------------
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return getPreferredSize();
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return null;
	}

	public void layoutContainer(Container parent)
	{
		int width = parent.getWidth();
		int height = parent.getHeight();
		// Example: a 300 by 59 panel gives y = (59 - 15) / 2 = 22 and x = 280 - 15 = 265, leaving
		// a 20 pixel margin to the right of the close button.
		int y = (height - 15) / 2;
		int x = width - 20;
		if (closeButton != null)
		{
			x -= 15;
			closeButton.setBounds(x, y, 15, 15);
		}
		if (title != null)
		{
			// The title spans from the left edge up to the close button, so centered text is
			// centered in the remaining space.
			title.setBounds(0, 0, x, height);
		}
	}

}
