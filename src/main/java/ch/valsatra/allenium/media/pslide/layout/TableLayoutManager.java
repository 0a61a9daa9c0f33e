package ch.valsatra.allenium.media.pslide.layout;

import edu.umd.cs.piccolo.PNode;

import javax.swing.SwingConstants;

/**
 * Table layout manager
 */
public class TableLayoutManager implements SlideLayoutInterface
{

	private static final long serialVersionUID = 1754612142280176770L;

	//
	// table layout manager
	//

	private  int rowAlignment;


	/*-----------------------------------------------------------------
	 *
	 *  public and protected methods
	 *
	 *----------------------------------------------------------------*/

	/**
	 * Constructor
	 */
	public TableLayoutManager()
	{
		rowAlignment = SwingConstants.TOP;
	}


	@Override
	public String  getLayoutName()
	{
		return  "LAYOUT_MANAGER_TABLE";
	}


	/**
	 * Get row alignment if text in the table is smaller then the table height
	 * @return row alignment as SwingConstants
	 */
	public int  getRowAlignment()
	{
		return  rowAlignment;
	}


	/**
	 * Set row alignment if text in the table is smaller then the table height
	 */
	public void  setRowAlignment(int aAlignment)
	{
		rowAlignment = aAlignment;
	}


	/**
	 * Stacks children as rows from the node's top. Each row is stretched to the node's width and
	 * keeps its own height.
	 */
	@Override
	public void  layoutNode(PNode aNode)
	{
		int  count = aNode.getChildrenCount();

		if  (count > 0)
		{
			double  x      = aNode.getX();
			double  y      = aNode.getY();
			double  width  = aNode.getWidth();
			double  height = aNode.getHeight();

			// TOP and any unrecognised value take the default branch, so rows start at the node's
			// top.
			switch  (rowAlignment)
			{
			case  SwingConstants.CENTER:
			{
				double  total = totalRowHeight(aNode);

				// The offset applies only when the rows fit. Otherwise rows start at the top and
				// overflow below.
				if  (total < height)
				{
					// Spare height is split evenly. Height 100 with rows totalling 60 moves the
					// first row down by 20.
					y = y + (height - total) / 2.0;
				}
			}
			break;

			case  SwingConstants.BOTTOM:
			{
				double  total = totalRowHeight(aNode);

				if  (total < height)
				{
					// Height 100 with rows totalling 60 starts the first row 40 down, so the last
					// row ends at the bottom.
					y = y + (height - total);
				}
			}
			break;

			default:
				break;
			}

			for  (int x0 = 0; x0 < count; x0++)
			{
				// A failing child is skipped and does not advance y, so the next child takes its
				// place.
				try
				{
					PNode  child   = aNode.getChild(x0);
					double cheight = child.getHeight();

					child.setBounds(x, y, width, cheight);
					y = y + cheight;
				}
				catch (Throwable e)
				{
					 // ignored
				}
			}
		}
	}


	//
	// private methods
	//

	/**
	 * Get the total height of the rows
	 * @return total row height
	 */
	private double totalRowHeight(PNode aNode)
	{
		int    count = aNode.getChildrenCount();
		double total = 0.0;

		for  (int x0 = 0; x0 < count; x0++)
		{
			total = total + aNode.getChild(x0).getHeight();
		}

		return  total;
	}

}
