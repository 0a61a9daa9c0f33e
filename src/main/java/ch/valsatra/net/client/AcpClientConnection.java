/*
 * Serves requests in-process: each message goes to a service handler that ServiceUtility creates
 * for the message's service class. The handler replies through PaperServiceParameter, which calls
 * receiveMessage. A thread started in the constructor drains that queue. It hands each response to
 * the caller waiting in localSend through a per-transaction semaphore and the responseMessage map.
 * Each notification's payload is fired on the info bus through SwingUtilities.invokeLater. send
 * waits for the response, post does not. Transaction ids come from a counter guarded by this,
 * which connect resets.
 */
package ch.valsatra.net.client;

import talnora.protocol.system.AcpLogonReq;
import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.runtime.UserManager;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.net.server.AcpServiceConnection;
import ch.valsatra.net.server.AcpServiceHandler;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.process.CountingSemaphore;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

@SuppressWarnings("unused")
public class AcpClientConnection implements Runnable
{
	private transient boolean deallocated;
	private Thread thread;
	/**
	 * send and post increment before use, so the first send after connect gets id 2.
	 */
	private long transactionId = 1000;
	/**
	 * Signalled once per queued message, and once more by _deallocate to wake the receiver so it
	 * can stop.
	 */
	private CountingSemaphore receiverSemaphore = new CountingSemaphore("ClientConnection");
	private ArrayList<AcpMessage> receiverQueue = new ArrayList<>();
	/**
	 * Maps a transaction id to the semaphore of the caller waiting for it; responseMessage holds
	 * the reply until that caller takes it. Both maps are accessed under the responseListener
	 * lock.
	 */
	private TLongObjectHashMap<CountingSemaphore> responseListener = new TLongObjectHashMap<>();
	private TLongObjectHashMap<AcpResponseMessage> responseMessage = new TLongObjectHashMap<>();

	class AcpMessageNotifier implements Runnable
    {
        private AcpMessage message;
        
        public AcpMessageNotifier(AcpMessage message)
        {
            this.message = message;
        }
        
        @Override
		public void run()
        {
            AppEnv.infoBus.fireInfoBusEvent(this.message,null);
        }
    }
    
    public AcpClientConnection()
    {
        // The receiver loop runs on this thread until _deallocate sets the flag.
        thread = new Thread(this);
        thread.start();
    }
    
    public void _deallocate()
    {
    	if (!deallocated)
    	{
    		deallocated = true;
    		receiverSemaphore.signal();
    	}
	}
    
    /**
     * Routes every reply and broadcast back into this connection's own receiver queue. The
     * connection id is the message's transaction id; there is no service connection, and both size
     * limits are 0.
     */
    private class PaperServiceParameter implements AcpServiceParameter
    {
        private AcpMessage message;
        
        public PaperServiceParameter(AcpMessage aMessage)
        {
            this.message = aMessage;
        }
        
        @Override
		public AcpMessage getMessage()
        {
            return this.message;
        }

        /**
         * @see AcpServiceParameter#getServiceConnection()
         */
        @Override
		public AcpServiceConnection getServiceConnection()
        {
            return null;
        }

        @Override
		public void broadcastAll(AcpNotificationMessage message)
        {
            AcpClientConnection.this.receiveMessage(message);
        }
        
        @Override
		public void broadcastGroup(AcpNotificationMessage message)
        {
            AcpClientConnection.this.receiveMessage(message);
        }

        @Override
		public void disconnect(int causeId,String causeStr)
        {
        }

        @Override
		public long getConnectionId()
        {
            return this.message.getTransactionId();
        }

        @Override
		public long getMaxDocSize()
        {
            return 0;
        }

        @Override
		public long getMaxImageSize()
        {
            return 0;
        }

        @Override
		public long getUserId()
        {
			// Takes the user id from the UserManager in the state repository, or 0 when none is
			// stored.
			UserManager um = (UserManager)AppEnv.getStateRepository().get("UserManager");
			if (um != null)
			{
				return um.getUserId();
			}
			else
			{
				return 0;
			}
        }

        @Override
		public void postMessage(AcpMessage message)
        {
            AcpClientConnection.this.receiveMessage(message);
        }
    }
    
    @Override
	protected void finalize() throws Throwable
	{
    	this._deallocate();
		super.finalize();
	}

	public AcpResponseMessage connect() throws ValsaTraException
    {
        try
        {
            AcpMessage message  = new AcpLogonReq();
            synchronized (this)
            {
                // The logon always uses id 1, which restarts the sequence for later messages.
                this.transactionId = 1;
                message.setTransactionId(1);
            }
            return this.localSend(message);
        }
        catch (Throwable ex)
        {
            throw ValsaTraException.createException(ex);
        }
    }
    
