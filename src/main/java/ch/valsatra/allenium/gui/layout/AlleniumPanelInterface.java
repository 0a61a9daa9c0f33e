/*
 * Lifecycle contract for named panels: start, stop, suspend and resume calls.
 */
package ch.valsatra.allenium.gui.layout;

public interface AlleniumPanelInterface {

	public void setName(String name);
	
	public String getName();

	public void start();
		
	public void stop();

	public void resume();

	public void suspend();
}
