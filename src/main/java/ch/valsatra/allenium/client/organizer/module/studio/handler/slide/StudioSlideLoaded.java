/*
 * Marker info bus event fired once a newly loaded studio slide is installed; it carries no data.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.slide;

import ch.valsatra.runtime.infobus.InfoBusEvent;

public class StudioSlideLoaded implements InfoBusEvent {
    public StudioSlideLoaded() {
    }
}
