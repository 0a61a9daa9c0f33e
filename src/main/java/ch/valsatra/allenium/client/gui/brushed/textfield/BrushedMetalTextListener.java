/*
 * Callbacks the brushed-metal text components invoke, each passing the component itself.
 */
package ch.valsatra.allenium.client.gui.brushed.textfield;

public interface BrushedMetalTextListener
{
	public void accepted(Object aObject);
	public void focusLost(Object aObject);
	public void focusGained(Object aObject);	
	public void contentChanged(Object aObject);
}
