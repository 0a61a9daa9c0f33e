/*
 * Exceptions arrive through an info bus listener, are unwrapped and queued, and are shown one at a
 * time in an error window that is created on first use. startErrorVisibleTimer takes the head of
 * the queue, shows its message and starts a one-shot Swing timer whose expiry shows the next
 * entry. It hides the window once the queue is empty. The list is guarded by its own lock, and the
 * deallocated flag stops both the listener and any pending timer from doing further work.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal.error;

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

/**
 * Shows the messages of exceptions published on the info bus, one after
 * another, each for a limited time.
 */
public class ErrorDialog implements Deallocate {
	
	private transient boolean deallocated;

    /**
     * Null until the first message is shown, and reset by dialogClosed.
     */
    private transient ErrorDialogGui dialog;

    /**
     * Null or stopped means nothing is being shown; the listener uses this to decide whether to
     * start the display.
     */
    private transient Timer errorVisibleTimer;

    private transient InfoBusListener errorListener;

    /**
     * Pending exceptions in arrival order; index 0 is shown next.
     */
    private transient ArrayList<Throwable> exceptions = new ArrayList<Throwable>();

    public ErrorDialog() {
        createListeners();
    }

    public void _deallocate() {
    	if (!deallocated) {
    		deallocated = true;
    		
    		try {
    			if (dialog != null) {
    				dialog._deallocate();
    			}
                AppEnv.infoBus.removeInfoBusListener(StatusMessageExceptionEvent.class, errorListener);
                
                if (errorVisibleTimer != null) {
                    errorVisibleTimer.stop();
                }
            } catch (Throwable ex) {
                Logging.logException(ex);
            }
    	}
    }
    
    protected void finalize() {
    	_deallocate();

    	try {
    		super.finalize();
		} catch (Throwable t) {
			t.printStackTrace();
		}
    }
    
    /**
     * Called from the window's _deallocate, so the next message builds a fresh window.
     */
    protected void dialogClosed() {
    	dialog = null;
    }
 
    private void startErrorVisibleTimer() {
        // A running timer is stopped first, so only the timer created below can advance the queue.
        if (errorVisibleTimer != null) {
            errorVisibleTimer.stop();
            errorVisibleTimer = null;
        }

        Throwable ex = null;
        synchronized (exceptions) {
            if (exceptions.size() > 0) 
                ex = exceptions.remove(0);
        }

        if (ex == null) {
            if (dialog != null)
                dialog.setVisible(false);
        } else {
			String message = ex.getLocalizedMessage();
			// Exceptions without a message are skipped by recursing to the next entry: a queue
			// holding one without a message and one reading Disk full shows only Disk full. An
			// empty queue ends the recursion by hiding the window.
			if (message == null) {
				// Try with next in the stack
				startErrorVisibleTimer();
			} else {
				if (dialog == null) 
					createErrorDialog();

				dialog.setErrorText(message);
				dialog.setVisible(true);

				// 20000 ms keeps each message up for 20 seconds before the next one is taken.
				errorVisibleTimer = new Timer(20000, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (!deallocated) {
						    startErrorVisibleTimer();
						}
					}
				});
				errorVisibleTimer.setRepeats(false);
				errorVisibleTimer.start();
			}			
        }
    }

    private void createListeners() {
        errorListener = new InfoBusListener() {
            public void processInfoBusEvent(InfoBusEvent evt) {
            	try {
            		if (deallocated) {
            			return;
            		}
            		
                    Throwable exception = ((StatusMessageExceptionEvent) evt).getException();
                    // A wrapped exception is replaced by the exception it carries before it is
                    // queued.
                    if (exception instanceof ValsaTraException) {
                        exception = ((ValsaTraException) exception).getOringalException();
                    }

                    // Interrupts are dropped and not shown to the user.
                    if (exception instanceof InterruptedException) {
                        return;
                    }

                    synchronized (exceptions) {
                        exceptions.add(exception);
                        // Display starts only if no error is currently shown; otherwise the
                        // running timer picks it up later.
                        if (errorVisibleTimer == null || !errorVisibleTimer.isRunning())
                            startErrorVisibleTimer();
                    }
            	} catch (Throwable ex) {
                    Logging.logWarning(ex);
            	}
            }
        };
        AppEnv.infoBus.addInfoBusListener(StatusMessageExceptionEvent.class, errorListener);
    }

    private void createErrorDialog() {
        try {        	
        	dialog = new ErrorDialogGui(this); 
        } catch (Throwable ex) {
            Logging.logException(ex);
        }
    }
}
