package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.BackupUtility;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;

import javax.swing.ImageIcon;

/**
 * Backup of the project
 *
 */
public class DefaultActionBackupHandler extends HandlerAdapter
	implements PushHandlerInterface
{

	/**
	 * Guards _deallocate so it takes effect once, even when finalize calls it after an explicit
	 * call.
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
		// The work is done on release; pressing is a no-op.
		;
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		// There is no exception handling here. Anything thrown by the backup reaches the caller of
		// released.
		BackupUtility.backupDatabase();
	}

	/**
	 * get the numerical id of this action
	 * @return action's id
	 */
	@Override
	protected int getActionId() 
	{
		return 83;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_BACKUP"; //$NON-NLS-1$
	}
	
	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_backup_21.gif"); //$NON-NLS-1$
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_backup_21.gif"); //$NON-NLS-1$
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		// Only the disabled state has its own image; idle and pressed share one.
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_backup_disabled_21.gif"); //$NON-NLS-1$
	}
}
