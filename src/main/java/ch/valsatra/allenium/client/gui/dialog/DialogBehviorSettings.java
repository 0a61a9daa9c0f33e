/*
 * Holds three dialog behavior flags: sticky and tooltips start true, and the component list text
 * view flag starts false. Changing tooltips also broadcasts a TooltipsUpdateEvent on the
 * application info bus so listeners can react, while the other setters only store the value.
 */
package ch.valsatra.allenium.client.gui.dialog;

import ch.valsatra.allenium.client.gui.events.TooltipsUpdateEvent;
import ch.valsatra.runtime.AppEnv;

public class DialogBehviorSettings
{
	private boolean	sticky					= true;
	private boolean	tooltips				= true;

	private boolean	componentListTextView;

	/**
	 * @uml.property  name="sticky"
	 */
	public boolean isSticky()
	{
		return sticky;
	}

	/**
	 * @uml.property  name="tooltips"
	 */
	public boolean isTooltips()
	{
		return tooltips;
	}

	/**
	 * @uml.property  name="sticky"
	 */
	public void setSticky(boolean aValue)
	{
		sticky = aValue;
	}

	/**
	 * @uml.property  name="componentListTextView"
	 */
	public void setComponentListTextView(boolean aValue)
	{
		componentListTextView = aValue;
	}

	/**
	 * @uml.property  name="componentListTextView"
	 */
	public boolean getComponentTextImageView()
	{
		// Reads the same field that setComponentListTextView writes.
		return componentListTextView;
	}

	/**
	 * @uml.property  name="tooltips"
	 */
	public void setTooltips(boolean aValue)
	{
		tooltips = aValue;
		// Fires on every call, even when the value is unchanged.
		AppEnv.infoBus.fireInfoBusEvent(new TooltipsUpdateEvent(aValue), null);
	}
}
