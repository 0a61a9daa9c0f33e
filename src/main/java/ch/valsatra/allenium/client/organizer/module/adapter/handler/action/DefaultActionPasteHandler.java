package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import talnora.protocol.node.AcpNodeCopyReq;
import talnora.protocol.node.AcpNodeLinkReq;
import talnora.protocol.node.AcpNodeMoveReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.organizer.module.NodeClipboard;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import javax.swing.ImageIcon;

/**
 * Pastes the clipboard content (copy, cut or link) into the selected node
 */
public class DefaultActionPasteHandler extends HandlerAdapter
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
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#pressed()
	 */
	public void pressed()
	{
		;
	}

	/**
	 * Paste button releasing. The content of the clipboard is taking over to the selected node
	 * @see ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface#released()
	 */
	public void released()
	{
		// With no clipboard content nothing happens.
		NodeClipboard nodeClipboard = (NodeClipboard)AppEnv.getStateRepository().get("NodeClipboard");
		if (nodeClipboard == null)
			return;

		AcpNodeRecord nuo = (AcpNodeRecord)nodeClipboard.node.getUserObject();

		try
		{
			// With no selection the method returns before the clipboard is cleared, so the content
			// stays for a later paste.
			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
			if (selected == null)
				return;

			AcpNodeRecord parentrec = selected.getRecord();

			AcpNodeCopyReq req = null;
			AcpNodeRecord newrec = null;
			AcpNodeMoveReq req2 = null;
			AcpNodeLinkReq req3 = null;
			
			// Action 2 comes from the copy handler and 3 from the cut handler, and 10 sends a link
			// request. Other values send nothing, but the clipboard is still cleared below.
			switch (nodeClipboard.action)
			{
				case 2:
					// The copy is a new record built from the clipboard record, so the source
					// record itself is not altered.
					newrec = new AcpNodeRecord(nuo);
					// The pasted copy starts with protection 0, whatever the source had.
					newrec.setProtection(0);
					// The new identifier is derived from the source identifier and the new
					// record's hashCode.
					newrec.setIdentifier(newrec.getIdentifier() + newrec.hashCode());
					req = new AcpNodeCopyReq();
					req.setNodeRecord(newrec);
					req.setParentRecord(parentrec);
 					// All three requests insert at position 0 under the selected node.
 					req.setPosition(0);
					// No listener is passed, so this handler receives no send result.
					AppEnv.addBatchJob(new SendJob(req, null));
					break;

				case 3:
					req2 = new AcpNodeMoveReq();
					req2.setNodeRecord(nuo);
					// The old parent and usergroup come from the clipboard node, and the new ones
					// from the current selection.
					req2.setOldParentRecord(ModelUtility.getParentRecordOfNode(nodeClipboard.node));
					req2.setOldUsergroupId(ModelUtility.getUsergroupIdOfNode(nodeClipboard.node));
					req2.setNewParentRecord(parentrec);
					req2.setNewUsergroupId(ModelUtility.getUsergroupIdOfNode(selected.getNode()));
					req2.setModule(ModelUtility.getModuleNameOfNode());
					req2.setPosition(0);
					AppEnv.addBatchJob(new SendJob(req2, null));
					break;

				case 10:
					req3 = new AcpNodeLinkReq();
					req3.setNodeRecord(nuo);
					req3.setParentRecord(parentrec);
 					req3.setPosition(0);
					AppEnv.addBatchJob(new SendJob(req3, null));
					break;
				
				default:
					break;
			}

			// remove model from clipboard after paste operation
			AppEnv.getStateRepository().remove("NodeClipboard", null);
			// Repainted so the toolbox buttons reflect the emptied clipboard.
			Toolbox toolbar = (Toolbox)AppEnv.getStateRepository().get("Toolbox");
			if (toolbar != null)
				toolbar.repaint();
		}
		catch (Throwable ex)
		{
			// If the failure comes before the removal above, the clipboard content is kept.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	/**
	 * @return the action id (numerical) this handler is owned by 
	 */
	@Override
	protected int getActionId()
	{
		return 12;
	}

	/**
	 * get the name of this action in text to use on static images
	 * @return action's name used to search the icon
	 */
	@Override
	protected String getActionAsStr()
	{
		return "ACTION_PASTE"; //$NON-NLS-1$
	}

	/**
	 * get the icon of the not pressed button
	 * @return icon that represents the name to present the user
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_paste_21.gif");
	}

	/**
	 * get the icon of the pressed button
	 * @return icon that represents the name to present the user when the button is pressed
	 */
	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_paste_21.gif");
	}

	/**
	 * get the icon of the disabled button
	 * @return icon that represents the name to present the user when the button is disabled
	 */
	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_paste_disabled_21.gif");
	}
}