    public void disconnect()
    {
    }
    
    public AcpResponseMessage send(AcpMessage message)
    {
        try
        {
            synchronized (this)
            {
               message.setTransactionId(this.transactionId+=1);
            }
            return this.localSend(message);
        }
        catch (Throwable ex)
        {
            // Unlike connect and post, failures become an error response instead of an exception.
            return new AcpResponseMessage(ValsaTraException.createException(ex),0);
        }
    }
    
    public void post(AcpMessage message)throws ValsaTraException
    {
        try
        {
            synchronized (this)
            {
               message.setTransactionId(this.transactionId+=1);
            }
            // No listener is registered here, so a response to a posted message reaches the
            // receiver with no waiter and is only logged.
            this.invokeServiceHandler(message);
        }
        catch (Throwable ex)
        {
            throw ValsaTraException.createException(ex);
        }
    }
    
    private AcpResponseMessage localSend(AcpMessage message) throws Throwable
    {
        CountingSemaphore semaphore = new CountingSemaphore("ClientConnection:localSend:" + message.getTransactionId());
        try
        {
            // The listener must exist before the handler runs, because the handler can queue its
            // reply at once; a reply the receiver finds with no listener is dropped with a
            // warning.
            synchronized (responseListener)
            {
                responseListener.put(message.getTransactionId(),semaphore);
            }
            invokeServiceHandler(message);
            semaphore.wait_();
            synchronized (responseListener)
            {
                responseListener.remove(message.getTransactionId());
                AcpResponseMessage response = responseMessage.remove(message.getTransactionId());
                // A signal with no stored reply ends in error 40002 rather than a null result.
                if (response == null)
                {
                    throw new ValsaTraException(40002);
                }
                return response;
            }
        }
        catch (Throwable ex)
        {
            // On any failure both maps are cleared for this id so no stale entry is left, then the
            // original exception is rethrown.
            try
            {
                synchronized (responseListener)
                {
                    responseListener.remove(message.getTransactionId());
                    responseMessage.remove(message.getTransactionId());
                }
            }
            catch (Throwable e)
            {
            }
            throw ex;
        }
    }
    
    private void invokeServiceHandler(AcpMessage aMessage)
    {
        try
        {
            try
            {
                AcpServiceHandler server = ServiceUtility.createServiceHandler(aMessage.getServiceClass());
                AcpServiceParameter param = new PaperServiceParameter(aMessage);
                server.executeRequest(param);
            }
            catch (ValsaTraException ex)
            {
                receiveMessage(new AcpResponseMessage(ex,aMessage.getTransactionId()));
            }
            catch (Throwable exception)
            {
                receiveMessage(new AcpResponseMessage(ValsaTraException.createException(exception),aMessage.getTransactionId()));
            }
        }
        catch (Throwable ex)
        {
            Logging.logWarning(ex);
        }
    }
    
	@Override
	public void run()
	{
		try
		{
			this.receiver();
		}
		catch (Throwable exception)
		{
			// A failure ends the receiver loop and is reported as a status event.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
		}
	}
    
    private void receiver() throws Throwable
	{
		AcpMessage message = null;
    	while (!deallocated)
		{
    		this.receiverSemaphore.wait_();
			if (deallocated)
			{
				break;
			}
			synchronized (receiverQueue)
			{
				// An empty queue, as after the wake-up from _deallocate, just goes back to
				// waiting.
				if (receiverQueue.size() == 0)
				{
					continue;
				}
				// Messages are handled in the order they were queued.
				message = receiverQueue.remove(0);
			}
        	if (message instanceof AcpNotificationMessage)
            {
                AcpMessage msg = (AcpMessage)((AcpNotificationMessage)message).getObject();
                SwingUtilities.invokeLater(new AcpMessageNotifier(msg));
            }
            else if (message instanceof AcpResponseMessage)
            {
                CountingSemaphore semaphore = null;
                synchronized (this.responseListener)
                {
                    // The reply is stored under the same lock that localSend reads with, and only
                    // when someone is waiting for it.
                    semaphore = responseListener.get(message.getTransactionId());
                    if (semaphore != null)
                    {
                        responseMessage.put(message.getTransactionId(),(AcpResponseMessage)message);
                    }
                }
                if (semaphore != null)
                {
                    semaphore.signal();
                }
                else if (Logging.isLogLevelWarning())
                {
                    Logging.logWarning(" AcpClientConnection() no listener waiting for: " + message.getTransactionId());
                }
            }
		}
	}
    
    /**
     * Can be called from any thread; queueing is synchronized and each call adds one signal for
     * the receiver.
     */
    public void receiveMessage(AcpMessage message)
    {
        synchronized (receiverQueue)
        {
        	receiverQueue.add(message);
        }
        receiverSemaphore.signal();
    }
}
