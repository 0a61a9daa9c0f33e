package ch.valsatra.allenium.client.organizer.panel.middle.data.handler;

import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.util.HashSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A right click on a registered node opens a menu with an edit item, enabled only while the
 * node's "PageEdit" attribute is "true". Choosing it calls editNode with that node.
 */
public abstract class EditPopupMenuHandler extends PBasicInputEventHandler {

	private HashSet<PNode> nodes = new HashSet<PNode>();

	public EditPopupMenuHandler() {
		// Only right-button events reach this handler.
		setEventFilter(new PInputEventFilter(InputEvent.BUTTON3_MASK));
	}

	public void addNode(PNode aNode) {
		nodes.add(aNode);
	}

	public void removeNode(PNode aNode) {
		nodes.remove(aNode);
	}

	public void mousePressed(PInputEvent event) {
		final PNode node = event.getPickedNode();
		// Presses on nodes that were never added, or were removed again, show no menu.
		if (!nodes.contains(node)) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(AppEnv.getLocalizedString("ACTION_EDIT"));
		item.setEnabled("true".equals(node.getAttribute("PageEdit")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editNode(node);
			}
		});
		menu.add(item);
		PCanvas canvas = (PCanvas) event.getCamera().getComponent();
		Point2D p = event.getCanvasPosition();
		// Canvas position is in component pixels, so the menu opens at the click.
		menu.show(canvas, (int) p.getX(), (int) p.getY());
	}

	/**
	 * Edits the node whose edit item was chosen.
	 */
	protected abstract void editNode(PNode aNode);
}
