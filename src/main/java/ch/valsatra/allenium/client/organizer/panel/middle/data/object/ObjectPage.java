/*
 * A Piccolo page node that shows one Slide as a child on a paper-coloured background. The page
 * takes its bounds either from a preferred size, in which case the slide is scaled to fill it, or
 * from the slide's own size. After each bounds change it asks the PagePanel stored in the
 * application state repository to update its fit-to-page size. With clip enforcement on, which is
 * the default, painting is clipped to the page and the full bounds report only the page's own
 * rectangle. In the archive module, paint also draws a grey striped raster over the page.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.object;

import ch.valsatra.allenium.client.gui.pane.page.PageConstants;
import ch.valsatra.allenium.client.gui.pane.page.PageInterface;
import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PAffineTransform;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ObjectPage extends PNode implements PageInterface, Deallocate
{
	private static final long serialVersionUID=3731884122496848972L;

    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // instance variables
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    transient private boolean deallocated;

    /**
     * Set through setModel and kept here only so it can be released on deallocation.
     */
    private PageModelInterface model;
	private boolean enforceClip=true;

	private Slide currentSlide;
	
	/**
	 * A value of zero means no preferred size is set. Both values must be nonzero for the slide to
	 * be scaled.
	 */
	private double preferredWidth;
	private double preferredHeight;
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // constructor
    //
    /////////////////////////////////////////////////////////////////////////////////////////
	
	public ObjectPage()
	{
		setPaint(PageConstants.PAGE_PAPER_BACKGROUND);
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // de-allocate
    //
    /////////////////////////////////////////////////////////////////////////////////////////

	public void _deallocate()
	{
		// The flag makes deallocation run only once. Later calls, including the one from finalize,
		// do nothing.
		if (!deallocated)
		{
			deallocated=true;

			if (model!=null)
			{
				// The model is deallocated only if it implements Deallocate, but the reference is
				// dropped either way.
				if (model instanceof Deallocate)
				{
                    ((Deallocate)model)._deallocate();
                }
				model=null;
			}
			if (currentSlide!=null)
			{
				currentSlide._deallocate();
			}
			this.currentSlide=null;
		}
	}

	
	/**
	 * Releases resources as a fallback when the node is garbage-collected. Any Throwable from the
	 * superclass finalize is ignored.
	 */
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
	
	
	/**
	 * Sets the bounds at once but does not rescale a slide that is already shown. Scaling happens
	 * on the next setSlide or updateSlideDimension.
	 */
	public void setPreferredSize(double aWidth, double aHeight)
	{
		this.preferredWidth=aWidth;
		this.preferredHeight=aHeight;
		setBounds(0,0,preferredWidth,preferredHeight);
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // page interface 
    //
    /////////////////////////////////////////////////////////////////////////////////////////

	public void setNodeInfo(String aTitle, String aComment)
	{
	}

	public void setNodeData(String aData)
	{
	}
	
	public void setPageNumber(int aNumber)
	{
	}
	
    public void setModel(PageModelInterface aModel)
    {
		this.model=aModel;
    }
    
	public void enforceClipBounds(boolean aValue)
	{
		this.enforceClip=aValue;
	}
	
	/**
	 * aType is not used here. The previous slide is removed as a child but not deallocated. aSlide
	 * must not be null, because it is added as a child and its size may be read.
	 */
	public void setSlide(Slide aSlide, int aType)
	{
		if (currentSlide!=null)
		{
			removeChild(currentSlide);
		}
		currentSlide=aSlide;
		addChild(currentSlide);
		// If a preferred size is set, the slide is scaled to fill it. Otherwise the page takes on
		// the slide's own width and height.
		if (preferredWidth!=0 && preferredHeight!=0)
		{
			scaleSlide();
		}
		else
		{
			setBounds(0, 0, aSlide.getWidth(), aSlide.getHeight());
		}

		invalidateFullBounds();

		// The panel is looked up by name, and the update is skipped if no panel is stored.
		PagePanel pagePanel=(PagePanel)AppEnv.getStateRepository().get("PagePanel");
		if (pagePanel!=null)
		{
			pagePanel.updateFitToPageSize();
		}
		
		currentSlide.repaint();
	}

	/**
	 * aSlide is read only when no preferred size is set. The scaling path uses the current slide
	 * instead.
	 */
	public void updateSlideDimension(Slide aSlide)
	{
		if (preferredWidth!=0 && preferredHeight!=0)
		{
			scaleSlide();
		}
		else
		{
			setBounds(0, 0, aSlide.getWidth(), aSlide.getHeight());
		}
		
		invalidateFullBounds();

		PagePanel pagePanel=(PagePanel)AppEnv.getStateRepository().get("PagePanel");
		if (pagePanel!=null)
		{
			pagePanel.updateFitToPageSize();
		}
	}
	
	public Slide getSlide()
	{
		return currentSlide;
	}
	
	public void fullPaint(PPaintContext paintContext)
	{
		// The clip is the intersection of the page bounds and the current graphics clip. It is
		// pushed around the child painting and popped afterwards, so nothing draws outside the
		// page.
		if (enforceClip)
		{
			Rectangle2D myclip = new Rectangle2D.Double();
			Rectangle2D clip = paintContext.getGraphics().getClipBounds();
			Rectangle2D.intersect(this.getBoundsReference(), clip, myclip);
			paintContext.pushClip(myclip);
			super.fullPaint(paintContext);
			paintContext.popClip(myclip);
		}
		else
		{
			super.fullPaint(paintContext);
		}
	}	
	
	protected void paint(PPaintContext paintContext)
	{
		super.paint(paintContext);

		ModuleManager mm=(ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
        // The raster is drawn only when the module manager exists and reports the archive module
        // type.
        if (mm!=null && mm.getModuleType().equals("MODULE_ARCHIVE"))
        {
		    Graphics2D g2 = paintContext.getGraphics();
		    PBounds bounds = getBoundsReference();
		    int width  = (int)bounds.width;
		    int height = (int)bounds.height;
		    int x      = (int)bounds.x;
		    int y      = (int)bounds.y;
		    int w, h;
		    // Vertical stripes are 5 wide and start every 10. For example, width 23 gives stripes
		    // at 0 and 10, while 20 is skipped because 20+5 > 23, so a partial stripe at the edge
		    // is never drawn.
		    int rasterWidth=5;
		    int rasterDisplacement=2*rasterWidth;
		
		    g2.setColor(Color.lightGray);
		    for (w=0; w+rasterWidth<=width; w+=rasterDisplacement)
		    {
		        g2.fillRect(x+w,y,rasterWidth,height);
		    }
		    // Horizontal stripes are drawn in XOR mode against white, so they combine with the
		    // vertical stripes where they cross instead of covering them. setPaintMode then
		    // restores normal painting for later drawing.
		    g2.setXORMode(Color.white);
		    for (h=0; h+rasterWidth<=height; h+=rasterDisplacement)
		    {
		        g2.fillRect(x,y+h,width,rasterWidth);
		    }
		    g2.setPaintMode();
        }
	}

	/**
	 * Returns this.getBounds if enforceClip==true
	 */
	public PBounds getFullBounds()
	{
		// With clipping on, parts of a scaled slide that lie outside the page are left out of the
		// full bounds, which matches what fullPaint draws.
		if (enforceClip)
		{
			return getBounds();
		}
		else
		{
			return super.getFullBounds();
		}
	}
	
	/**
	 * Returns this.getBoundsReference if enforceClip==true
	 */
	public PBounds getFullBoundsReference()
	{
		if (enforceClip)
		{
			return getBoundsReference();
		}
		else
		{
			return super.getFullBoundsReference();
		}
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // instance methods
    //
    /////////////////////////////////////////////////////////////////////////////////////////

	private void scaleSlide()
	{
		// Without a slide or a complete preferred size there is nothing to scale to.
		if (currentSlide==null || preferredWidth==0 || preferredHeight==0)
		{
			return;
		}
		double swidth=currentSlide.getWidth();
		double sheight=currentSlide.getHeight();
		double zoomX=1.0;
		double zoomY=1.0;

		// Each axis is scaled on its own, so the aspect ratio is not kept. For example, preferred
		// 596x842 with slide 1192x1684 gives 0.5 and 0.5, but a 1000x1000 slide gives 0.596 and
		// 0.842.
		zoomX=preferredWidth/swidth;
		zoomY=preferredHeight/sheight;

		// The transform is touched only when a factor differs from 1. The scale replaces the
		// scaling of the slide's current transform; its translation is kept.
		if ((!SystemUtility.equalFloat(zoomX,1.0)) || 
			(!SystemUtility.equalFloat(zoomY,1.0)))
		{
            // Passing true creates the transform if the slide has none yet, so the reference is
            // never null.
            PAffineTransform transform = currentSlide.getTransformReference(true);
            transform.setTransform(zoomX, 0, 0, zoomY, transform.getTranslateX(), transform.getTranslateY());
		}				
	}
}
