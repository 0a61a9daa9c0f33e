/*
 * Opens a popup menu holding one localized edit item at the pointer when a right-button press
 * arrives without Alt or Control held.
 */
package ch.valsatra.piccolo;

import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;

import java.awt.event.InputEvent;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SelectMenuHandler extends PBasicInputEventHandler 
{
	public SelectMenuHandler() 
	{
		// The filter limits this handler to events with the right (button 3) mouse button.
		setEventFilter(new PInputEventFilter(InputEvent.BUTTON3_MASK));
	}

	public void mousePressed(PInputEvent event) 
	{
		JPopupMenu menu = null;
		
		if (!event.isAltDown() && !event.isControlDown()) 
		{
			menu = new JPopupMenu();

			JMenuItem item = new JMenuItem(AppEnv.getLocalizedString("ACTION_EDIT"));
			menu.add(item);

			// The camera's component is cast to PCanvas, and the canvas position is in that
			// component's pixel coordinates, as show expects.
			PCanvas canvas = (PCanvas) event.getCamera().getComponent();
			Point2D p = event.getCanvasPosition();
			menu.show(canvas, (int) p.getX(), (int) p.getY());
		}
	}
}
