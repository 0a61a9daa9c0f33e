package ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette;

import ch.valsatra.allenium.client.gui.pane.page.PageConstants;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.piccolo.PTextEx;
import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Paints a slide inside a paper sign print frame. The slide is scaled to the
 * visible area of the frame; when decorated, the sign gets a name label and
 * cut marks.
 */
public class EtiquettePainter extends PNode {


	private static final long serialVersionUID = -6869768285011638545L;

	/**
	 * Thin black cut mark, drawn as a single line segment in this painter's coordinates.
	 */
	private static class Marker extends  PNode {
        private static final long serialVersionUID = 2370772225760566560L;
        private Line2D line;

	    public Marker(double x1, double y1, double x2, double y2) {
	    	super();
	    	line = new Line2D.Double(x1, y1, x2, y2);
	    	// Width and height get one extra unit, so a purely vertical or horizontal line (x1 ==
	    	// x2 or y1 == y2) still has non-empty bounds.
	    	setBounds(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
	    }

	    /**
	     * @see edu.umd.cs.piccolo.PNode#paint(edu.umd.cs.piccolo.util.PPaintContext)
	     */
	    @Override
        protected void paint(PPaintContext paintContext) {
	    	Graphics2D g2d = paintContext.getGraphics();

	    	g2d.setColor(Color.black);
	    	g2d.setStroke(new BasicStroke(0.25f));
	    	g2d.draw(line);
	    }
	}

	/**
	 * Internal class used to show the slide content.
	 */
	private class Sign extends PNode implements Deallocate {
        private static final long serialVersionUID = -6865425268615288956L;
         private Slide slide;

		/**
		 * Create a new instance of this sign.
		 *
		 * @param aSlide - Slide
		 */
		public Sign(Slide aSlide) {
			super();
		    slide = aSlide;     
            
            // aSlide is scaled here onto the dimension defined in EtiquettePainter.visibleXXX
		    // TODO take care about aspect ratio!
			double slidewidth = aSlide.getWidth();
	           double slideheight = aSlide.getHeight();
	           // This reads visibleWidth and visibleHeight of the enclosing painter, so
	           // setPaperSignRecord must run before the sign is built. X and y are scaled
	           // independently.
	           double xscale =  visibleWidth / slidewidth;
	           double yscale =  visibleHeight / slideheight;
	          
	           
	           // compensate current scaling on slide before
	           double currentxscale = aSlide.getTransformReference(true).getScaleX();
	           double currentyscale = aSlide.getTransformReference(true).getScaleY();
	           
	                      
	           // The scale below multiplies the slide's existing transform, so dividing by it
	           // makes the result absolute. For example, a slide 800 wide with visible 400 and
	           // current scale 2 gives 0.25, and 2 x 0.25 = 0.5.
	           xscale = xscale / currentxscale;
	           yscale = yscale / currentyscale;
	           
	           
	           
	           // scale to adequate dimension
	           aSlide.getTransformReference(true).scale(xscale, yscale);
	           // add slide to this painter
	           addChild(aSlide);

		}

		/**
		 * Destroy the sign.
		 *
		 * @see ch.valsatra.util.Deallocate#_deallocate()
		 */
		public void _deallocate() {
			// Only the field is cleared; the slide stays in this node's child list.
			if (slide != null) {
                slide = null;
            }
		}

		/**
		 * Destroy the sign at garbage collection.
		 *
		 * @see java.lang.Object#finalize()
		 */
		protected void finalize() {
			_deallocate();

			try {
				super.finalize();
			} catch (Throwable th) {
				/* */
			}
		}

