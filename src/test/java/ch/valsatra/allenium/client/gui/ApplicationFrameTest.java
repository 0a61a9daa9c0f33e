/*
 * Checks that the undecorated main window follows the mouse on its own panels: dragging the top
 * panel moves it, and dragging the bottom panel's lower right corner enlarges it. Each test finds
 * its panel inside the organizer frame started by the ArchiveTestClient rule. It replays press,
 * drag and release on the event thread through drag. It then compares the frame bounds with the
 * earlier bounds, shifted or enlarged by the drag distance.
 */
package ch.valsatra.allenium.client.gui;

import static org.junit.Assert.assertEquals;

import ch.valsatra.allenium.client.gui.pane.bottom.BrushedBottomPanel;
import ch.valsatra.allenium.client.gui.pane.top.BrushedTopPanel;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.runtime.ClientEnv;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

/** The undecorated main window, moved and resized with the mouse on its own panels. */
public class ApplicationFrameTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  @Test
  public void draggingTheTopPanelMovesTheWindow() throws Throwable
   {
    final Window frame = ClientEnv.getClientFrame().getMainFrame();
    final Component top = panel(frame, BrushedTopPanel.class);
    final Rectangle before = frame.getBounds();
    // Pressing at mid width, 40 pixels down, and dragging by (40, 25) must move the window by
    // exactly that much and leave its size unchanged.
    client.edt(new ArchiveTestClient.Job() { public void run() { drag(top, top.getWidth() / 2, 40, 40, 25); } });
    before.translate(40, 25);
    assertEquals(before, frame.getBounds());
   }

  @Test
  public void draggingTheBottomRightCornerResizesTheWindow() throws Throwable
   {
    final Window frame = ClientEnv.getClientFrame().getMainFrame();
    final Component bottom = panel(frame, BrushedBottomPanel.class);
    final Rectangle before = frame.getBounds();
    // Pressing two pixels inside the bottom panel's corner and dragging by (30, 20) must keep the
    // location and add 30 to the width and 20 to the height.
    client.edt(new ArchiveTestClient.Job() { public void run() { drag(bottom, bottom.getWidth() - 2, bottom.getHeight() - 2, 30, 20); } });
    before.setSize(before.width + 30, before.height + 20);
    assertEquals(before, frame.getBounds());
   }

  private static <T extends Component> T panel(Window aFrame, Class<T> aClass)
   {
    ArrayList<T> list = new ArrayList<T>();
    ArchiveTestClient.collect(aFrame, aClass, list);
    // Gives the first panel of the class in the component tree; if there is none, get(0) throws
    // IndexOutOfBoundsException.
    return list.get(0);
   }

  /** press at (aX, aY) of aComponent, drag by (aDx, aDy) and release, as the mouse does */
  private static void drag(Component aComponent, int aX, int aY, int aDx, int aDy)
   {
    Point screen = aComponent.getLocationOnScreen();
    int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED };
    for (int i = 0; i < ids.length; i++)
     {
      // d is 0 for the press and 1 for the drag and the release. Pressing at (x, 40) with a drag
      // of (40, 25) therefore drags and releases at (x+40, 65). Screen coordinates add the
      // component's screen location, and the button mask is set only on the press and the drag.
      int d = i == 0 ? 0 : 1;
      aComponent.dispatchEvent(new MouseEvent(aComponent, ids[i], System.currentTimeMillis(), i < 2 ? InputEvent.BUTTON1_DOWN_MASK : 0,
          aX + d * aDx, aY + d * aDy, screen.x + aX + d * aDx, screen.y + aY + d * aDy, 1, false, MouseEvent.BUTTON1));
     }
   }
 } // class ApplicationFrameTest
