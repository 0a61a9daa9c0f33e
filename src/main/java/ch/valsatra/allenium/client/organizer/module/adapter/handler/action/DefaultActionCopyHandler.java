package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.NodeClipboard;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

/**
 * Copies the selected node to the clipboard
 */
public class DefaultActionCopyHandler extends HandlerAdapter //NOPMD: suppress ClassNamingConventions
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
	 * Is the actual action disabled from application point of view?
	 * @return flag that tells if the action is disabled
	 */
	@Override
	public boolean isDisabled()

	{
		// Disabled when nothing is selected, the selection has no record, or the record has
		// children. Only when none of these hold does the base class decide.
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		if (selected == null || selected.getRecord() == null)
			return true;
		if (selected.getRecord().isHasChildren())
			return true;
		return super.isDisabled();
	}
	
	/**
	 * Release the copy of the selected node
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		// Repeats the isDisabled checks, so a release never puts a node with children, or one
		// without a record, on the clipboard.
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		if (selected == null || selected.getRecord() == null)
			return;
		if (selected.getRecord().isHasChildren())
			return;
		NodeClipboard nc = new NodeClipboard();
		nc.node = selected.getNode();
		// Action 2 marks a copy, and the paste handler turns it into a copy request. It equals
		// this handler's action id.
		nc.action = 2;
		// Stored under "NodeClipboard", the key the paste handler reads and then removes.
		AppEnv.getStateRepository().set("NodeClipboard", nc, null);
	}

	/**
	 * @return the action id (numerical) this handler is owned by 
	 */
	@Override
	protected int getActionId()
	{
		return 2;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_COPY"; //$NON-NLS-1$
	}

	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_copy_21.gif");
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_copy_21.gif");
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_copy_disabled_21.gif");
	}
}
