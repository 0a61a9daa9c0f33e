/*
 * Toolbar push action that runs a node search. On release it reads the selected node handler from
 * the state repository, shows a SearchDialog and, if accepted, queues an AcpNodeLikeQueryReq as a
 * SendJob. An anonymous listener handles the reply: on success it opens a SearchNodeResultDialog
 * with the returned list and stores it under "SearchResultDialog", on failure it posts the cause
 * as a status message. Both callbacks return early once this handler is deallocated.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import talnora.protocol.node.AcpNodeLikeQueryReq;
import talnora.protocol.node.AcpNodeSearchInfo;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.search.SearchDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.searchresult.SearchNodeResultDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.allenium.client.util.SendJobListener;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.util.ArrayList;

import javax.swing.ImageIcon;

public class DefaultActionSearchHandler
	extends HandlerAdapter
	implements PushHandlerInterface
{
	/**
	 * Read by the listener callbacks, which can arrive after the handler is deallocated; once set,
	 * replies are dropped.
	 */
	private boolean deallocated;
	
	public DefaultActionSearchHandler()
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
		
		// Object.finalize declares Throwable, but this override declares no throws clause, so
		// anything it throws is swallowed.
		try{ super.finalize(); }catch(Throwable t) {}
	}

	public void pressed()
	{
		
	}

	public void released()
	{
		try
		{
	    final SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
	    
	    // Without a selected node handler there is no node to take the user group from, so no
	    // dialog is shown.
	    if(selected == null) return;
	    
		  // isAccepted is read right after construction, so the constructor must return only once
		  // the user has closed the dialog.
		  final SearchDialog dlg = new SearchDialog();
		  
		  if(!dlg.isAccepted()) { dlg.dispose(); return; }
		  
		  // Disposed before getIdentifier and getComment are read below, so those values are taken
		  // after dispose.
		  dlg.dispose();
		  
		  // Identifier and comment come from the dialog, the module name from ModelUtility, and
		  // the user group from the selected node.
		  final AcpNodeLikeQueryReq message = new AcpNodeLikeQueryReq(dlg.getIdentifier(), dlg.getComment(), -1, ModelUtility.getModuleNameOfNode(), ModelUtility.getUsergroupIdOfNode(selected.getNode()), 100);
		
		  final SendJobListener listener = new SendJobListener()
		  {
  		  public void operationSendSuccess(Object data, byte[] aBinary)
  		  {
  		    if(deallocated) return;
  		    
  		    // Unchecked cast: the success payload must be an ArrayList of AcpNodeSearchInfo, or
  		    // this throws outside the try below.
  		    final ArrayList<AcpNodeSearchInfo> list = (ArrayList<AcpNodeSearchInfo>)data;
  		    
  		    try
  		    {
  		    	final SearchNodeResultDialog dlg = new SearchNodeResultDialog(list);
  			  
        	AppEnv.getStateRepository().set("SearchResultDialog", dlg, null);
  		    } 
		    	catch(Throwable ex) 
		    	{ 
		    		// A failure while building the result dialog is reported instead of reaching
		    		// the job that delivered the reply.
		    		AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex)); 
		    	}
  		  }
  		  
  		  public void operationSendFailed(Object data, ValsaTraException cause)
  		  { 
  		    if(deallocated) return;

  		    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(cause)); 
  		  }
		  };
	    
	    AppEnv.addBatchJob(new SendJob(message, listener));
		}
		catch(Throwable ex)
		{
			// Errors before the job is queued are only logged as warnings, while errors after it
			// go to the info bus.
			Logging.logWarning(ex);
		}
	}

	protected int getActionId()
	{
		return 81;
	}

	protected String getActionAsStr()
	{
		return "ACTION_SEARCH";
	}

	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_search_21.gif");
	}

	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_search_21.gif");
	}

	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_search_disabled_21.gif");
	}
}
