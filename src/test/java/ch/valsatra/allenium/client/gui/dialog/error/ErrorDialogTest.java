/*
 * Checks that an exception event fired on the info bus ends up in an ErrorDialogGui. The test
 * polls the windows on the event thread, up to 100 times with 50 ms pauses, until shownText finds
 * a showing dialog. It then compares the dialog's trimmed label text with the exception message.
 */
package ch.valsatra.allenium.client.gui.dialog.error;

import static org.junit.Assert.assertEquals;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import java.awt.Window;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

/** The error dialog ApplicationManager installs, fed by the info bus. */
public class ErrorDialogTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  @Test
  public void exceptionEventShowsItsMessage() throws Throwable
   {
    // The event is handed to the bus for later delivery, so the dialog may not be up yet and the
    // loop below polls for it.
    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(new Exception("disk is full")));
    final String[] shown = new String[1];
    for (int i = 0; i < 100 && shown[0] == null; i++)
     {
      Thread.sleep(50);
      client.edt(new ArchiveTestClient.Job()
       {
        public void run() throws Throwable
         {
          shown[0] = shownText();
         }
       });
     }
    assertEquals("disk is full", shown[0]);
   }

  /** the text of the error dialog on the screen, null while none shows */
  private static String shownText() throws Exception
   {
    // A window counts only while it is showing and holds an ErrorDialogGui; the first one found
    // supplies the text.
    for (Window w : Window.getWindows())
     {
      ArrayList<ErrorDialogGui> guis = new ArrayList<ErrorDialogGui>();
      ArchiveTestClient.collect(w, ErrorDialogGui.class, guis);
      if (w.isShowing() && !guis.isEmpty())
        return guis.get(0).label.getDocument().getText(0, guis.get(0).label.getDocument().getLength()).trim();
     }
    return null;
   }
 } // class ErrorDialogTest
