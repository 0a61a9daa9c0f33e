package ch.valsatra.allenium.client.gui.events;

import ch.valsatra.runtime.infobus.InfoBusEvent;

/**
 * Info bus event carrying a request to the application frame, such as 1 from the logout button,
 * stored as given.
 */
public class ApplicationFrameEvent implements InfoBusEvent {

    private int type;

    public ApplicationFrameEvent(int aType) {
        type = aType;
    }

    public int getType() {
        return type;
    }
}
