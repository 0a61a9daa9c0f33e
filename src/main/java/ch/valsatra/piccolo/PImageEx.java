/*
 * Displays one image inside a Piccolo node. It paints an optional background fill first, then
 * draws the image in one of four ways chosen by `adjust`: tiled, stretched to the bounds, scaled
 * proportionally, or at natural size with an alignment offset. Both `setImage` paths turn the
 * input into the stored image, set the node bounds to the image size, fire a property change and
 * then flush the replaced image. The node is also the `ImageObserver` for every `drawImage` call,
 * so pixel data that arrives later queues `updateImage` to repaint. Until `_deallocate` runs,
 * custom serialization carries the transient image as PNG bytes after the default fields.
 */
package ch.valsatra.piccolo;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * A node that displays an image. The image can be aligned horizontally and
 * vertically (centered by default) and can be tiled, resized or scaled
 * proportionally.
 */
public class PImageEx extends PNode implements PPictureInterface, Deallocate,
		ImageObserver {

	private static final long serialVersionUID = 1978778050495241043L;

	public static final String PROPERTY_IMAGE = "image";
	public static final String PROPERTY_HORIZONTAL_ALIGNMENT = "horizontal_alignment";
	public static final String PROPERTY_VERTICAL_ALIGNMENT = "vertical_alignment";
	public static final String PROPERTY_ADJUST = "adjust";
	
	/**
	 * `2 << 16` equals `1 << 17`, so the four codes are the distinct single bits 15 to 18. Each
	 * code is paired with the matching name string in its `firePropertyChange` call.
	 */
	public static final int PROPERTY_CODE_IMAGE = 1 << 15;
	public static final int PROPERTY_CODE_HORIZONTAL_ALIGNMENT = 1 << 16;
	public static final int PROPERTY_CODE_VERTICAL_ALIGNMENT = 2 << 16;
	public static final int PROPERTY_CODE_ADJUST = 1 << 18;

	/**
	 * Transient, so default serialization skips it; `writeObject` and `readObject` carry it
	 * instead. When it is null, `paint` draws only the background.
	 */
	private transient Image image;

	/**
	 * Transient, so `readObject` rebuilds it. `imageUpdate` posts this same instance on every
	 * callback, and the `deallocated` check turns a repaint that was queued before `_deallocate`
	 * into a no-op.
	 */
	private transient Runnable updateImage;

	private transient boolean deallocated;

	/**
	 * Holds one of the `ADJUST_` constants from `PPictureInterface`. The default 0 is
	 * `ADJUST_NONE`, and `paint` treats any unlisted value the same way.
	 */
	private int adjust;

	/**
	 * 0 is `SwingConstants.CENTER`. `computeXPosition` centers for every value except `LEFT` and
	 * `RIGHT`, and the vertical field works the same with `TOP` and `BOTTOM`.
	 */
	private int horizontalAlignment;

	private int verticalAlignment;

	private PColor background;

	/** Creates a new instance of PImageEx */
	public PImageEx() {
		horizontalAlignment = 0;
		verticalAlignment = 0;
		background = new PColor();
		updateImage = new Runnable() {
			public void run() {
				if (deallocated) {
					return;
				}
				repaint();
			}
		};
	}

	/**
	 * Creates a new instance of PImageEx with an ImageIcon.
	 */
	public PImageEx(ImageIcon newIcon) {
		this();
		setImage(newIcon);
	}

	/**
	 * Creates a new instance of PImageEx with an Image.
	 */
	public PImageEx(Image newImage) {
		this();
		setImage(newImage);
	}

	/**
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		// The flag makes repeated calls no-ops. A failing `flush` is only logged, so the reference
		// is still cleared and the node ends up painting background only.
		if (!deallocated) {
			deallocated = true;
			if (image != null) {
				try {
					image.flush();
				} catch (Throwable ex) {
					Logging.logWarning(ex);
				}
				image = null;
			}
		}
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		// Releases the image when the node is collected without an explicit `_deallocate`. Any
		// exception from `super.finalize` is swallowed.
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	/**
	 * Get the image for this node.
	 * 
	 * @return The image for this node.
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Get the horizontal image alignment.
	 */
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * Set the horizontal image alignment.
	 */
	public void setHorizontalAlignment(int aAlignment) {
		// An equal value returns at once, with no repaint and no event. The same pattern holds in
		// the vertical and adjust setters.
		if (horizontalAlignment != aAlignment) {
			int old = horizontalAlignment;
			horizontalAlignment = aAlignment;
			invalidatePaint();
			firePropertyChange(PROPERTY_CODE_HORIZONTAL_ALIGNMENT,
					PROPERTY_HORIZONTAL_ALIGNMENT, old, horizontalAlignment);
		}
	}

	/**
	 * Get the vertical image alignment.
	 */
	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * Set the vertical image alignment.
	 */
	public void setVerticalAlignment(int aAlignment) {
		if (verticalAlignment != aAlignment) {
			int old = verticalAlignment;
			verticalAlignment = aAlignment;
			invalidatePaint();
			firePropertyChange(PROPERTY_CODE_VERTICAL_ALIGNMENT,
					PROPERTY_VERTICAL_ALIGNMENT, old, verticalAlignment);
		}
	}

	/**
	 * @see ch.valsatra.piccolo.PPictureInterface#getAdjust()
	 */
	public int getAdjust() {
		return adjust;
	}

	/**
	 * @see ch.valsatra.piccolo.PPictureInterface#setAdjust(int)
	 */
	public void setAdjust(int aAdjust) {
		if (adjust != aAdjust) {
			int old = adjust;
			adjust = aAdjust;
			invalidatePaint();
			firePropertyChange(PROPERTY_CODE_ADJUST, PROPERTY_ADJUST, old,
					adjust);
		}
	}

	public boolean isMulticolor() {
		return true;
	}

	public void setImage(Image newImage) {
		// A non-buffered image is wrapped in an `ImageIcon`, whose constructor waits on a
		// `MediaTracker` before returning. This makes the load status known before sizes are read.
		// Null and `BufferedImage` inputs are stored directly.
		if (newImage != null && !(newImage instanceof BufferedImage)) {
			setImage(new ImageIcon(newImage));
			return;
		}

		Image old = image;
		image = newImage;

		if (image != null) {
			// Moves the node to the origin and sizes it to the image's pixel size. A null image
			// leaves the bounds unchanged.
			setBounds(0, 0, getImage().getWidth(null),
					getImage().getHeight(null));
		}
		invalidatePaint();

		// Listeners get the old image before it is flushed.
		firePropertyChange(PROPERTY_CODE_IMAGE, PROPERTY_IMAGE, old, image);		
		if (old != null) {
			try {
				old.flush();
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	}

	public void setImage(ImageIcon newIcon) {
		Image old = image;
		switch (newIcon.getImageLoadStatus()) {
		// A still-loading image falls through and is used anyway. Its later pixel data reaches
		// this node through `imageUpdate` once it is drawn with this node as observer.
		case MediaTracker.LOADING:
			if (Logging.isLogLevelInfo()) {
				Logging.logInfo("media tracker still loading image after requested to wait until finished");
			}
			// falls through
		case MediaTracker.COMPLETE:
			image = newIcon.getImage();
			break;
		case MediaTracker.ABORTED:
			if (Logging.isLogLevelInfo()) {
				Logging.logInfo("media tracker aborted image load");
			}
			// An aborted load is kept only when the icon still reports a non-zero width and
			// height.
			if (newIcon.getIconWidth() != 0 && newIcon.getIconHeight() != 0) {
				image = newIcon.getImage();
			} else {
				image = null;
			}
			break;
		case MediaTracker.ERRORED:
			if (Logging.isLogLevelInfo()) {
				Logging.logInfo("media tracker errored image load");
			}
			image = null;
			break;
		// Any other status keeps the current image.
		default:
			break;
		}

		if (image != null) {
			// Unlike `setImage(Image)`, this keeps the node's current x and y and changes only the
			// size.
			setBounds(getX(), getY(), image.getWidth(null), image
					.getHeight(null));
			invalidatePaint();
		}

		firePropertyChange(PROPERTY_CODE_IMAGE, PROPERTY_IMAGE, old, image);		
		if (old != null) {
			try {
				old.flush();
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	}

	protected void paint(PPaintContext paintContext) {
		// The fill covers the whole bounds in every adjust mode, so it shows through transparent
		// pixels and uncovered areas.
		if (background != null && background.getType() != 0) {
			Graphics2D g2d = paintContext.getGraphics();
			PBounds r = getBoundsReference();
			g2d.setPaint(background.getPaint(r));
			g2d.fillRect((int) r.getX(), (int) r.getY(), (int) r.getWidth(),
					(int) r.getHeight());
		}

		if (image == null) {
			return;
		}

		switch (adjust) {
		case ADJUST_TILE:
			paintTiledImage(paintContext);
			break;
		case ADJUST_RESIZE:
			paintResizedImage(paintContext);
			break;
		case ADJUST_PROPORTIONAL:
			paintProportionalImage(paintContext);
			break;
		default:
			paintImage(paintContext);
			break;
		}
	}

	protected void paintImage(PPaintContext paintContext) {
		double width = image.getWidth(null);
		double height = image.getHeight(null);

		Graphics2D g2 = paintContext.getGraphics();
		PBounds b = getBoundsReference();
		// For example, with bounds 200 wide, an image 50 wide and `RIGHT` alignment, the offset is
		// 150; centered it is 75. An image 300 wide gets `max(0, -50)`, which is 0, so it starts
		// at the left edge and the clip cuts it.
		double x = b.x + computeXPosition(width);
		double y = b.y + computeYPosition(height);
		Shape clip = g2.getClip();
		// Limiting the clip to the node bounds stops an oversized image from painting past the
		// node. The caller's clip is restored at the end.
		Rectangle2D myClip = b.createIntersection(clip.getBounds2D());

		g2.setClip(myClip);

		// At a zero offset the translate pair is skipped. Otherwise the negative translate undoes
		// the shift, so the graphics transform is unchanged for later painting.
		if (x == 0 && y == 0) {
			g2.drawImage(image, 0, 0, this);
		} else {
			g2.translate(x, y);
			g2.drawImage(image, 0, 0, this);
			g2.translate(-x, -y);
		}

		g2.setClip(clip);
	}

	protected void paintResizedImage(PPaintContext paintContext) {
		double width = image.getWidth(null);
		double height = image.getHeight(null);
		Graphics2D g2 = paintContext.getGraphics();
		PBounds b = getBoundsReference();

		// When the bounds already equal the image at the origin, the image is drawn untouched
		// without a transform.
		if (b.x == 0 && b.y == 0 && b.width == width && b.height == height) {
			g2.drawImage(image, 0, 0, this);
		} else {
			g2.translate(b.x, b.y);

			// For example, bounds 300 by 100 and an image 150 by 50 give scales 2 and 2.
			double xscale = b.width / width;
			double yscale = b.height / height;

			g2.scale(xscale, yscale);
			g2.drawImage(image, 0, 0, this);
			// The inverse scale and then the inverse translate undo the two steps in reverse
			// order.
			g2.scale(1 / xscale, 1 / yscale);
			g2.translate(-b.x, -b.y);
		}
	}

	protected void paintProportionalImage(PPaintContext paintContext) {
		double width = image.getWidth(null);
		double height = image.getHeight(null);
		Graphics2D g2 = paintContext.getGraphics();
		PBounds b = getBoundsReference();
		double widthRatio = b.width / width;
		double heightRatio = b.height / height;
		// The smaller ratio keeps the whole image inside the bounds. For example, bounds 200 by
		// 100 and an image 400 by 100 give ratios 0.5 and 1, so the zoom is 0.5 and the image is
		// drawn 200 by 50, centered at y offset 25.
		double zoom = Math.min(widthRatio, heightRatio);
		double x = b.x + computeXPosition(width * zoom);
		double y = b.y + computeYPosition(height * zoom);

		if (x == 0 && y == 0 && zoom == 1) {
			g2.drawImage(image, 0, 0, this);
		} else {
			g2.translate(x, y);
			g2.scale(zoom, zoom);
			g2.drawImage(image, 0, 0, this);
			g2.scale(1 / zoom, 1 / zoom);
			g2.translate(-x, -y);
		}
	}

	protected void paintTiledImage(PPaintContext paintContext) {
		double width = image.getWidth(null);
		double height = image.getHeight(null);
		Graphics2D g2 = paintContext.getGraphics();
		PBounds b = getBoundsReference();
		Rectangle2D clip = g2.getClipBounds();
		Rectangle2D myClip = b.createIntersection(clip);

		g2.setClip(myClip);
		// Tiles start at the bounds' top-left corner and step by the image size until they pass
		// the bounds. For example, bounds 100 by 60 and an image 40 by 25 give 3 by 3 tiles, and
		// the last row and column are clipped.
		for (double yi = 0; yi < b.height; yi += height) {
			for (double xi = 0; xi < b.width; xi += width) {
				double x = b.x + xi;
				double y = b.y + yi;

				g2.translate(x, y);
				g2.drawImage(image, 0, 0, this);
				g2.translate(-x, -y);
			}
		}
		g2.setClip(clip);
	}

	/**
	 * Returns the x offset needed to properly position the image horizontally.
	 * Depends on {@link #horizontalAlignment}.
	 */
	private double computeXPosition(double aWidth) {
		// Called with the drawn width, which is the scaled width in proportional mode, so the
		// space left over is measured against the node width.
		switch (horizontalAlignment) {
		case SwingConstants.LEFT:
			return 0;
		case SwingConstants.RIGHT:
			return Math.max(0, getWidth() - aWidth);
		default:
			return Math.max(0, (getWidth() - aWidth) / 2);
		}
	}

	/**
	 * Returns the y offset needed to properly position the image vertically.
	 * Depends on {@link #verticalAlignment}.
	 */
	private double computeYPosition(double aHeight) {
		switch (verticalAlignment) {
		case SwingConstants.TOP:
			return 0;
		case SwingConstants.BOTTOM:
			return Math.max(0, getHeight() - aHeight);
		default:
			return Math.max(0, (getHeight() - aHeight) / 2);
		}
	}

	/**
	 * Resizes bounds to maintain image proportions for PPictureInterface#ADJUST_PROPORTIONAL.
	 * 
	 * @param bounds The bounds to be resized
	 * @param mask The sides of the bounds that are being changed
	 */
	public void resizeProportional(Rectangle2D bounds, Insets mask) {
		// Acts only for a proportional image, and with a mask only when the requested size differs
		// from the current size.
		if (image != null && adjust == ADJUST_PROPORTIONAL
				&& (mask == null || bounds.getWidth() != getWidth() || bounds.getHeight() != getHeight())) {

			if (mask == null) {
				// A null mask counts as a drag on the bottom and right edges, which anchors the
				// top-left corner.
				mask = new Insets(0, 0, 1, 1);
			}

			// The ratios of the requested size to the image's pixel size. The side that did not
			// lead is derived from them.
			double dy = bounds.getHeight() / image.getHeight(null);
			double dx = bounds.getWidth() / image.getWidth(null);

			double x = bounds.getX();
			double y = bounds.getY();
			double w = bounds.getWidth();
			double h = bounds.getHeight();
			if ((mask.top == 1) && (mask.right == 1)) {
				// bottom-left
				x = getX();
				y = getY() + getHeight() - bounds.getHeight();
				// Dragging the top and right edges keeps the bottom-left corner fixed, and the
				// width follows the height. For example, an image 200 by 100 with a new height of
				// 150 gives a width of 300.
				w = image.getWidth(null) * dy;
			} else if ((mask.bottom == 1) && (mask.left == 1)) {
				// top-right
				x = getX() + getWidth() - bounds.getWidth();
				y = getY();
				// Dragging the bottom and left edges keeps the top-right corner fixed, and the
				// height follows the width.
				h = image.getHeight(null) * dx;
			} else if ((mask.right == 1) || (mask.bottom == 1)) {
				// top-left
				x = getX();
				y = getY();
				// Whichever dimension changed leads. For example, an image 200 by 100 widened to
				// 300 gives `dx` 1.5 and a height of 150.
				if (w != getWidth()) {
					h = image.getHeight(null) * dx;
				} else {
					w = image.getWidth(null) * dy;
				}
			} else {
				// bottom-right
				if (w != getWidth()) {
					// The remaining cases, such as a top or left drag, keep the bottom-right
					// corner fixed. The position is computed after the size so that the far corner
					// stays put.
					h = image.getHeight(null) * dx;
				} else {
					w = image.getWidth(null) * dy;
				}
				x = getX() + getWidth() - w;
				y = getY() + getHeight() - h;
			}
			bounds.setRect(x, y, w, h);
		}
	}

	// //////////////////////////////////////////
	// PPictureInterface specials
	// //////////////////////////////////////////

	public void setForeground(PColor aColor) {
	}

	public void setBackground(PColor aColor) {
		background = aColor;
	}

	// //////////////////////////////////////////
	// object serialization
	// //////////////////////////////////////////

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Default fields go first, then the PNG bytes. `readObject` reads them back in this same
		// order.
		out.defaultWriteObject();
		BufferedImage bufferedImage = toBufferedImage(image, false);
		if (bufferedImage != null) {
			ImageIO.write(bufferedImage, "png", out);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		// `ImageIO.read` decodes the PNG that follows the default fields.
		image = ImageIO.read(in);
		updateImage = new Runnable() {
			public void run() {
				if (deallocated) {
					return;
				}
				repaint();
			}
		};
	}

	/**
	 * This method returns a buffered image for an image.
	 * 
	 * @param image
	 *            The image.
	 * @param alwaysCreateCopy
	 *            Flag if it must be a new copy.
	 * @return The buffered image or null for a null image.
	 * @see java.awt.image.BufferedImage
	 */
	public static BufferedImage toBufferedImage(Image image,
			boolean alwaysCreateCopy) {
		if (image == null) {
			return null;
		}
		// Without the copy flag, an existing `BufferedImage` is returned as is.
		if (!alwaysCreateCopy && (image instanceof BufferedImage)) {
			return (BufferedImage) image;
		}
		// The copy is a translucent image compatible with the default screen, painted once with no
		// observer. It therefore holds only the pixels that are available at the time of the call.
		GraphicsConfiguration graphicsConfiguration = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
		// create image
		BufferedImage result = graphicsConfiguration.createCompatibleImage(image
				.getWidth(null), image.getHeight(null), Transparency.TRANSLUCENT);
		Graphics2D g2 = result.createGraphics();
		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return result;
	}

	/**
	 * Image observer callback: schedules a repaint when image data has
	 * arrived and asks for further updates until the image is complete or
	 * aborted.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int width, int height) {
		if (deallocated) {
			return true;
		}

		// A repaint is queued only when the reported area is larger than 1 by 1.
		if (width > 1 && height > 1) {
			SystemUtility.runOnEventThreadLater(updateImage);
		}

		// Returning true asks for more callbacks. Once `ALLBITS` or `ABORT` appears in the flags,
		// the method returns false, which stops them.
		if ((infoflags & (ALLBITS | ABORT)) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a string representation for this image.
	 * 
	 * @return The string which represents this image.
	 */
	protected String paramString() {
		StringBuffer result = new StringBuffer();
		result.append("image="
				+ (image == null ? "null" : image.toString()));
		result.append(',');
		result.append(super.paramString());
		return result.toString();
	}
}