		/**
		 * Paint this sign.
		 *
		 * @param paintContext - PPaintContext
		 *
		 * @see edu.umd.cs.piccolo.PNode#fullPaint(edu.umd.cs.piccolo.util.PPaintContext)
		 */
		public void fullPaint(PPaintContext paintContext) {
           // intersect clip with own bounds
           Rectangle2D myclip = new Rectangle2D.Double ();
           // The graphics are still in parent coordinates here, so the local bounds are shifted by
           // the offset before clipping. Slide content scaled past the visible area is cut off.
           Rectangle2D clip = paintContext.getGraphics().getClipBounds ();
           PBounds bounds = getBounds ();
           Point2D offset = getOffset ();
           bounds.x+=offset.getX ();
           bounds.y+=offset.getY ();
           Rectangle2D.intersect(bounds, clip, myclip);
           paintContext.pushClip (myclip);
		   super.fullPaint(paintContext);
           paintContext.popClip (myclip);
		}
	} // class Sign

	/**
	 * Index 0 is the name label and 1 to 8 are the cut marks; they are always removed and rebuilt
	 * together.
	 */
	private PNode[] decorations;
	// The slide
	private Sign sign;
	// this paper sign id
	private String identifier;

	private double pageWidth;
	private double pageHeight;

	// the original physical properties of the printed paper
	private double printFrameWidth;
	private double printFrameHeight;

	// the visible area inside the print frame into which the slide is scaled  
	private double visibleWidth;
	private double visibleHeight;
	
	private boolean decorated;

	/**
	 * Create a new PaperSign instance.
	 *
	 * @param aPageWidth - double
	 * @param aPageHeight - double
	 */
	public EtiquettePainter(double aPageWidth, double aPageHeight) {
		super();
		pageWidth = aPageWidth;
		pageHeight = aPageHeight;
	}

	
	/**
	 * Set the print context data for this painter.
	 *
	 */ 
	public void setPaperSignRecord(String aIdentifier, double aFrameWidth, double aFrameHeight, double aVisibleWidth,double aVisibleHeight, boolean aDecorated) {
		decorated = aDecorated;
		identifier = aIdentifier;

        // the frame aka print size and visible area aka image size which is printed into that frame
		printFrameWidth = aFrameWidth;
		printFrameHeight = aFrameHeight;
		visibleWidth = aVisibleWidth;
		visibleHeight = aVisibleHeight;

		setDecorated(decorated);
	}


	/**
	 * Decorate or undecorate this paper signature.
	 *
	 * @param aDecorated - boolean
	 */
	public void setDecorated(boolean aDecorated) {
		decorated = aDecorated;

		// This does not move children, so relayoutPainterComponent has to run afterwards. The 34
		// is the 14 + 3 margin on each side used by the relayout. For example, a 200 x 100 frame
		// becomes 234 x 134 unless the page is smaller.
		if (!decorated) {
            // print frame is bounding box
			setBounds(0, 0, printFrameWidth, printFrameHeight);
		} else {
		    // total area is the frame size enlarged by 34, limited to the page size
			double width = printFrameWidth + 34.0;
			double height = printFrameHeight + 34.0;
			width = Math.min(width, pageWidth);
			height = Math.min(height, pageHeight);
			setBounds(0, 0, width, height);
		}
	}
 

	/**
	 * Set the slide shown by this paper-signature; null unlinks the current one.
	 */
	public void setSlide(Slide aSlide) {
		if (sign != null) {
			removeChild(sign);
			sign = null;
		}

		if (decorations != null) {
			for (int i = 0; i < decorations.length; i++) {
				removeChild(decorations[i]);
			}
			decorations = null;
		}
		if (aSlide != null) {
			sign = new Sign(aSlide);
			// The sign must be assigned before relayout, which returns early without it. The
			// relayout adds label and marks first, so the sign is added last and painted above
			// them.
			relayoutPainterComponent();
			addChild(sign);
		}
	}

