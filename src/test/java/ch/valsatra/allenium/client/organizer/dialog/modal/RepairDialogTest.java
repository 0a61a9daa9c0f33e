/*
 * Checks that the repair dialog, answered with a typed path and Save, writes that path into a file
 * named database in the working directory. The test points user.dir at the rule's temporary folder
 * for the run and restores it in finally, so the file lands in that folder.
 */
package ch.valsatra.allenium.client.organizer.dialog.modal;

import static org.junit.Assert.assertEquals;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.util.SystemUtility;

import org.junit.Rule;
import org.junit.Test;

/** The repair dialog offered after a failed start. */
public class RepairDialogTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  @Test
  public void saveWritesTheTypedPathIntoTheDatabaseFile() throws Throwable
   {
    // Kept so the finally block can put back the property, which is global to the JVM.
    String userDir = System.getProperty("user.dir");
    System.setProperty("user.dir", client.folder.getRoot().getPath());
    try
     {
      client.answer("text:/repaired/db/office", "Save");
      client.edt(new ArchiveTestClient.Job() { public void run() { new RepairDialog().doDialog(); } });
      client.awaitAnswers();
      // the file ApplicationManager reads at start
      assertEquals("/repaired/db/office", SystemUtility.readFile(client.folder.getRoot().getPath() + "/database"));
     }
    finally
     {
      System.setProperty("user.dir", userDir);
     }
   }
 } // class RepairDialogTest
