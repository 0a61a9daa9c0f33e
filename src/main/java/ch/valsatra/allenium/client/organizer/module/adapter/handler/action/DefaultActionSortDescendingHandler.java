/*
 * Toolbar push action that sends an AcpNodeSortReq for the selected node's record with the flag
 * set to false, the ascending handler's request with the opposite flag. The handler acts as its
 * own SendJobListener, ignoring a successful reply and posting a failure as a status message. All
 * three icon getters return null.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeSortReq;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.allenium.client.util.SendJobListener;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import javax.swing.ImageIcon;

public class DefaultActionSortDescendingHandler
	extends HandlerAdapter
	implements SendJobListener, PushHandlerInterface
{
	/**
	 * Set once in _deallocate and read nowhere else, so failures still reach the info bus after
	 * deallocation.
	 */
	private boolean deallocated;
	
	public DefaultActionSortDescendingHandler()
	{
		
	}

	public void _deallocate()
	{
		if(!deallocated)
		{
			deallocated = true;
		}
	}
	
	protected void finalize()
	{
		_deallocate();
		
		try{ super.finalize(); }catch(Throwable t) {}
	}

	public void pressed()
	{
		
	}

	public void released()
	{
    SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
    
    // Without a selected node handler there is nothing to sort, so no request is sent.
    if(selected == null) return;
    
    // If getRecord returns null, getId throws inside the try and the error is reported through the
    // info bus.
    AcpNodeRecord nuo = selected.getRecord();
    
    try
    {
      AcpNodeSortReq req = new AcpNodeSortReq(nuo.getId(), false);
      
      // The handler itself is the listener, so the reply arrives at the two callbacks at the end
      // of this class.
      AppEnv.addBatchJob(new SendJob(req, this));
    } 
    catch(Throwable ex)
    {
    	AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }
	}

	protected int getActionId()
	{
		return 86;
	}

	protected String getActionAsStr()
	{
		return "ACTION_SORT_DESCENDING";
	}

	public ImageIcon getIdleIcon()
	{
		return null;
	}

	public ImageIcon getPressedIcon()
	{
		return null;
	}

	public ImageIcon getDisabledIcon()
	{		
		return null;
	}

	/**
	 * Nothing is done with the reply data or binary once the sort request succeeds.
	 */
	public void operationSendSuccess(Object data, byte[] aBinary)
	{
		
	}

	public void operationSendFailed(Object data, ValsaTraException cause)
	{	  
    // The failure cause is posted as a status message event; the request is not retried.
    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(cause));
	}
}
