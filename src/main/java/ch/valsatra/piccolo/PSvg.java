/*
 * Renders an SVG diagram inside a Piccolo node's bounds. `paint` fills the background, finds the
 * diagram's view box and works out a translation and zoom from the adjust mode and alignment. It
 * then clips to the drawn area, installs the transform and calls `paintShape`, and in tile mode
 * repeats that call across the remaining bounds. `paintShape` hands the foreground color to the
 * diagram as a single fill color before each render. The setters only mark the node for repaint,
 * and the original transform and clip are restored after every paint.
 */
package ch.valsatra.piccolo;

import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGException;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.RenderingHintManager;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

/**
 * A node that displays an svg like shape.
 *  
 */
public class PSvg extends PNode implements PPictureInterface, Deallocate {

  private transient boolean deallocated;

  /**
   * Transient, so after deserialization this is null and `paint` draws nothing beyond
   * `super.paint`.
   */
  private transient SVGDiagram drawing;

  /**
   * Defaults to 0, `ADJUST_NONE`. `ADJUST_TILE` and unknown values share the switch's empty
   * default.
   */
  private int adjust;
  
  private int horizontalAlignment;

  private int verticalAlignment;

  /**
   * A non-zero foreground type becomes the diagram's single fill color in `paintShape`, and a
   * non-zero background type fills the bounds in `paint`.
   */
  private PColor foreground;
  private PColor background;

  /** Creates a new instance of PSvg
   * @param aDrawing The drawing this picture displays. A reference is hold.
   */
  public PSvg(SVGDiagram aDrawing) {
    super();
    horizontalAlignment = 0;
    verticalAlignment = 0;
    // Stores the given reference itself, as the constructor's doc states.
    drawing = aDrawing;
    foreground = new PColor();
    background = new PColor();
  }

  /**
   * @see ch.valsatra.util.Deallocate#_deallocate()
   */
  public void _deallocate() {
    if (!deallocated) {
      deallocated = true;
    }
  }

  /**
   * @see java.lang.Object#finalize()
   */
  protected void finalize() {
    _deallocate();
    try {
      super.finalize();
    } catch (Throwable e) {
      // ignore
    }
  }

  public void setForeground(PColor aColor) {
    foreground = aColor;
  }

  public void setBackground(PColor aColor) {
    background = aColor;
  }

  /** Get the horizontal image alignment. */
  public int getHorizontalAlignment() {
    return horizontalAlignment;
  }

  /** Set the horizontal image alignment. */
  public void setHorizontalAlignment(int aAlignment) {
    // Only schedules a repaint; no property-change event is fired.
    if (horizontalAlignment != aAlignment) {
      horizontalAlignment = aAlignment;
      invalidatePaint();
    }
  }

  /** Get the vertical image alignment. */
  public int getVerticalAlignment() {
    return verticalAlignment;
  }

  /** Set the vertical image alignment. */
  public void setVerticalAlignment(int aAlignment) {
    if (verticalAlignment != aAlignment) {
      verticalAlignment = aAlignment;
      invalidatePaint();
    }
  }

  /** @see ch.valsatra.piccolo.PPictureInterface#getAdjust() */
  public int getAdjust() {
    return adjust;
  }

  /** @see ch.valsatra.piccolo.PPictureInterface#setAdjust(int) */
  public void setAdjust(int aAdjust) {
    if (adjust != aAdjust) {
      adjust = aAdjust;
      invalidatePaint();
    }
  }
  
  /** @see ch.valsatra.piccolo.PPictureInterface#isMulticolor() */
  public boolean isMulticolor() {
    return false;
  }
  
