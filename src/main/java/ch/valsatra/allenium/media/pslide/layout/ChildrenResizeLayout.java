package ch.valsatra.allenium.media.pslide.layout;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Layout manager resizing child to size of this node
 */
public class ChildrenResizeLayout implements SlideLayoutInterface, Serializable
{

	private static final long serialVersionUID = -4389893127270687827L;

	/*-----------------------------------------------------------------
	 *
	 *  public and protected methods
	 *
	 *----------------------------------------------------------------*/

	@Override
	@SuppressWarnings("unchecked") // Our children are of type PNode
	public void layoutNode(PNode aNode)
	{
		PBounds   bounds = aNode.getBoundsReference();
		Iterator  iter   = aNode.getChildrenIterator();

		while  (iter.hasNext())
		{
			PNode child = (PNode) iter.next();
			child.setBounds(bounds);
		}
	}


	@Override
	public String  getLayoutName()
	{
		return  "LAYOUT_MANAGER_CHILDREN_RESIZE";
	}

}
