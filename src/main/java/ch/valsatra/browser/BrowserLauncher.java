package ch.valsatra.browser;

import edu.stanford.ejalbert.exception.BrowserLaunchingExecutionException;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

/**
 * Opens a URL or file in the system's browser through BrowserLauncher2.
 */
public class BrowserLauncher
{
	public static void openURL(String aUrl) throws UnsupportedOperatingSystemException, BrowserLaunchingExecutionException, BrowserLaunchingInitializingException
	{
		edu.stanford.ejalbert.BrowserLauncher.openURL(aUrl);
	}
}
