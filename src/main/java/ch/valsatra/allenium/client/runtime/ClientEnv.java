/*
 * Holds the client's process-wide static state: the frame adapter for the window or applet, the
 * server connection and the feature manager. Each setter replaces the stored value. Replacing the
 * application frame or the connection first releases the previous one. Small helpers also check
 * the current date, load images through the LOB cache and open documents in a browser.
 */
package ch.valsatra.allenium.client.runtime;

import talnora.image.ImageFactory;

import ch.valsatra.allenium.client.runtime.cache.LobCache;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.browser.BrowserLauncher;
import ch.valsatra.net.client.AcpClientConnection;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Logging;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;

public class ClientEnv 
{
	public final static int MAX_NUMBER_CSV_ROW_IMPORT = 100;
	private static ClientFrameAdapter frame;
	private static AcpClientConnection connection;
	private static ClientFeatureManager clientFeatureManager;

	public static void setApplicationFrame(JFrame aFrame)
	{
		// The previous frame is disposed with false, so replacing the frame never ends the
		// process.
		if (frame != null) frame.disposeApplicationFrame(false);
		frame = new ClientFrameAdapter(aFrame);
	}

	public static void setAppletFrame(JApplet aApplet)
	{
		frame = new ClientFrameAdapter(aApplet);
	}

	public static ClientFrameAdapter getClientFrame()
	{
		return frame;
	}
	
	public static Window getClientMainWindow()
	{
		// Returns null before any frame is set, and also for an applet adapter, because
		// getMainFrame only returns an application frame.
		if (frame == null) return null;
		return frame.getMainFrame();
	}
	
	public static boolean isToday(ValsaTraDateInterface aDate)
	{
		// Only year, month and day are compared, so the time of day is ignored.
		ValsaTraDateInterface time = AppEnv.getClock().getTime();
		if (time.getYear() == aDate.getYear() && time.getMonth() == aDate.getMonth() && time.getDay() == aDate.getDay())
		{
			return true;
		}
		return false;
	}

	public static ImageIcon getImageFromDatabase(long id, boolean isThumbnail) throws Throwable
	{
		try
		{
			SlideLobData lob = LobCache.queryLobRecord(id, isThumbnail);
			// The record's "extension" attribute is passed along so the factory knows which image
			// format the raw bytes hold.
			return ImageFactory.createImageIcon(lob.getLobData(), lob.getNodeRecord().getAttributes().getString("extension"));
			
		}
		catch (Throwable ex)
		{
			throw ex;
		}
	}
	
	public static void setFeatureList(int aProduct, String[] aFeatureList)
	{
		// Each call builds a fresh manager; before the first call getFeatureManager returns null.
		clientFeatureManager = new ClientFeatureManager(aProduct, aFeatureList);
	}
	
	public static ClientFeatureManager getFeatureManager()
	{
		return clientFeatureManager;
	}
	
	// Prefers the frame that currently holds the focus, otherwise the first frame.
	public static Frame getTopMostFrame()
	{
		// getFrames also lists hidden frames, so the fallback f[0] may not be visible; with no
		// frames the result is null.
		Frame f[] = Frame.getFrames();
		for (int i = 0; i < f.length; i++)
		{
			if (f[i].getFocusOwner() != null) return f[i];
		}
		if (f.length > 0) return f[0];
		return null;
	}
	
	public static void setClientConnection(AcpClientConnection aConnection)
	{
		// The old connection is disconnected, then deallocated, and a failure in either step is
		// only logged, so the new connection is always stored.
		if (connection != null)
		{
			try
			{
				connection.disconnect();
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}

			try
			{
				if (connection != null) connection._deallocate();
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}
		
		connection = aConnection;
	}
	
	public static AcpClientConnection getClientConnection()
	{
		return connection;
	}
	
	public static void showDocument(String document)
	{
		try
		{
			BrowserLauncher.openURL(document);
		}
		catch (Throwable exception)
		{
			// Browser failures are not thrown to the caller; they are posted as a status event
			// delivered later on the info bus.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
		}
	}
}
