/*
 * Info-bus event carrying a license status text, stored at construction and returned unchanged by
 * getText.
 */
package ch.valsatra.runtime.status;

import ch.valsatra.runtime.infobus.InfoBusEvent;

public class StatusMessageLicenseEvent implements InfoBusEvent {
    
    private String text;
    
    public StatusMessageLicenseEvent(String aText) {
        text = aText;
    }

     public String getText() {
        return text;
    }
}
