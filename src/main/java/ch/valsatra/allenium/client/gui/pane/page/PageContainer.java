/*
 * A Piccolo node that stacks page nodes vertically, paints a shadow behind and an outline around
 * each, and serves them to the printing API with one child per printed page. Layout places
 * children top to bottom with a fixed gap; the preferred page size comes from the first child
 * only, which the enclosing panel uses for centering and zoom. Deallocation cascades to any child
 * that supports it before the children are detached.
 */
package ch.valsatra.allenium.client.gui.pane.page;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.List;

public class PageContainer
	extends PNode
	implements Deallocate, Pageable
{
	private static final long serialVersionUID = -654251360959691938L;
	private transient boolean deallocated;
	/**
	 * When false, no shadows or outlines are drawn, and the panel places the scaled container at
	 * the origin in fit-to-page mode instead of centering it.
	 */
	private boolean centered = true;

	/**
	 * The flag makes repeated calls, including the one from finalize, do nothing after the first.
	 */
	public void _deallocate()
	{
		if (deallocated == false)
		{
			deallocated = true;
			removeAllChildren();
		}
	}
	
	protected void finalize()
	{
		_deallocate();

		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
		}
	}
	
	public boolean isCentered()
	{
		return centered;
	}
	
	public void setCentered(final boolean aFlag)
	{
		centered = aFlag;
	}

	/**
	 * Uses only the first child and adds the shadow, e.g. an A4 child of width 596 gives 601; with
	 * no children it returns 0, which makes the panel skip positioning.
	 */
	public double getPreferredPageWidth()
	{
		if (getChildrenCount() > 0)
			return getChild(0).getWidth()+PageConstants.PAGE_SHADOW_SIZE;
		else
			return 0.0d;
	}

	public double getPreferredPageHeight()
	{
		if (getChildrenCount() > 0)
			return getChild(0).getHeight()+PageConstants.PAGE_SHADOW_SIZE;
		else
			return 0.0d;
	}

	/**
	 * Uses the full bounds of all stacked pages, so a square counts as portrait, and two landscape
	 * A4 pages stacked (596 + 30 + 596 = 1222 high, 842 wide) also read as portrait.
	 */
	public boolean isPortrait()
	{
		PBounds b = getFullBoundsReference();
		
		if (b.getWidth() <= b.getHeight())
			return true;
		else
			return false;
	}

	public PBounds getBounds()
	{
		return getFullBounds();
	}

	/**
	 * Each child goes to x 0 and y grows by its height plus the gap, e.g. three 842-high pages get
	 * offsets 0, 872 and 1744.
	 */
	public void layoutChildren()
	{
		Iterator i;
		PNode each;
		double y = 0.0d;

		for (i=getChildrenIterator(); i.hasNext();)
		{
			each = (PNode) i.next();

			each.setOffset(0.0d, y);
			y += each.getHeight()+PageConstants.PAGE_GAP;
		}
	}

	/**
	 * Shadows are filled before the children are painted so the pages cover all but the offset
	 * strip. Each rectangle is in the child's local coordinates, so the graphics is translated by
	 * the child's offset and translated back afterwards.
	 */
	public void paint(PPaintContext paintContext)
	{
		if (getChildrenCount() > 0 && centered)
		{
			final Graphics2D g2d = paintContext.getGraphics();
			Iterator i;
			PNode each;
			PBounds b;
			Rectangle2D.Double r;
			Point2D offset;
			double shadow = PageConstants.PAGE_SHADOW_SIZE;

			g2d.setColor(PageConstants.PAGE_SHADOW_COLOR);

			for (i=getChildrenIterator(); i.hasNext();)
			{
				each = (PNode) i.next();
				b = each.getBoundsReference();
				r = new Rectangle2D.Double(b.getX()+shadow, b.getY()+shadow, b.getWidth(), b.getHeight());
				offset = each.getOffset();
				g2d.translate(offset.getX(), offset.getY());
				g2d.fill(r);
				g2d.translate(-offset.getX(), -offset.getY());
			}
		}

		super.paint(paintContext);
	}

	/**
	 * Runs after the children have painted, so the 1-pixel black outline sits on top of the page
	 * content.
	 */
	protected void paintAfterChildren(PPaintContext paintContext)
	{
		if (getChildrenCount() > 0 && centered)
		{
			final Graphics2D g2d = paintContext.getGraphics();
			Iterator i;
			PNode each;
			PBounds b;
			Point2D offset;

			g2d.setColor(Color.black);
			g2d.setStroke(new BasicStroke(1));

			for (i=getChildrenIterator(); i.hasNext();)
			{
				each = (PNode) i.next();
				b = each.getBoundsReference();
				offset = each.getOffset();
				g2d.translate(offset.getX(), offset.getY());
				g2d.draw(b);
				g2d.translate(-offset.getX(), -offset.getY());
			}
		}

		super.paintAfterChildren(paintContext);
	}

	/**
	 * A failure while printing a child is logged and reported as no such page rather than thrown
	 * to the print job.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
		try
		{
			if (pageIndex >= getChildrenCount())
				return Printable.NO_SUCH_PAGE;

			// Each child is printed as a page of its own
			PNode pane = getChild(pageIndex);
			// The child is asked for its page 0 because it prints as a single page.
			pane.print(g, pageFormat, 0);
			return Printable.PAGE_EXISTS;
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
			return NO_SUCH_PAGE;
		}
	}
	
	/**
	 * Children are copied into an array first, so deallocating them cannot disturb iteration over
	 * the live child list.
	 */
	public void removeAllChildren()
	{
		List list = getChildrenReference();
		Object [] array = new Object [list.size()];
		array = list.toArray( array );

		for (int i = 0; i < array.length; i++)
		{
			// Trigger deallocation
			if (array[i] instanceof Deallocate)
			{
				((Deallocate) array[i])._deallocate();
			}
		}
		super.removeAllChildren();
	}

	public int getNumberOfPages()
	{
		return getChildrenCount();
	}

	/**
	 * If either side of the page exceeds the A4 height of 842, A3 paper is chosen; otherwise A4 is
	 * used, and larger pages still get A3. The imageable area covers the whole sheet with no
	 * margins, and orientation follows the page's aspect, with a square page printing as portrait;
	 * e.g. a 1191-wide, 842-high page gets A3 in landscape.
	 */
	public PageFormat getPageFormat(int pageIndex)
	throws IndexOutOfBoundsException
	{
		Paper printPaper = new Paper();
		PNode page = getChild(pageIndex);

		if (page.getWidth() > PageConstants.PAGE_A4_HEIGHT || page.getHeight() > PageConstants.PAGE_A4_HEIGHT)
		{
			printPaper.setSize(PageConstants.PAGE_A3_WIDTH, PageConstants.PAGE_A3_HEIGHT);
			printPaper.setImageableArea(0, 0, PageConstants.PAGE_A3_WIDTH, PageConstants.PAGE_A3_HEIGHT);
		}
		else
		{
			printPaper.setSize(PageConstants.PAGE_A4_WIDTH, PageConstants.PAGE_A4_HEIGHT);
			printPaper.setImageableArea(0, 0, PageConstants.PAGE_A4_WIDTH, PageConstants.PAGE_A4_HEIGHT);
		}

		PageFormat pform = new PageFormat();
		pform.setPaper(printPaper);

		if (page.getWidth() <= page.getHeight())
			pform.setOrientation(PageFormat.PORTRAIT);
		else
			pform.setOrientation(PageFormat.LANDSCAPE);

		return pform;
	}

	/**
	 * The child node itself serves as the printable for its page.
	 */
	public Printable getPrintable(int pageIndex)
	throws IndexOutOfBoundsException
	{
		return getChild(pageIndex);
	}
}
