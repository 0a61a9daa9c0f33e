package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import javax.swing.ImageIcon;

/**
 * Handler to open the eshop page in the browser
 *
 */
public class DefaultActionValsatraShopHandler extends HandlerAdapter
	implements PushHandlerInterface
{

	/**
	 * Set by the first _deallocate call. Later calls return early, so deallocation runs at most
	 * once.
	 */
	private boolean deallocated;

	@Override
	public void _deallocate()
	{
		if (deallocated)
			return;
		deallocated = true;
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Deallocates here if nobody did so explicitly; the flag makes a repeated call harmless.
		_deallocate();
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#pressed()
	 */
	public void pressed()
	{
		// The action runs on release only; pressing does nothing.
		;
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		try
		{
			// Opens a fixed page. Any failure, checked or not, is posted to the info bus as a
			// status message instead of reaching the toolbox.
			ClientEnv.showDocument("http://www.vendor.example/alias/eshop.html"); //$NON-NLS-1$
		}
		catch (Throwable exception)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
		}
	}

	/**
	 * get the numerical id of this action
	 * @return action's id
	 */
	@Override
	protected int getActionId()
	{
		return 99;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_VALSATRA_SHOP"; //$NON-NLS-1$
	}

	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_shop_21.gif"); //$NON-NLS-1$
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_shop_21.gif"); //$NON-NLS-1$
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		// Same image as idle and pressed, so a disabled shop button looks unchanged.
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_shop_21.gif"); //$NON-NLS-1$
	}
}
