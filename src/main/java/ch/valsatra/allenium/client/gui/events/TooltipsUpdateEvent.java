package ch.valsatra.allenium.client.gui.events;

import ch.valsatra.runtime.infobus.InfoBusEvent;

/**
 * Info bus event telling the components whether to show their tooltips.
 */
public class TooltipsUpdateEvent implements InfoBusEvent {

    private boolean enabled;

    public TooltipsUpdateEvent(boolean aEnabled) {
        enabled = aEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
