/*
 * Info-bus event carrying a Throwable for status reporting, stored at construction and exposed
 * unchanged through getException.
 */
package ch.valsatra.runtime.status;

import ch.valsatra.runtime.infobus.InfoBusEvent;

public class StatusMessageExceptionEvent implements InfoBusEvent {

    private Throwable exception;

    public StatusMessageExceptionEvent(Throwable aException) {
        exception = aException;
    }

    public Throwable getException() {
        return exception;
    }
}
