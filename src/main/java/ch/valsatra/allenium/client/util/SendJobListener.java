package ch.valsatra.allenium.client.util;

import ch.valsatra.runtime.ValsaTraException;

/**
 * A listener interface for a {@link ch.valsatra.runtime.threadpool.ThreadPoolJob}
 * that asynchronously sends data back to the server and returns the result to this listener.
 */
public interface SendJobListener {

    /**
     * Called after successful asynchronous completion of the send (and
     * receive of the response).
     * 
     * @param aResult the result of the operation
     * @param aData optional binary data received by the operation
     */
    public void operationSendSuccess(Object aResult, byte[] aData);
    
    /**
     * Called after a failed asynchronous completion of the send (or
     * receipt of the response).
     * 
     * @param aParameter the operation parameter. 
     * @param aException the exception to be reported.
     */
    public void operationSendFailed(Object aParameter, ValsaTraException aException);


}
