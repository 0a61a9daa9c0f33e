package ch.valsatra.browser.exception;

/**
 * The browser launcher could not be set up.
 */
public class BrowserLaunchingInitializingException extends edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException
{
	private static final long serialVersionUID = 3916431961472312405L;

	public BrowserLaunchingInitializingException(Exception aCause)
	{
		super(aCause);
	}
}
