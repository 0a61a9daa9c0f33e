/*
 * Contract for an object holding a managed date, which can be set to a given value or to today.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model;

import ch.valsatra.util.ValsaTraDateInterface;

/**
 * Managed date handler interface.
 * 
 */
public interface ManagedDateHandlerInterface {

	public void setManagedTime(ValsaTraDateInterface aTime);
	public void setManagedTimeToday();
	public ValsaTraDateInterface getManagedTime();
	
}
