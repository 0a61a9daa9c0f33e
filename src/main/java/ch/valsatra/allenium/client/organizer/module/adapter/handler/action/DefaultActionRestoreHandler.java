/*
 * Toolbar push action that, on release, calls BackupUtility.restoreDatabase with no arguments and
 * no checks of its own. Pressing does nothing, and the deallocated flag is only ever set; no other
 * code in this class reads it.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.BackupUtility;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;

import javax.swing.ImageIcon;

public class DefaultActionRestoreHandler
	extends HandlerAdapter
	implements PushHandlerInterface
{
	private boolean deallocated;
	
	public DefaultActionRestoreHandler()
	{
		
	}

	@Override
    public void _deallocate()
	{
		if(!deallocated)
		{
			deallocated = true;
		}
	}
	
	@Override
    protected void finalize() throws Throwable
	{
		_deallocate();
		super.finalize();
	}

	@Override
	public void pressed()
	{
		
	}

	@Override
	public void released()
	{
		// Nothing is caught here, so any unchecked exception from restoreDatabase propagates to
		// whoever called released.
		BackupUtility.restoreDatabase();
	}

	@Override
	protected int getActionId()
	{
		return 84;
	}

	@Override
	protected String getActionAsStr()
	{
		return "ACTION_RESTORE";
	}

	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_restore_21.gif");
	}

	/**
	 * Same image as the idle state; only the disabled icon differs.
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_restore_21.gif");
	}

	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_restore_disabled_21.gif");
	}
}
