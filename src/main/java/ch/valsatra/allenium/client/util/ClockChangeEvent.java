/*
 * Carries a changed clock over the info bus: the constructor stores the given clock, and the
 * getter returns that same reference, with no setter.
 */
package ch.valsatra.allenium.client.util;

import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.util.ValsaTraDateInterface;

/**
 * Info bus event that carries a changed clock.
 */
public class ClockChangeEvent implements InfoBusEvent {
   
    private ValsaTraDateInterface clock;

    public ClockChangeEvent(ValsaTraDateInterface aClock) {
        clock = aClock;
    }

    public ValsaTraDateInterface getClock() {
        return clock;
    }

}
