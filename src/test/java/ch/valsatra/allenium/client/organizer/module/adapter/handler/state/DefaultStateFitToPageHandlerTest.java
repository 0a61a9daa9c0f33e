/*
 * Checks the toolbox's fit-to-page latch against the page panel. The test waits for the selected
 * folder's page to appear, finds the latch among the toolbox buttons by its action name, then
 * alternates clicks with checks. The page must start fitted inside the viewport, show at scale 1
 * after one click, and be fitted again after the second. assertFits and click hand their Swing
 * work to the rule's edt jobs.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxButton;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.util.PBounds;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

/** The Fit to page latch of the started organizer's toolbox, on the page of the selected folder. */
public class DefaultStateFitToPageHandlerTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  @Test
  public void theLatchFitsThePageToTheViewAndOffShowsItAtScaleOne() throws Throwable
   {
    final PagePanel panel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    // Polls up to 100 times at 50 ms, about 5 seconds, until the page container has a child; if
    // none appears, the loop just ends.
    for (int i = 0; i < 100 && panel.getPageContainer().getChildrenCount() == 0; i++)
      Thread.sleep(50);
    ArrayList<ToolboxButton> buttons = new ArrayList<ToolboxButton>();
    ArchiveTestClient.collect((Toolbox)AppEnv.getStateRepository().get("Toolbox"), ToolboxButton.class, buttons);
    ToolboxButton latch = null;
    // latch keeps the last button whose action is ACTION_FIT_TO_PAGE and stays null if there is
    // none.
    for (ToolboxButton b : buttons)
      if ("ACTION_FIT_TO_PAGE".equals(b.getToolboxAction()))
        latch = b;

    assertFits(panel);
    click(latch);
    // After one click the container is expected at scale 1.0 within 1e-9; the second click must
    // restore the fit.
    assertEquals(1.0, panel.getPageContainer().getScale(), 1e-9);
    click(latch);
    assertFits(panel);
   }

  private void assertFits(final PagePanel aPanel) throws Throwable
   {
    final PBounds[] page = new PBounds[1];
    // The one-element array lets the anonymous job hand the page's global bounds back, since it
    // can only capture final locals.
    client.edt(new ArchiveTestClient.Job() { public void run() { page[0] = aPanel.getPageContainer().getChild(0).getGlobalFullBounds(); } });
    double width = aPanel.getViewport().getWidth();
    double height = aPanel.getViewport().getHeight();
    assertTrue(page[0] + " in " + width + "x" + height, page[0].getX() >= 0 && page[0].getY() >= 0
      && page[0].getMaxX() <= width && page[0].getMaxY() <= height);
    // The page must fill more than 90% of at least one side: in an 800x600 view a 500x580 page
    // passes, because 580 > 540.
    assertTrue(page[0] + " in " + width + "x" + height, page[0].getWidth() > 0.9 * width || page[0].getHeight() > 0.9 * height);
   }

  /** presses and releases the toolbox button as the mouse does */
  private void click(final ToolboxButton aButton) throws Throwable
   {
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // A press and then a release, at (5, 5) with button 1 and a click count of 1, go straight
        // to the button's dispatchEvent.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
          aButton.dispatchEvent(new MouseEvent(aButton, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
       }
     });
   }
 } // class DefaultStateFitToPageHandlerTest
