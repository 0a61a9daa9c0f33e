/*
 * Collects exceptions reported on the info bus as StatusMessageExceptionEvent, queues them, and
 * shows them one at a time in an ErrorDialogGui. Each message stays up for five seconds through a
 * one-shot Swing Timer, after which the next queued exception is shown or, with the queue empty,
 * the dialog is hidden. The window is created lazily for the first message and dropped again
 * through dialogClosed when the GUI deallocates. _deallocate, which finalize also calls,
 * unregisters the listener, stops the timer and sets the deallocated flag that both the listener
 * and the timer callback check first.
 */
package ch.valsatra.allenium.client.gui.dialog.error;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

public class ErrorDialog implements Deallocate
{
	private transient boolean			deallocated;
	private transient ErrorDialogGui	dialog;
	private transient Timer				errorVisibleTimer;
	private transient InfoBusListener	errorListener;
	/**
	 * Serves as its own lock: the bus listener appends here and startErrorVisibleTimer removes
	 * from the front.
	 */
	private transient ArrayList<Throwable>	exceptions	= new ArrayList<Throwable>();

	public ErrorDialog()
	{
		createListeners();
	}

	public void _deallocate()
	{
		// Makes repeat calls no-ops, for example finalize after an explicit _deallocate.
		if (!deallocated)
		{
			deallocated = true;
			try
			{
				if (dialog != null)
					dialog._deallocate();
				AppEnv.infoBus.removeInfoBusListener(StatusMessageExceptionEvent.class, errorListener);
				if (errorVisibleTimer != null)
					errorVisibleTimer.stop();
			}
			catch (Throwable ex)
			{
				Logging.logException(ex);
			}
		}
	}

	protected void finalize()
	{
		_deallocate();
		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
		}
	}

	protected void dialogClosed()
	{
		// Called from ErrorDialogGui._deallocate, so the next message builds a fresh dialog.
		dialog = null;
	}

	/**
	 * Shows the next queued exception for a few seconds, or hides the dialog when none is left.
	 */
	private void startErrorVisibleTimer()
	{
		// Stops any earlier countdown so only one timer is ever pending.
		if (errorVisibleTimer != null)
		{
			errorVisibleTimer.stop();
			errorVisibleTimer = null;
		}
		Throwable ex = null;
		synchronized (exceptions)
		{
			if (exceptions.size() > 0)
				ex = exceptions.remove(0);
		}
		if (ex == null)
		{
			if (dialog != null)
				dialog.setVisible(false);
		}
		else
		{
			String message = ex.getLocalizedMessage();
			// An exception without a message is skipped by recursing to the next entry; each call
			// removes one element, so the depth is bounded by the queue length.
			if (message == null)
				startErrorVisibleTimer();
			else
			{
				if (dialog == null)
					createErrorDialog();
				dialog.setErrorText(message);
				dialog.setVisible(true);
				// After 5000 ms the callback advances to the next exception, unless the owner has
				// been deallocated meanwhile.
				errorVisibleTimer = new Timer(5000, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if (!deallocated)
							startErrorVisibleTimer();
					}
				});
				errorVisibleTimer.setRepeats(false);
				errorVisibleTimer.start();
			}
		}
	}

	private void createListeners()
	{
		errorListener = new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				try
				{
					if (deallocated)
						return;
					// The cast holds because the listener is registered only for
					// StatusMessageExceptionEvent.
					Throwable exception = ((StatusMessageExceptionEvent)evt).getException();
					// Show the wrapped exception when an ValsaTraException carries one.
					if (exception instanceof ValsaTraException && ((ValsaTraException)exception).getOringalException() != null)
						exception = ((ValsaTraException)exception).getOringalException();
					// Interrupts are dropped silently and never queued or shown.
					if (exception instanceof InterruptedException)
						return;
					synchronized (exceptions)
					{
						exceptions.add(exception);
						// Start showing only when no error is currently being shown. Otherwise the
						// running timer picks it up.
						if (errorVisibleTimer == null || !errorVisibleTimer.isRunning())
							startErrorVisibleTimer();
					}
				}
				catch (Throwable ex)
				{
					// Failures are logged as a warning and not thrown back into the bus delivery.
					Logging.logWarning(ex);
				}
			}
		};
		AppEnv.infoBus.addInfoBusListener(StatusMessageExceptionEvent.class, errorListener);
	}

	private void createErrorDialog()
	{
		try
		{
			// The constructor declares checked exceptions; on failure it is logged and dialog
			// stays null.
			dialog = new ErrorDialogGui(this);
		}
		catch (Throwable ex)
		{
			Logging.logException(ex);
		}
	}
}
