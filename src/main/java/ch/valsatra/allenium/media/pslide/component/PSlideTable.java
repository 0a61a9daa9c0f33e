/*
 * Draws a slide component holding a table whose children are placed by a TableLayoutManager
 * installed at construction. Its own paint fills the bounds with the background paint. Children
 * are drawn through an optional scale transform set by setZoom. Both steps are skipped while the
 * model reports painting disabled, and fullPaint clips all drawing to the component bounds. In
 * studio mode, hit-testing is narrowed to the bottom edge. setVariableValue stores a non-empty
 * value as slot 0 of the table type's discriminator value list.
 */
package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.layout.TableLayoutManager;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypeAdapter;
import ch.valsatra.allenium.media.pslide.util.DiscriminatorValue;

import edu.umd.cs.piccolo.util.PAffineTransform;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolo.util.PPickPath;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.ObjectStreamException;

public class PSlideTable extends PSlideComponent
{
	
	private static final long serialVersionUID = 2767235610340313405L;
	
    private long variableId;
	private int checkVisibleOnDemand;
	private int visibleOnDocumentSize;
    private boolean hiddenOnDocument;
    private String hiddenOnDocumentRule;
	/**
	 * Scale factors applied only to children. When both are 1.0, paintChildren pushes no
	 * transform.
	 */
	private transient double zoomX = 1.0;
	private transient double zoomY = 1.0;

	public PSlideTable()
	{
		super();
		this.checkVisibleOnDemand = 1;
		this.setLayout(new TableLayoutManager());
	}
	
	// Transient zoom fields are not restored by deserialization
	protected Object readResolve() throws ObjectStreamException
	{
		this.zoomX = 1;
		this.zoomY = 1;
		return this;
	}

	@Override
	public boolean isInteractive()
	{
		return true;
	}
	
	// In studio mode only the bottom edge of the table is pickable
	@Override
	protected boolean pick(PPickPath pickPath)
	{
		if (manager != null && manager.isStudioMode())
		{
			// Vertical distance from the top of the pick rectangle to the table's bottom edge.
			// With a bottom at 300, picks from y 298 to 302 hit.
			final double delta = 
				Math.abs(pickPath.getPickBounds().y - (this.getY() + this.getHeight()));
			
			if (delta <= 2)
				return true;
			
			return false;
		}
		else
			return super.pick(pickPath);
	}
	
	@Override
	public void fullPaint(PPaintContext paintContext)
	{
		final Rectangle2D clip = this.getBounds();
		// The clip is pushed before painting, so children laid out beyond the bounds are cut off.
		// It is popped with the same rectangle afterwards.
		paintContext.pushClip(clip);
		super.fullPaint(paintContext);
		paintContext.popClip(clip);
	}
	
	@Override
	protected void paint(final PPaintContext aPaintContext)
	{
		if (this.model != null && !this.model.isPaintingEnabled())
			return;
		
		if (this.background != null && this.background.getType() != 0) 
		{
			final Graphics2D g = aPaintContext.getGraphics();
			g.setPaint(this.background.getPaint(this.getBoundsReference()));
			g.fill(this.getBoundsReference());
		}
	}
	
	@Override
	protected void paintChildren(final PPaintContext paintContext)
	{
		if (this.model != null && !this.model.isPaintingEnabled())
			return;
		
		PAffineTransform scaleToFit = null;
		
		if (this.zoomX != 1.0 || this.zoomY != 1.0) 
		{
			scaleToFit = new PAffineTransform();
			// The offset keeps the table's own origin fixed under scaling, because a point x maps
			// to offset + x * zoom. With getX() 100 and zoomX 0.5, the offset is 50, and 50 + 100
			// * 0.5 returns 100.
			final double fitToBoundsOffsetX = 
				this.getX() * (1 - this.zoomX);
			final double fitToBoundsOffsetY = 
				this.getY() * (1 - this.zoomY);
			scaleToFit.translate(fitToBoundsOffsetX, fitToBoundsOffsetY);
			scaleToFit.scale(this.zoomX, this.zoomY);
			paintContext.pushTransform(scaleToFit);
		}
		
		super.paintChildren(paintContext);
		
		// The transform is popped only when it was pushed, which keeps the context's transform
		// stack balanced.
		if (scaleToFit != null)
			paintContext.popTransform(scaleToFit);
	}
	
	public void setZoom(double aZoomX, double aZoomY)
	{
		this.zoomX = aZoomX;
		this.zoomY = aZoomY;
	}
    
    public long getVariableId()
    {
        return this.variableId;
    }
    
    public void setVariableId(long id)
    {
        this.variableId = id;
    }
	
	public int getCheckVisibleOnDemand()
	{
		return this.checkVisibleOnDemand;
	}
	
	public void setCheckVisibleOnDemand(int aValue)
	{
		this.checkVisibleOnDemand = aValue;
	}
	
	public int getVisibleOnDocumentSize()
	{
		return this.visibleOnDocumentSize;
	}
	
	public void setVisibleOnDocumentSize(int aValue)
	{
		this.visibleOnDocumentSize = aValue;
	}
	
    public boolean getHiddenOnDocument()
    {
        return this.hiddenOnDocument;
    }
    
    public void setHiddenOnDocument(boolean aFlag)
    {
        this.hiddenOnDocument = aFlag;
    }
    
    public String getHiddenOnDocumentRule()
    {
        return this.hiddenOnDocumentRule;
    }
	
	public void setHiddenOnDocumentRule(String aSize)
	{
        this.hiddenOnDocumentRule = aSize;
	}
    
    @Override
    public String getComponentName()
    {
        return "COMP_TABLE";
    }
    
    @Override
    public String getDefaultModelName()
    {
        return "MODEL_TABLE";
    }
    
    @Override
    public void setVariableValue(String aValue)
    {
        // The cast expects the model to be a ModelTable. An empty value leaves the discriminator
        // untouched.
        ModelTable m = (ModelTable) this.model;
        
        if (aValue.length() > 0)
        {
			ModelTableTypeAdapter mta = (ModelTableTypeAdapter) m.getTableType(); 
			DiscriminatorValue dv = mta.getDiscriminator();
	        // Replaces value list 0 with a single-element array holding the new value. The
	        // discriminator is then set back on the adapter.
	        dv.setValueList(0, new String[] { aValue });
	        mta.setDiscriminator(dv);
        }
    }
}
