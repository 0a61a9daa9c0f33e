package ch.valsatra.allenium.client.gui.brushed.frame;

/**
 * Interface zwecks Event-Delegation und Status der herumliegenden Frame 
 *
 */
public interface DecoratorFrameInterface {
	
	/** 
	 * Close-Event 
	 */
	public void decoratorEventClose();
	
	/**
	 * Minimiere-Event
	 */
	public void decoratorEventMinimize();
	
	/**
	 * Maximiere/Restore Event
	 */
	public void decoratorEventMaximize();
	
	/**
	 * Information of the Frame an sich
	 */
	public boolean isMaximized();
}
