/*
 * Starts the desktop client: it reads an optional "-language" argument, sets the default locale
 * from it or from the paper registry, loads look and feel, localized messages and a batch job
 * handler, then builds the application frame. Showing the frame and starting the application
 * manager run later on the Swing event thread. Any failure, in setup or in that later startup, is
 * printed, shown in an error dialog and ends the process with status -1.
 */
import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.ApplicationFrame;
import ch.valsatra.allenium.client.gui.BrushedmetalUtility;
import ch.valsatra.allenium.client.organizer.manager.ApplicationManager;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.AppEnv;

import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

//**********************************************************************************************
//
//                             A Design Office -> Allenium
//
//**********************************************************************************************

public class ValsaTraOffice 
{

 public static void main(String aArgs[]) 
 {
  try
  {
    String language = null;
    // Arguments are read in pairs, because the body's i++ and the loop's ++i each advance once per
    // pass: "-language de" sets language to "de", and an unpaired last argument is ignored.
    for (int i=0;i<aArgs.length;++i)
    {
      String param = aArgs[i++];
      if (i < aArgs.length)
      {
        String value = aArgs[i];
        if (param.equals("-language"))
          language = value;
      }
    }

    PaperRegistry.createRegistry();
    if (language != null)
      Locale.setDefault(new Locale (language));
    else
    {
      // The registry is read back under "PaperRegistry" right after createRegistry; a null result
      // makes getLanguage throw, and that reaches the outer error dialog.
      PaperRegistry reg = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
      if (reg.getLanguage () != null)
        Locale.setDefault(new Locale (reg.getLanguage()));
    }

    BrushedmetalUtility.initializeUIManager();
    AppEnv.setLocalizedMessageFile ("resources/PaperLocalizedStrings");
    AppEnv.createBatchJobHandler(10);
    ApplicationFrame frame = new ApplicationFrame ();
    ClientEnv.setApplicationFrame (frame);
    // main returns once this task is queued, so the outer catch only sees setup failures, and the
    // inner catch handles startup errors.
    SwingUtilities.invokeLater(new Runnable() 
    {
      public void run()
      {
        ClientEnv.getClientFrame().show();

        try
        {
          ApplicationManager.start ();
        }
        catch (Throwable exception)
        {
          exception.printStackTrace(System.err);
          // Text falls back from the localized message to the plain message to the class name, so
          // the dialog always has something to show.
          String text = exception.getLocalizedMessage();
          if(text == null) 
            text = exception.getMessage();
          if(text == null) 
            text = exception.getClass().getName();
          JOptionPane.showMessageDialog (null, text, "Allenium Exception", JOptionPane.ERROR_MESSAGE);
          System.exit(-1);
        }
      }
    });
  }
  catch (Throwable exception)
  {
    exception.printStackTrace(System.err);
    String text = exception.getLocalizedMessage();
    if(text == null) 
      text = exception.getMessage();
    if(text == null) 
      text = exception.getClass().getName();
    JOptionPane.showMessageDialog (null, text, "Allenium Exception", JOptionPane.ERROR_MESSAGE);
    System.exit(-1);            
  }
 }
}
