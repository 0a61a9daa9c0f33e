package ch.valsatra.allenium.client.util;

import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

/**
 * This job sends an ACP message to the server.
 */
public class SendJob extends ThreadPoolJobAdapter {

    private SendJobListener listener;
    private AcpMessage message;
    /**
     * This is set by the background step, either to the server's answer or to a failure response.
     */
    private AcpResponseMessage response;
 
    /**
     * Instantiates a job for the given message.
     * 
     * @param aMessage the message to be sent to the server
     * @param aListener the listener to notify after completion
     */
    public SendJob(AcpMessage aMessage, SendJobListener aListener){
        listener = aListener;
        message = aMessage;
    }

    /* (non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInBackground()
     */
    @Override
    public void executeInBackground() {
        try{
            response = ClientEnv.getClientConnection().send(message);
        }
        catch(Throwable ex){
            response = new AcpResponseMessage(ValsaTraException.createException(ex), message.getTransactionId());
        }
    }

    /* (non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInEventThread()
     */
    @Override
    public void executeInEventThread() {
        // A cancelled job reports neither success nor failure.
        if (isCancelled()) return;
        if (listener == null){
            // without a listener only failures are reported
            if (!response.isSuccess()){
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(response.getCause()));
            }
        }
        else{
            if (response != null){
                if (response.isSuccess()){
                    // No binary data is passed on here, so the data argument is always null.
                    listener.operationSendSuccess(response.getObject(), null);
                }
                else{
                    listener.operationSendFailed(message, response.getCause());
                }
            }
            else{
                // A missing response is reported as error 1001.
                listener.operationSendFailed(message, new ValsaTraException(1001));
            }
        }
    }
    
    /*(non-Javadoc)
     * @see ch.valsatra.runtime.threadpool.ThreadPoolJob#getId()
     */
    @Override
    public String getId() {
        // The id depends on the object hash, so each job instance gets its own id.
        return "SendJob"+hashCode();
    }
    
}
