package ch.valsatra.browser;

import ch.valsatra.browser.exception.BrowserLaunchingInitializingException;
import ch.valsatra.browser.exception.UnsupportedOperatingSystemException;

import net.sf.wraplog.AbstractLogger;

/**
 * A BrowserLauncher2 launcher whose set-up failures come as this package's exceptions.
 */
public class BrowserLauncherEx
{
	private edu.stanford.ejalbert.BrowserLauncher launcher;

	/**
	 * A null logger logs nothing.
	 */
	public BrowserLauncherEx(AbstractLogger aLogger) throws BrowserLaunchingInitializingException, UnsupportedOperatingSystemException
	{
		try
		{
			launcher = new edu.stanford.ejalbert.BrowserLauncher(aLogger);
		}
		catch (edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException ex)
		{
			throw new BrowserLaunchingInitializingException(ex);
		}
		catch (edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException ex)
		{
			throw new UnsupportedOperatingSystemException(ex);
		}
	}

	/**
	 * Opens the URL or file in the system's browser on a thread of its own.
	 */
	public void openURL(String aUrl)
	{
		launcher.openURLinBrowser(aUrl);
	}
}
