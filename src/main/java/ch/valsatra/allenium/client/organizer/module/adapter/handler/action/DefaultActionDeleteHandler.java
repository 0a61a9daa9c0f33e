package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.allenium.client.util.SendJobListener;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import javax.swing.ImageIcon;

/**
 * Deletes the selected node, optionally after a confirmation
 */
public class DefaultActionDeleteHandler extends HandlerAdapter
	   implements SendJobListener, PushHandlerInterface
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
		// This finalize declares no checked exceptions, so anything thrown by super.finalize must
		// be caught here, and it is dropped.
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
	 * Pressed the delete button do nothing
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#pressed()
	 */
	public void pressed()
	{
		;
	}
	
	/**
	 * Release the delete button delete the selected node
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		if (selected == null)
			return;
		
		PersonalSettings ps = (PersonalSettings)AppEnv.getStateRepository().get("PersonalSettings");
		// Asks only when personal settings exist and request confirmation. Without settings the
		// delete goes ahead unasked.
		if (ps != null && ps.isDeleteConfirm() == true)
		{
			MessageDialog dlg = new MessageDialog(
					AppEnv.getLocalizedString("TITLE_DELETE_CONFIRM"), //$NON-NLS-1$
					AppEnv.getLocalizedString("TEXT_DELETE_CONFIRM_QUESTION"), //$NON-NLS-1$
					new String[]{
							AppEnv.getLocalizedString("BUTTON_YES"),
							AppEnv.getLocalizedString("BUTTON_NO")
						} //$NON-NLS-1$
			);
			dlg.doDialog();
			// Index 0 is BUTTON_YES; any other result cancels the delete.
			if (dlg.getSelectedButton() != 0)
				return;
		}

		AcpNodeRecord nuo = selected.getRecord();
		try
		{
			AcpNodeDeleteReq req = new AcpNodeDeleteReq();
			req.setNodeRecord(nuo);
			req.setParentRecord(ModelUtility.getParentRecordOfNode(selected.getNode()));
			// Queued as a batch job with this handler as listener, so send failures arrive in
			// operationSendFailed. Errors while building the request are reported at once by the
			// catch below.
			AppEnv.addBatchJob(new SendJob(req, this));
		}
		catch (Throwable ex)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	/**
	 * @return the action id (numerical) this handler is owned by 
	 */
	@Override
	protected int getActionId()
	{
		return 4;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_DELETE"; //$NON-NLS-1$
	}

	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_delete_21.gif");
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_delete_21.gif");
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_delete_disabled_21.gif");
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.util.SendJobListener#operationSendSuccess(java.lang.Object, byte[])
	 */
	public void operationSendSuccess(Object data, byte[] aBinary)
	{
		// Nothing to do on success.
		;
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.util.SendJobListener#operationSendFailed(java.lang.Object, ch.valsatra.runtime.ValsaTraException)
	 */
	public void operationSendFailed(Object data, ValsaTraException cause)
	{
		// Reports the failed send as a status message on the info bus, delivered later.
		AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(cause));
	}

}
