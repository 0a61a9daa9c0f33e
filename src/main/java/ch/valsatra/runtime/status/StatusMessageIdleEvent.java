/*
 * Info-bus event carrying an idle status text, stored at construction and returned unchanged by
 * getText.
 */
package ch.valsatra.runtime.status;

import ch.valsatra.runtime.infobus.InfoBusEvent;

public class StatusMessageIdleEvent implements InfoBusEvent {
   
    private String text;
    
    public StatusMessageIdleEvent(String aText) {
        text = aText;
    }

    public String getText() {
        return text;
    }
}
