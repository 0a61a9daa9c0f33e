package ch.valsatra.runtime.infobus;

/**
 * Listener interface for events sent over the infobus
 */
public interface InfoBusListener { 

    /**
     * Exceptions thrown here are caught and logged, and delivery to the others continues.
     */
    void processInfoBusEvent(InfoBusEvent aEvent);
}
