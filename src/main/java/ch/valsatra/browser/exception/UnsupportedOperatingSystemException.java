/*
 * Wraps BrowserLauncher2's unsupported-system failure and its cause in this package's type, as
 * BrowserLauncherEx throws it.
 */
package ch.valsatra.browser.exception;

/**
 * BrowserLauncher2 does not support this operating system.
 */
public class UnsupportedOperatingSystemException extends edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException
{
	private static final long serialVersionUID = -2567062931208117493L;

	public UnsupportedOperatingSystemException(Throwable aCause)
	{
		super(aCause);
	}
}
