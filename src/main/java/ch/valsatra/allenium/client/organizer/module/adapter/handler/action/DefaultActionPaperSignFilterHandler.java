package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.papersign.PaperSignFilterDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.papersign.PaperSignFilterDialogInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.ManagedPaperSignFilterInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

/**
 * Edits the paper sign filter list of the managed filter
 */
public class DefaultActionPaperSignFilterHandler extends HandlerAdapter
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
	 * Display dialog by pressing the paper sign filter button
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		// Does nothing when no managed filter is registered, the same condition that disables the
		// button.
		ManagedPaperSignFilterInterface manager = (ManagedPaperSignFilterInterface)AppEnv.getStateRepository().get("ManagedPaperSignFilter");
		if (manager != null)
		{
			PaperSignFilterDialogInterface[] list = manager.getPaperSignFilterList();
			PaperSignFilterDialog dlg = new PaperSignFilterDialog(list);
			dlg.doDialog();
			// The edited list is applied only when the dialog was accepted. Cancelling leaves the
			// manager unchanged.
			if (dlg.isAccepted())
				manager.setPaperSignFilterList(dlg.getPaperSigns());
			// Disposed after either outcome, once the result has been read.
			dlg.dispose();
		}
	}

	/**
	 * @return the action id (numerical) this handler is owned by 
	 */
	@Override
	protected int getActionId()
	{
		// This id is the one checked against the module rights in isDisabled.
		return 80;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_PAPER_SIGN_FILTER"; //$NON-NLS-1$
	}

	/**
	 * Decides without the base class. The button is disabled when no managed filter is registered,
	 * or when the module rights are missing or do not allow action 80.
	 */
	@Override
	public boolean isDisabled()
	{
		if (AppEnv.getStateRepository().get("ManagedPaperSignFilter") == null)
			return true;
		ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
		if (mr != null && mr.isActionAllowed(getActionId()) == true)
			return false;
		return true;
	}

	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_filter_21.gif");
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_filter_21.gif");
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_filter_disabled_21.gif");
	}
}
