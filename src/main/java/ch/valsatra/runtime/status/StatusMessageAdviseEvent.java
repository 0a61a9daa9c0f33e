/*
 * Info-bus event carrying an advisory status text, which is set once in the constructor and
 * returned unchanged by getText.
 */
package ch.valsatra.runtime.status;

import ch.valsatra.runtime.infobus.InfoBusEvent;

public class StatusMessageAdviseEvent implements InfoBusEvent {

    private String text;

    public StatusMessageAdviseEvent(String aText) {

        text = aText;
    }
    
    public String getText() {
        return text;
    }
}
