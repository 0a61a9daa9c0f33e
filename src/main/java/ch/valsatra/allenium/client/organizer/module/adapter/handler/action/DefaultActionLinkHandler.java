package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.NodeClipboard;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

/**
 * Puts the selected node into the clipboard to be linked by the paste
 */
public class DefaultActionLinkHandler extends HandlerAdapter
	  implements PushHandlerInterface
{

	/**
	 * Set on the first _deallocate call so that later calls, including the one from finalize, do
	 * nothing.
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
		_deallocate();
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#pressed()
	 */
	public void pressed()
	{
		;
	}

	/**
	 * Link the selected node: puts it into the clipboard, the paste links it into the target
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		if (selected == null)
			return;
		NodeClipboard nc = new NodeClipboard();
		nc.node = selected.getNode();
		// Action 10 marks a link. Paste turns it into a link request to the selected node. It
		// equals this handler's action id.
		nc.action = 10;
		AppEnv.getStateRepository().set("NodeClipboard", nc, null);
	}

	/**
	 * @return the action id (numerical) this handler is owned by 
	 */
	@Override
	protected int getActionId()
	{
		return 10;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_LINK"; //$NON-NLS-1$
	}

	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon(Icon21Resource.ICON_LINK);
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon(Icon21Resource.ICON_LINK);
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon(Icon21Resource.ICON_LINK_DISABLED);
	}
}
