package ch.valsatra.allenium.media.pslide.layout;

import edu.umd.cs.piccolo.PNode;

import java.io.Serializable;

/**
 * Layout manager interface
 */
public interface SlideLayoutInterface extends Serializable
{

	/**
	 * Get layout manager name
	 * @return layout manager name
	 */
	public String  getLayoutName();


	/**
	 * Layout a single node
	 * @param aNode node to layout
	 */
	public void  layoutNode(PNode aNode);


}