  protected void paint(PPaintContext paintContext) {
    super.paint(paintContext);
    if (drawing == null) {
      return;
    }
    Graphics2D graphics = paintContext.getGraphics();
    Rectangle2D oldclip = graphics.getClipBounds();

    // paint only if the shape intersects clipping area
    if (!oldclip.intersects(getBoundsReference())) {
      return;
    }

    // The quality hints are applied to the caller's graphics before any drawing, including the
    // background fill.
    graphics.setRenderingHints(RenderingHintManager.getQualityRenderingHints());

    Rectangle2D boundsReference = getBoundsReference();
    double sx = boundsReference.getX();
    double sy = boundsReference.getY();
    double width = boundsReference.getWidth();
    double height = boundsReference.getHeight();
    
    Rectangle2D viewBox = drawing.getViewBox();
    // The view box falls back first to the diagram's width and height. If reading those throws, it
    // falls back to the node size, which makes the zoom 1 in resize mode.
    if (viewBox == null) {
      try {
        viewBox = new Rectangle2D.Double(0, 0, drawing.getWidth(), drawing.getHeight());
      }
      catch (Throwable ex) {
    	  Logging.logException(ex);
        viewBox = new Rectangle2D.Double(0, 0, width, height);
      }
    }
    double svgwidth = viewBox.getWidth();
    double svgheight = viewBox.getHeight();
    double svgx = viewBox.getX();
    double svgy = viewBox.getY();
    
    // fill background: transformation is identity         
    if (background != null && background.getType() != 0) {
      // Filled while the graphics still has the caller's transform, so the fill lines up with the
      // node bounds.
      graphics.setPaint(background.getPaint(boundsReference));
      graphics.fill(boundsReference);
    }               

    AffineTransform oldTransform = graphics.getTransform();
    AffineTransform transform = new AffineTransform();
    // Working on a copy keeps `oldTransform` intact for the restore at the end.
    transform.setTransform(oldTransform);        
    double translateX = 0;
    double translateY = 0;
    double zoomX = 1;
    double zoomY = 1;
    
    switch (adjust) { 
    	case ADJUST_NONE: { 
	      // translate according to the alignment within the shape bounds
	      switch (horizontalAlignment) {
	        case SwingConstants.LEFT:
	          translateX = 0;
	          break;
	        case SwingConstants.RIGHT:
	          // For example, a node 200 by 100 with a diagram 100 by 50, centered, gives
	          // `translateX` 50 and `translateY` 25. The `max(0, …)` pins an oversized diagram to
	          // the top-left.
	          translateX = Math.max(0, width - svgwidth);
	          break;
	        default:
	          translateX = Math.max(0, (width - svgwidth) / 2);
	      }
	      switch (verticalAlignment) {
	        case SwingConstants.TOP:
	          translateY = 0;
	          break;
	        case SwingConstants.BOTTOM:
	          translateY = Math.max(0, height - svgheight);
	          break;
	        default:
	          translateY = Math.max(0, (height - svgheight) / 2);
	      }
	      break;
    	}  
	    // scale to fill bounds        
	    case ADJUST_RESIZE: {
	      if (width != svgwidth || height != svgheight) {
	        // For example, a node 200 by 100 with a diagram 50 by 25 gives zooms of 4 and 4.
	        // Unequal ratios stretch the diagram.
	        zoomX = width / svgwidth;
	        zoomY = height / svgheight;
	      }
	      break;
    	}  
    	case ADJUST_PROPORTIONAL: {
	    	// zoom to fill bounds
	    	if (width != svgwidth || height != svgheight) {
	    		zoomX = width / svgwidth;
	    		zoomY = height / svgheight;
	    		// For example, a node 200 by 100 with a diagram 50 by 50 gives ratios 4 and 2, so
	    		// both zooms are 2 and the drawn size is 100 by 100, centered at `translateX` 50.
	    		zoomX = zoomY = Math.min(zoomX, zoomY);
		      switch (horizontalAlignment) {
			        case SwingConstants.LEFT:
			          translateX = 0;
			          break;
			        case SwingConstants.RIGHT:
			          // No clamp is needed here, because the smaller zoom keeps the scaled size
			          // within the bounds.
			          translateX = width - zoomX * svgwidth;
			          break;
			        default:
			          translateX = (width - zoomX * svgwidth) / 2;
		      }
		      switch (verticalAlignment) {
			        case SwingConstants.TOP:
			          translateY = 0;
			          break;
			        case SwingConstants.BOTTOM:
			          translateY = height - zoomY * svgheight;
			          break;
			        default:
			          translateY = (height - zoomY * svgheight) / 2;
		      }
	    	}
	      break;
    	}
    	default:
    }
            
    // move to bounds
    translateX += sx;
    // Up to this point the offsets are relative to the bounds; adding the bounds origin makes them
    // node coordinates.
    translateY += sy;
    Rectangle2D paintRect = new Rectangle2D.Double(translateX, translateY, svgwidth, svgheight);
    
    // limit clip to the shape bounds
    Rectangle2D clip = (Rectangle2D) oldclip.clone();
    // The clip is the caller's clip cut to the drawn area, no larger than the node bounds.
    clip = clip.createIntersection(new Rectangle2D.Double(translateX, translateY,
      Math.min(width, svgwidth * zoomX), 
      Math.min(height, svgheight * zoomY)));
    
    // set cliping
    graphics.setClip(clip);
    
    // set transformation
    transform.translate(translateX - svgx * zoomX, translateY - svgy * zoomY);
    // The translate above subtracts the view-box origin times the zoom, so the view box's corner
    // lands on the translate point. For example, a view-box x of 10 at zoom 2 shifts by -20.
    transform.scale(zoomX, zoomY);
    graphics.setTransform(transform);
    AffineTransform svgTransform = new AffineTransform();
    // This transform holds only the scale; it is passed to the renderer along with `paintRect`.
    svgTransform.scale(zoomX, zoomY);
        
    // draw first shape
    paintShape(graphics, svgTransform, paintRect, translateX, translateY);
    
    // tile
    if (adjust == ADJUST_TILE) {
      // In tile mode the zoom is 1 and the translation is the bounds origin, so each tile has the
      // diagram's natural size, capped at the node size.
      double shapeWidth = Math.min(width, svgwidth * zoomX); 
      double shapeHeight = Math.min(height, svgheight * zoomY);
      // The clip is set under the original transform so that it is read in node coordinates. The
      // zoom transform is then reinstated for drawing.
      graphics.setTransform(oldTransform);
      graphics.setClip(new Rectangle2D.Double(translateX, translateY, width, height));
      graphics.setTransform(transform);
      // The first row starts one tile in, because the tile at (0, 0) was already drawn. Later rows
      // start at 0. For example, a node 100 by 60 with a diagram 40 by 30 gives 2 more tiles in
      // row one and 3 in row two.
      double x0 = shapeWidth;
      for (double yi = 0; yi < height; yi += shapeHeight) {
        for (double xi = x0; xi < width; xi += shapeWidth) {
          double x1 = translateX + xi;
          double y1 = translateY + yi;
          paintRect = new Rectangle2D.Double(x1, y1, svgwidth, svgheight);
          // Each tile shifts the drawing transform by its offset and then undoes the shift, so the
          // next tile starts from the same base.
          graphics.translate(xi, yi);
          
          // draw shape
          paintShape(graphics, svgTransform, paintRect, xi, yi);
          
          graphics.translate(-xi, -yi);
        }
        x0 = 0;
      }                    
    }
    
    // restore transformation and clipping
    graphics.setTransform(oldTransform);
    // Restores the caller's transform and clip. The rendering hints set earlier stay in place.
    graphics.setClip(oldclip);
  }

  /** Paints one svg shape.
   * @param g2d The graphics context. 
   * @param aRect The rectangle shape paints.
   * @param aTransform The tranfomation used for scaling of the rectangle.
   * @param x0 The x value of left corner of bounds.
   * @param y0 The y value of top  corner of bounds.
   */
  private void paintShape(Graphics2D g2d, AffineTransform aTransform, Rectangle2D aRect, double x0, double y0) {
	    
    // set foreground color as single fill color
    boolean setColor = foreground.getType() != 0;
    // Set before every render, so a null fill color is passed whenever the foreground type is 0.
    if (setColor) {
      drawing.setSingleFillColor(foreground);
    } else {
      drawing.setSingleFillColor(null);
    }
    
    // draw  
    try {
      // The diagram draws through the graphics transform, using the scale-only transform and the
      // tile's rectangle.
      drawing.renderWithTransform(g2d, aTransform, aRect);
    }
    catch (SVGException e) {
    	// A render failure is only logged, so the remaining tiles and the restore steps in `paint`
    	// still run.
    	Logging.logException(e);
    }
  }

}
