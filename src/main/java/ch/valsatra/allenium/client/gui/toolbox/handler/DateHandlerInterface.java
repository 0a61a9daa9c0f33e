package ch.valsatra.allenium.client.gui.toolbox.handler;

import ch.valsatra.util.ValsaTraDateInterface;

import java.util.Date;

/**
Definiert einen Handler fuer Datumsfelder.
*/
public interface DateHandlerInterface extends HandlerInterface {
 
	/**
	Wird aufgerufen um das SPinnerfeld auf den letzten Wert zu
	setzen, bzw. dann wenn Eintraege zurueckgesetzt werden.
	*/
	public void setSpinnerTime(ValsaTraDateInterface aValue);
	
	/**
	Wird bei neuem Datum aufgerufen.
	*/
	public void processDateChanged(Date newDate);
}