	/**
	 * Recompute bounding box of paper signature related to its print context
	 * data
	 */
	public void relayoutPainterComponent() {
		if (sign == null) {
            return;
        }

		if (decorations != null) {
			for (int i = 0; i < decorations.length; i++) {
				removeChild(decorations[i]);
			}
			decorations = null;
		}

		// if page on which paper will later be printed is too small, suppress vertical cut lines
		boolean noVeticalCutLines = pageWidth < printFrameWidth + 34.0;

		if (decorated) {	
			decorations = new PNode[9];
	
			// This places the label 4 below the bottom cut line bottom1, which is getY() + 17 +
			// printFrameHeight.
			double y = printFrameHeight + 14.0 + 6.0 + 1;
	
			PTextEx name = new PTextEx(identifier);
			name.setFont(PageConstants.PAPER_NAME_FONT);
			name.setFitToBounds(true);
			name.setBounds(getX() + 14.0 + 3.0 + 5.0, getY() + y,
					printFrameWidth - 2, 14.0);
			addChild(name);
			decorations[0] = name;
	
			double frameleft = getX();
			if (frameleft == 0) {
                frameleft += 22.0;
            }
			double left1 = frameleft + 14.0;
			double left2 = left1 + 3.0;
			double right1 = noVeticalCutLines ? printFrameWidth - 14.0
					- 3.0 : left2 + printFrameWidth;
			double right2 = right1 + 3.0;
			double frameright = right2 + 14.0;
			// With vertical cut lines suppressed, right1 = printFrameWidth - 17 makes frameright
			// exactly printFrameWidth. This branch then pulls the right end of the horizontal
			// marks in by 22.
			if (frameright == printFrameWidth) {
				right2 = right2 - 22.0;
				frameright = frameright - 22.0;
			}
	
			double frametop = getY();
			double top1 = frametop + 14.0;
			double top2 = top1 + 3.0;
			double bottom1 = top2 + printFrameHeight;
			double bottom2 = bottom1 + 3.0;
			double framebottom = bottom2 + 14.0;
	
			// Marks 1, 2, 5 and 6 are vertical and hidden when vertical cut lines are suppressed;
			// 3, 4, 7 and 8 are horizontal and always shown. Each mark overshoots its corner by 3.
			Marker line = new Marker(left2, frametop, left2, top2 + 3.0); 
			line.setVisible(!noVeticalCutLines);
			addChild(line);
			decorations[1] = line;
	
			line = new Marker(right1, frametop, right1, top2 + 3.0);   
			line.setVisible(!noVeticalCutLines);
			addChild(line);
			decorations[2] = line;
	
			line = new Marker(right1 - 3.0, top2, frameright, top2);
			addChild(line);
			decorations[3] = line;
	
			line = new Marker(right1 - 3.0, bottom1, frameright, bottom1);
			addChild(line);
			decorations[4] = line;
	
			line = new Marker(right1, bottom1 - 3.0, right1, framebottom);
			line.setVisible(!noVeticalCutLines);
			addChild(line);
			decorations[5] = line;
	
			line = new Marker(left2, bottom1 - 3.0, left2, framebottom); 
            line.setVisible(!noVeticalCutLines);
			addChild(line);
			decorations[6] = line;
	
			line = new Marker(frameleft, bottom1, left2 + 3.0, bottom1);  
			addChild(line);
			decorations[7] = line;
	
			line = new Marker(frameleft, top2, left2 + 3.0, top2);  
			addChild(line);
			decorations[8] = line;
		}

		// Offsets are relative to getX() and getY(), so this must rerun after the layout moves the
		// painter. Example: frame 200 x 100 and visible 180 x 90, with vertical cut lines, gives x
		// 27 and y 22.
		if (decorated) {
            // sign is inset by (printFrameWidth - visibleWidth)/2 inside the print frame
			double x = (printFrameWidth - visibleWidth) / 2;
			if (!noVeticalCutLines) {
                x += (14.0 + 3.0);
            }
			double y = (printFrameHeight - visibleHeight) / 2 + 14.0 + 3.0;
			sign.setOffset(x + getX(), y + getY());
		} else {
            // undecorated: sign sits at the painter origin
			sign.setOffset(getX(), getY());
		}
		// These are the bounds fullPaint clips the slide to.
		sign.setBounds(0, 0, visibleWidth, visibleHeight);
	}
}
