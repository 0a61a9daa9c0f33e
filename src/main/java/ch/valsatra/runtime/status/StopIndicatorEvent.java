package ch.valsatra.runtime.status;

import ch.valsatra.runtime.infobus.InfoBusEvent;

/**
 * Tells the system to stop the given procedure
 */
public class StopIndicatorEvent implements InfoBusEvent {

}
