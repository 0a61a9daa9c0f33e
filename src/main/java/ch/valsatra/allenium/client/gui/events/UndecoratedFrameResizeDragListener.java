package ch.valsatra.allenium.client.gui.events;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Mouse and motion listener for a panel along the edge of an undecorated window. Dragging in an
 * edge strip of the panel, as wide as the insets give, resizes the window at that edge (both edges
 * in a corner) and shows the matching resize cursor; dragging anywhere else moves the window.
 */
public class UndecoratedFrameResizeDragListener extends MouseInputAdapter
{
	/** The window never gets narrower or lower than this by resizing. */
	private static final int	MINIMUM_SIZE	= 50;

	private Window				window;
	private Insets				insets;

	/** Cursor type of the spot pressed, DEFAULT_CURSOR for moving */
	private int					dragType;
	/** Mouse position on screen at the press, null while no drag runs */
	private Point				pressPoint;
	/** Window bounds at the press */
	private Rectangle			pressBounds;

	public UndecoratedFrameResizeDragListener(Window aWindow, Insets aInsets)
	{
		window = aWindow;
		insets = aInsets;
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		e.getComponent().setCursor(Cursor.getPredefinedCursor(getCursorType(e)));
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// While dragging the mouse may leave the panel; the resize cursor stays until release.
		if (pressPoint == null)
			e.getComponent().setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		dragType = getCursorType(e);
		pressPoint = e.getLocationOnScreen();
		pressBounds = window.getBounds();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		pressPoint = null;
		e.getComponent().setCursor(Cursor.getPredefinedCursor(getCursorType(e)));
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (pressPoint == null)
			return;
		Point point = e.getLocationOnScreen();
		int dx = point.x - pressPoint.x;
		int dy = point.y - pressPoint.y;
		Rectangle bounds = new Rectangle(pressBounds);
		if (dragType == Cursor.DEFAULT_CURSOR)
		{
			window.setLocation(bounds.x + dx, bounds.y + dy);
			return;
		}
		// A left or top edge moves with the mouse while the opposite edge stays in place.
		if (dragType == Cursor.W_RESIZE_CURSOR || dragType == Cursor.NW_RESIZE_CURSOR || dragType == Cursor.SW_RESIZE_CURSOR)
		{
			bounds.width = Math.max(MINIMUM_SIZE, pressBounds.width - dx);
			bounds.x = pressBounds.x + pressBounds.width - bounds.width;
		}
		if (dragType == Cursor.E_RESIZE_CURSOR || dragType == Cursor.NE_RESIZE_CURSOR || dragType == Cursor.SE_RESIZE_CURSOR)
			bounds.width = Math.max(MINIMUM_SIZE, pressBounds.width + dx);
		if (dragType == Cursor.N_RESIZE_CURSOR || dragType == Cursor.NW_RESIZE_CURSOR || dragType == Cursor.NE_RESIZE_CURSOR)
		{
			bounds.height = Math.max(MINIMUM_SIZE, pressBounds.height - dy);
			bounds.y = pressBounds.y + pressBounds.height - bounds.height;
		}
		if (dragType == Cursor.S_RESIZE_CURSOR || dragType == Cursor.SW_RESIZE_CURSOR || dragType == Cursor.SE_RESIZE_CURSOR)
			bounds.height = Math.max(MINIMUM_SIZE, pressBounds.height + dy);
		window.setBounds(bounds);
		window.validate();
	}

	/** getCursorType<br> the resize cursor of the edge strip under the mouse, DEFAULT_CURSOR inside */
	private int getCursorType(MouseEvent e)
	{
		Component component = e.getComponent();
		boolean north = e.getY() < insets.top;
		boolean south = e.getY() >= component.getHeight() - insets.bottom;
		boolean west = e.getX() < insets.left;
		boolean east = e.getX() >= component.getWidth() - insets.right;
		if (north && west)
			return Cursor.NW_RESIZE_CURSOR;
		if (north && east)
			return Cursor.NE_RESIZE_CURSOR;
		if (south && west)
			return Cursor.SW_RESIZE_CURSOR;
		if (south && east)
			return Cursor.SE_RESIZE_CURSOR;
		if (north)
			return Cursor.N_RESIZE_CURSOR;
		if (south)
			return Cursor.S_RESIZE_CURSOR;
		if (west)
			return Cursor.W_RESIZE_CURSOR;
		if (east)
			return Cursor.E_RESIZE_CURSOR;
		return Cursor.DEFAULT_CURSOR;
	}
}
