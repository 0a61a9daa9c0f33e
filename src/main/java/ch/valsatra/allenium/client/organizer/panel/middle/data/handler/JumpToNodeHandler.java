package ch.valsatra.allenium.client.organizer.panel.middle.data.handler;

import ch.valsatra.allenium.client.organizer.panel.middle.data.album.AlbumPage;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;

import java.awt.event.InputEvent;

/**
 * A left click on a slide of an album page selects that slide's node in the tree.
 */
public class JumpToNodeHandler extends PBasicInputEventHandler {

	public JumpToNodeHandler() {
		setEventFilter(new PInputEventFilter(InputEvent.BUTTON1_MASK));
	}

	public void mouseClicked(PInputEvent event) {
		PNode node = event.getPickedNode();
		if (node instanceof AlbumPage.SlideNode) {
			((AlbumPage.SlideNode) node).selectTreeNode();
		}
	}
}
