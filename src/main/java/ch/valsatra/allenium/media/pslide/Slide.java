package ch.valsatra.allenium.media.pslide;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ListIterator;

/**
 * Root component that holds the child components. It starts at 1024 x 768 with adjust mode 2 and
 * both alignments 0.
 */
public class Slide extends PSlideComponent {

	private static final long serialVersionUID = 6069371463041474723L;

	/**
	 * The flag indicating that the SLIDE is visible only on request.
	 */
	private boolean visibleOnDemand;
	
	/**
	 * The flag indicating, how much a SLIDE is adjusted. Possible 
	 * values are: MODE_STRETCH, MODE_FITOUT and 
	 * MODE_ORIGINAL.
	 */
	private int adjust;
	
	/**
	 * The flag indicating the horizontal alignment of the SLIDE
	 * within it's bounds. MODE_LEFT, MODE_CENTER or MODE_RIGHT
	 */
	private int horizontalAlignment;

	/**
	 * The flag indicating the vertical alignment of the SLIDE
	 * within it's bounds. MODE_TOP, MODE_CENTER or MODE_BOTTOM
	 */
	private int verticalAlignment;

	/**
	 * Creates am empty SLIDE for the "normal" monitor. The appropriate bounds
	 * for the SLIDE is applied.
	 */
	public Slide() {
		// The superclass must be set up before the default bounds below are applied.
		super();

		// default dimension for all SLIDEs
		setBounds(new Rectangle(0, 0, 1024, 768));

		// default mode for how much pictures on our SLIDE is adjusted
		adjust 				= 2;
		horizontalAlignment = 0;
		verticalAlignment	= 0;
	}

	public void _deallocate() {
		super._deallocate();
	}

	/**
	 * Releases resources through _deallocate before the superclass finalizer runs. Any Throwable
	 * from the superclass finalizer is swallowed.
	 */
	protected void finalize() {
		_deallocate();

		try {
			super.finalize();
		} 
		catch (Throwable ex) {
		}
	}

	/**
	 * Moves the given SLIDE in the children list of the parent. Warning: the SLIDE is moved one step
	 * upwards or downwards.
	 * 
	 * @param aParent the parent SLIDE
	 * @param c the moved SLIDE
	 * @param up a boolean value. If TRUE, the SLIDE is moved upwards, otherwise downwards.
	 */
	public void shiftComponent(PNode aParent, SlideInterface c, boolean up) {
		int 	index = 0;
		// c must be a PNode, or this cast throws ClassCastException.
		PNode 	selected = (PNode)c;
		
		index = aParent.indexOfChild(selected);
		
		// Up moves one step toward the end of the child list, in front of the next sibling. With 3
		// children, up on index 2 does nothing and up on index 0 puts it in front of index 1. A
		// child not found gives -1, and neither branch moves it.
		if (up == true) {
			if ((index >= 0) && (index < (aParent.getChildrenCount()-1))) {
				selected.moveInFrontOf(aParent.getChild(index+1));
			}			
		}
		else {
			if (index > 0) {
				selected.moveInBackOf(aParent.getChild(index-1));
			}
		}
	}
	/**
	 * Determines the index of the given component within this SLIDE.
	 * 
	 * @param c a child SLIDE
	 * @return zero-based index of the component within this SLIDE, or -1 if it is this SLIDE itself.
	 */
	public int getComponentIndex(SlideInterface c) {
		// The slide itself gives -1. Any other c must be a PNode for the cast.
		if (c == this) {
			return -1;			
		}
 
		return indexOfChild((PNode)c);		
	}

	/**
	 * Paints the background of the SLIDE as a filled rectangle with the
	 * size of it's bounds, but only if <code>model.isPaintingEnabled()</code>
	 * returns true.
	 */
	protected void paint(PPaintContext paintContext){
		// Without a model, or while painting is disabled, nothing is drawn. A background of type 0
		// also skips the fill.
		if(model == null || !model.isPaintingEnabled())
			return;

		// paint the background
		if(	background != null){
			if(background.getType() != 0){
				Graphics2D g = paintContext.getGraphics();
				g.setPaint(background.getPaint(getBoundsReference()));
				// Translates to x, y, fills from 0, 0 and translates back. This restores the
				// transform for the rest of the paint pass.
				g.translate(getX(), getY());
				
				Rectangle2D r = new Rectangle2D.Double(0,0,getWidth(), getHeight());
				g.fill(r);
				g.translate(-getX(), -getY());				
			}		
		}
	}
	
	@Override
	public String getComponentName() {
		return "COMP_SLIDE";
	}
	
	public String getDefaultModelName(){
		return "MODEL_SLIDE";
	}

	public boolean isVisibleOnDemand() {
		return visibleOnDemand;
	}

	public void setVisibleOnDemand(boolean flag) {
		visibleOnDemand = flag;
	}
	
	/** 
	 * Sets the adjust mode for the SLIDE. This mode is use 
	 * to adjust it's contained components.
	 * 
	 * @param aAdjust the new adjust mode, e.g., MODE_ORIGINAL, MODE_FITOUT
	 * or MODE_STRETCH.
	 */
	public void setAdjust(int aAdjust) {
		adjust = aAdjust;
	}

	public int getAdjust() {
		return adjust;
	}
	
	/**
	 * Sets the horizontal alignment for the SLIDE. This 
	 * alignment is used for it's children as well.
	 * 
	 * @param aAlignment the new alignment, e.g., MODE_LEFT, 
	 * MODE_CENTER, MODE_RIGHT 
	 */
	public void setHorizontalAlignment(int aAlignment) {
		horizontalAlignment = aAlignment;
	}
	
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}
	
	/**
	 * Sets the vertical alignment for the SLIDE. This 
	 * alignment is used for it's children as well.
	 * 
	 * @param aAlignment the new alignment, e.g., MODE_TOP, 
	 * MODE_CENTER, MODE_BOTTOM 
	 */
	public void setVerticalAlignment(int aAlignment) {
		verticalAlignment = aAlignment;
	}
	
	public int getVerticalAlignment() {
		return verticalAlignment;
	}
	
	/**
	 * True as soon as one direct SlideInterface child reports interactive, which checks nested
	 * children through their own isInteractive. A Throwable during the scan is logged and the
	 * result is false.
	 */
	public boolean isInteractive() {
		boolean 		flag = false;
		
		try {
			ListIterator 	iter = this.getChildrenIterator();
			PNode	c = null;
			
			while (iter.hasNext()) {
				c = (PNode)iter.next();
				if (c instanceof SlideInterface) {
					if (((SlideInterface)c).isInteractive() == true) {
						flag = true;
						break;
					}
				}
			}
		}
		catch(Throwable ex) {
			Logging.logWarning(ex);
		}
		
		return flag;				
	}
}
