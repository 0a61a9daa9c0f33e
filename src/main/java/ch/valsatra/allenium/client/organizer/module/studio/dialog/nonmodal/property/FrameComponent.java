/*
 * Lets the user choose which lines of a frame are drawn by clicking on a dotted guide grid.
 * frame[0] to frame[3] are top, right, bottom and left, frame[4] is the horizontal middle and
 * frame[5] the vertical middle. The middle lines are drawn and toggled only when extentOnly is
 * false. paintComponent draws the dotted guide first and then the chosen lines solid.
 * mouseReleased tests the click against each line within mdxy pixels, flips the matching flags and
 * notifies ActionListeners with command "frame".
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.border.SoftBevelBorder;

public class FrameComponent
	extends JComponent
	implements MouseListener
{
	/**
	 * Serial Id
	 */
	private static final long serialVersionUID = -2283515911541949365L;

	/** Indicates where a frame is drawn */
	private boolean[]	frame = new boolean[6];

	/**
	 * When true, only the four outer edges are shown and clickable.
	 */
	private boolean		extentOnly;

	/**
	 * dxy insets the guide rectangle from the component edge; mdxy is the click tolerance on
	 * either side of a line.
	 */
	private static final int dxy = 10;
	private static final int mdxy = 5;

	/**
	 * FrameComponent
	 */
	public FrameComponent(boolean aExtentOnly)
	{
		extentOnly = aExtentOnly;
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		addMouseListener(this);

		setPreferredSize(new Dimension(100, 100));
	}

	/**
	 * Paint component
	 */
	protected void paintComponent(Graphics g)
	{
		Dimension size = getSize();

		// The dash pattern is 2 pixels on and 5 off, which marks lines that are not chosen.
		BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dottedLine, 0.0f);

		Graphics2D g2d = (Graphics2D)g;

		g2d.setStroke(stroke);
		g2d.setColor(Color.black);

		int x1 = dxy;
		int y1 = dxy;
		int x2 = size.width - dxy;
		int y2 = size.height - dxy;

		// Example: width 100 gives xm = (100 - 20) / 2 + 10 = 50.
		int xm = (size.width - 2*dxy)/2 + dxy;
		int ym = (size.height - 2*dxy)/2 + dxy;

		g2d.drawLine(x1, y1, x2, y1);
		g2d.drawLine(x2, y1, x2, y2);
		g2d.drawLine(x2, y2, x1, y2);
		g2d.drawLine(x1, y2, x1, y1);

		if (!extentOnly)
		{
			g2d.drawLine(xm, y1, xm, y2);
			g2d.drawLine(x1, ym, x2, ym);
		}

		// The default stroke is solid and one pixel wide, drawn over the dotted guide for each
		// chosen line.
		g2d.setStroke(new BasicStroke());

		if (frame[0])
		{
			g2d.drawLine(x1, y1, x2, y1);
		}
		if (frame[1])
		{
			g2d.drawLine(x2, y1, x2, y2);
		}
		if (frame[2])
		{
			g2d.drawLine(x2, y2, x1, y2);
		}
		if (frame[3])
		{
			g2d.drawLine(x1, y2, x1, y1);
		}

		if (!extentOnly)
		{
			// Index 5 is the vertical middle line and 4 the horizontal one, matching
			// mouseReleased.
			if (frame[5])
			{
				g2d.drawLine(xm, y1, xm, y2);
			}
			if (frame[4])
			{
				g2d.drawLine(x1, ym, x2, ym);
			}
		}
	}

	/**
	 * Set frame
	 */
	public void setFrame(boolean[] frame)
	{
		// Copies only as many flags as are passed, so a shorter array leaves the rest unchanged
		// and one longer than 6 throws; no repaint is requested.
		System.arraycopy(frame, 0, this.frame, 0, frame.length);
	}

	/**
	 * Get frame
	 */
	public boolean[] getFrame()
	{
		// Returns the internal array, so a caller's changes affect the component directly.
		return frame;
	}

	/**
	 * Add action listener
	 */
	public void addActionListener(ActionListener listener)
	{
		// Uses JComponent's listenerList, which fireActionEvent scans.
		listenerList.add(ActionListener.class, listener);
	}

	/**
	 * Remove action listener
	 */
	public void removeActionListener(ActionListener listener)
	{
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	 * Fire event
	 */
	private void fireActionEvent()
	{
		// Guaranteed to return a non-null array
		Object[] list = listenerList.getListenerList();

		// Create the event
		ActionEvent event = new ActionEvent(this, 0, "frame", 0);

		// The list holds pairs of class and listener, hence the step of 2.
		for (int i=0; i<list.length; i+=2)
		{
			Class listenerClass = (Class)list[i];
			if (listenerClass == ActionListener.class)
			{
				ActionListener listener = (ActionListener)list[i+1];
				listener.actionPerformed(event);
			}
		}
	}

	/** Dotted line style */
	private static final float dottedLine[] = {2.0f, 5.0f};

	/**
	 * Handle mouse release
	 */
	public void mouseReleased(MouseEvent ev)
	{
		Dimension size = getSize();

		int x1 = dxy;
		int y1 = dxy;
		int x2 = size.width - dxy;
		int y2 = size.height - dxy;

		int xm = (size.width - 2*dxy)/2 + dxy;
		int ym = (size.height - 2*dxy)/2 + dxy;

		int mousex = ev.getX();
		int mousey = ev.getY();

		boolean	changed = false;

		// Example in 100x100: a release at (50,12) lies between x 10 and 90 and within 5 of y1 =
		// 10, so the top line flips. The else-if order lets only one horizontal line flip per
		// click.
		if (x1 < mousex && x2 > mousex)
		{
			if (mousey >= y1 - mdxy && mousey <= y1 + mdxy)
			{
				frame[0] = !frame[0];
				changed = true;
			}
			else if (mousey >= y2 - mdxy && mousey <= y2 + mdxy)
			{
				frame[2] = !frame[2];
				changed = true;
			}
			else if (!extentOnly && mousey >= ym - mdxy && mousey <= ym + mdxy)
			{
				frame[4] = !frame[4];
				changed = true;
			}
		}

		// Checked apart from the horizontal test, so (50,50) with extentOnly false flips both
		// frame[4] and frame[5].
		if (y1 < mousey && y2 > mousey)
		{
			if (mousex >= x2 - mdxy && mousex <= x2 + mdxy)
			{
				frame[1] = !frame[1];
				changed = true;
			}
			else if (mousex >= x1 - mdxy && mousex <= x1 + mdxy)
			{
				frame[3] = !frame[3];
				changed = true;
			}
			else if (!extentOnly && mousex >= xm - mdxy && mousex <= xm + mdxy)
			{
				frame[5] = !frame[5];
				changed = true;
			}
		}

		// Repaints on every release, even when nothing changed.
		repaint();

		if (changed)
		{
			// Takes focus before notifying listeners, and only when a line was toggled.
			requestFocus();
			fireActionEvent();
		}
	}

	/**
	 * Called on mouse entered
	 */
	public void mouseEntered(MouseEvent e)
	{
		/* Do nothing */
	}

	/**
	 * Called on mouse exited
	 */
	public void mouseExited(MouseEvent e)
	{
		/* Do nothing */
	}

	/**
	 * Called on mouse clicked
	 */
	public void mouseClicked(MouseEvent e)
	{
		/* Do nothing */
	}

	/**
	 * Called on mouse pressed
	 */
	public void mousePressed(MouseEvent e)
	{
		/* Do nothing */
	}
}
