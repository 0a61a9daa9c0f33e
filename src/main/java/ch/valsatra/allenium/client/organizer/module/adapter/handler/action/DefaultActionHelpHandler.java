package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.AboutDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Shows the help page or the about dialog
 */
public class DefaultActionHelpHandler extends HandlerAdapter //NOPMD: suppress ClassNamingConventions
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
	protected void finalize()
	{
		_deallocate();
		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
			//ignore
		}
	}
	
	/**
	 * Decide if the action is disabled or not. The help action is disabled if
	 * there is no help-page specified
	 */
	@Override
	public boolean isDisabled()
	{
		// Enabled only when a module manager exists and names a non-empty help file. Released
		// applies the same test before opening the page.
		ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
		if (mm != null)
		{
			String help = mm.getHelpFileName();
			if (help != null && help.length() != 0)
				return false;
			else
				return true;
		}
		else
			return true;
	}


	/**
	 * Special menu for the help button. The help button offers the help-page and
	 * the about-dialog from the menu
	 */
	@Override
	public JPopupMenu getToolboxMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem item = new JMenuItem(AppEnv.getLocalizedString("TOOLTIP_HELP")); //$NON-NLS-1$
		item.setEnabled(true);
		// processMenuAction treats 1 as the about dialog and any other id as help, so 0 here
		// stands for help.
		item.addActionListener(new MenuPopupistener(0));
		menu.add(item);
		
		item = new JMenuItem(AppEnv.getLocalizedString("TOOLTIP_ABOUT")); //$NON-NLS-1$
		item.setEnabled(true);
		item.addActionListener(new MenuPopupistener(1));
		menu.add(item);
		
		return menu;
	}
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#pressed()
	 */
	public void pressed()
	{
		;
	}

	/**
	 * If the help button be released the help-page is shown
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
		String help = mm != null ? mm.getHelpFileName() : null;
		if (help != null && help.length() > 0)
		{
			try
			{
				// A failure to open the help page is posted to the info bus as a status message.
				ClientEnv.showDocument(help);
			}
			catch (Throwable exception)
			{
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
			}
		}
	}

	/**
	 * React on menu selections
	 */
	@Override
	public void processMenuAction(int aId)
	{
		// Every throwable from the about dialog or the help page is swallowed here, so nothing
		// reaches the menu.
		try
		{
			// Id 1 opens the about dialog. Every other id, including 0, shows the help page.
			if (aId == 1)
			{
				AboutDialog dlg = new AboutDialog();
				dlg.doDialog();
			}
			else
				released();		
		}
		catch (Throwable e)
		{
			//ignore
		}
	}

	/**
	 * @return the action id (numerical) this handler is owned by 
	 */
	@Override
	protected int getActionId()
	{
		return 8;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_HELP"; //$NON-NLS-1$
	}

	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_help_21.gif");
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_help_21.gif");
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_help_disabled_21.gif");
	}
}
