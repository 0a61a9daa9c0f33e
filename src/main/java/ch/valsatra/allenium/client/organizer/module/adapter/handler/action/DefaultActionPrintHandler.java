/*
 * Toolbar push action that prints the pages of the PagePanel stored under "PagePanel" in the state
 * repository. On release it builds a PrinterJob over that panel's page container and queues a
 * background job. That job shows the print dialog off the event thread, then prints on the event
 * thread only if the dialog was accepted. The job's fixed id acts as a lock: while a job with that
 * id exists, further releases do nothing, and deallocation removes it.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;

public class DefaultActionPrintHandler
	extends HandlerAdapter
	implements PushHandlerInterface
{
	/**
	 * Makes _deallocate run its job removal at most once, whether it is called directly or again
	 * from finalize.
	 */
	private boolean deallocated;
	
	/**
	 * Shared by released, _deallocate and the job's getId, so all three refer to the same queued
	 * entry.
	 */
	private static final String BackgroundPrintJobInvokerId = "ScrollablePagePanel.BackgroundPrintJobInvoker";
	
	public DefaultActionPrintHandler()
	{
		
	}

	@Override
    public void _deallocate()
	{
		if(!deallocated)
		{
			deallocated = true;

	    if(AppEnv.existBatchJob(BackgroundPrintJobInvokerId)) AppEnv.removeBatchJob(BackgroundPrintJobInvokerId);			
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
    // only one print job at a time
    if(AppEnv.existBatchJob(BackgroundPrintJobInvokerId)) return;
    
    // The cast and the getPageContainer call below both need a PagePanel stored under this key.
    PagePanel panel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    
    PrinterJob pjob = PrinterJob.getPrinterJob();
    
    pjob.setPageable(panel.getPageContainer());
    
    AppEnv.addBatchJob(new BackgroundPrintJobInvoker(pjob));
	}

	@Override
	protected int getActionId()
	{
		return 13;
	}

	@Override
	protected String getActionAsStr()
	{
		return "ACTION_PRINT";
	}

	/**
	 * Idle and pressed states use the same icon; only the disabled state has its own image.
	 */
	public ImageIcon getIdleIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_print_21.gif");
	}

	public ImageIcon getPressedIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_print_21.gif");
	}

	public ImageIcon getDisabledIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_print_disabled_21.gif");
	}
	
  /**
   * Shows the print dialog in the background and prints in the event thread if accepted.
   */
  private static class BackgroundPrintJobInvoker extends ThreadPoolJobAdapter
  { 
    PrinterJob job;
    
    public BackgroundPrintJobInvoker(PrinterJob aJob)
    {
      job = aJob;
    }

    @Override
    public String getId() { return BackgroundPrintJobInvokerId;  }

    @Override
    public void executeInBackground()
    {
      // A cancelled dialog clears the job, and executeInEventThread reads that null as the signal
      // to skip printing.
      if (!job.printDialog()) job = null;
    }
    
    @Override
    public void executeInEventThread()
    {
      if(job == null) return;
      // PrinterException is not rethrown; it is posted on the info bus as a status message event.
      try{ job.print(); } catch(PrinterException pe) { AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(pe)); }
    }
  }
}
