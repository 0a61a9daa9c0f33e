/*
 * Draws an ImageIcon in one of three modes: tiled over the component, stretched to its bounds
 * (optionally keeping the aspect ratio), or drawn at its own size times the horizontal and
 * vertical scale and placed by the alignments. paintComponent picks the mode. setTile and
 * setStretch switch each other off, and the other setters repaint only when a value changes. An
 * ImageFilter given to the constructor is applied once to build a filtered icon. The component is
 * its own ImageObserver and repaints while an image loads, unless another observer is set.
 * _deallocate flushes the image and is also run from finalize.
 */
package ch.valsatra.image.component;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ImageComponent extends JComponent implements Deallocate,ImageObserver
{
	/**
	 * Null makes paintComponent fill the whole area with the foreground colour; after filtering
	 * this holds the filtered icon, not the one passed in.
	 */
	private transient ImageIcon     image;
    private transient ImageFilter   filter;
    /**
     * Set on the first _deallocate so later calls, including the one from finalize, do nothing.
     */
    private transient boolean       deallocated;
    private transient boolean       paintingEnabled = true;
    private boolean                 tile;
    private boolean                 stretch;
    /**
     * Both scale factors apply in plain and tile mode only; stretch mode sizes the image from the
     * component bounds instead.
     */
    private double                  horizontalScale = 1;
    private double                  verticalScale = 1;
    private int                     horizontalAlignment = SwingConstants.CENTER;
    private int                     verticalAlignment = SwingConstants.CENTER;
    /**
     * Read only by paintStretchImage.
     */
    private boolean                 maintainAspectRatio;
    /**
     * When non-null, imageUpdate hands every update to it and does not repaint this component.
     */
    private transient ImageObserver observer;
 
    public ImageComponent(ImageIcon aImage)
    {
        this(aImage,null);
    }
    
    public ImageComponent(ImageIcon aImage,ImageFilter aFilter)
    {
        this.image = aImage;
        this.filter = aFilter;
        // Filtering needs both an image and a filter; only this path sets a preferred size,
        // otherwise getPreferredSize falls back to the icon size.
        if (this.filter != null && this.image != null)
        {
            // The filter works on the image's pixel producer, and the icon built from it replaces
            // the field.
            this.image = new ImageIcon(getToolkit().createImage(new FilteredImageSource(this.image.getImage().getSource(),this.filter)));
            this.setPreferredSize(new Dimension(this.image.getIconWidth(),this.image.getIconHeight()));
        }
    }
    
    public void _deallocate()
    {
        if (!deallocated)
        {
            deallocated = true;
            this.filter = null;
            // Failures while flushing are logged and not rethrown, so a call from finalize cannot
            // fail because of them.
            try
            {
                if (this.image != null && this.image.getImage() != null)
                {
                    this.image.getImage().flush();
                }
                this.image = null;
            }
            catch (Throwable ex)
            {
                Logging.logWarning(ex);
            }        
        }
    }

    @Override
	protected void finalize()
    {
        this._deallocate();
        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {
        }
    }
    
    public void setImage(ImageIcon aImage)
    {
        // The new icon is not run through the filter, and no repaint is requested here.
        this.image = aImage;
    }

    public void setPaintingEnabled(boolean aFlag)
    {
        this.paintingEnabled = aFlag;
    }
    
    @Override
	public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // An explicit preferred size wins only when both sides are non-zero; 0x50, for example,
        // falls through to the icon size.
        if (d != null && d.width != 0 && d.height != 0)
        {
            return d;
        }
        if (this.image != null)
        {
            return new Dimension(this.image.getIconWidth(),this.image.getIconHeight());
        }
        else
        {
            return new Dimension(0,0);
        }
    }

	public ImageIcon getImage()
	{
		return this.image;
	}

	public ImageFilter getFilter()
	{
		return this.filter;
	}

	public double getHorizontalScale()
	{
		return this.horizontalScale;
	}

	public double getVerticalScale()
	{
		return this.verticalScale;
	}

	public boolean isMaintainAspectRatio()
	{
		return this.maintainAspectRatio;
	}

	public boolean isStretch()
	{
		return this.stretch;
	}

	public boolean isTile()
	{
		return this.tile;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (!this.paintingEnabled)
		{
			return;
		}
		if (this.image == null)
		{
			g.setColor(this.getForeground());
			g.fillRect(0,0,this.getWidth(),this.getHeight());
			return;
		}
		// A negative icon size means no usable image, so nothing is drawn.
		if (this.image.getIconWidth() < 0 || this.image.getIconHeight() < 0)
		{
			return;
		}
		// Tile is checked first, but the setters never leave tile and stretch on together.
		if (this.tile)
		{
			this.paintTileImage(g);
		}
		else if (this.stretch)
		{
			this.paintStretchImage(g);
		}
		else
		{
			int imageHeight = this.image.getIconHeight();
			int imageWidth  = this.image.getIconWidth();
            // Scaled sizes are truncated: a verticalScale of 0.5 on a 101-pixel icon gives 50.
            imageHeight     = (int)(this.verticalScale * imageHeight);
            imageWidth      = (int)(this.horizontalScale * imageWidth);
			int x           = this.computeXPosition(imageWidth);
			int y           = this.computeYPosition(imageHeight);
			g.drawImage(this.image.getImage(),x,y,imageWidth,imageHeight,this);
		}
	}
	
    /**
     * Returning true keeps updates coming until ALLBITS or ABORT is set; each update repaints the
     * whole component.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        if (this.observer == null)
        {
            this.repaint();
            if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return this.observer.imageUpdate(img,infoflags,x,y,width,height);
        }
    }
    
    public void setImageObserver(ImageObserver aObserver)
    {
        this.observer = aObserver;
    }

    private void paintStretchImage(Graphics g)
	{
		int x = 0;
		int y = 0;
		int width = this.getWidth();
		int height = this.getHeight();
		int imageWidth;
		int imageHeight;
		// Without aspect ratio the image fills the component exactly from 0,0 and may be
		// distorted.
		if (!this.maintainAspectRatio)
		{
			imageWidth  = width;
			imageHeight = height;
		}
		else
		{
			imageWidth          = this.image.getIconWidth();
			imageHeight         = this.image.getIconHeight();
			double widthRatio   = (double)width / imageWidth;
			double heightRatio  = (double)height/ imageHeight;
			// The smaller ratio makes the whole image fit. A 200x100 component and a 400x100 image
			// give ratios 0.5 and 1.0, so zoom 0.5 draws 200x50, centred at y=25.
			double zoom         = Math.min(widthRatio, heightRatio);
			imageHeight         = (int)(imageHeight * zoom);
			imageWidth          = (int)(imageWidth * zoom);
			x                   = this.computeXPosition(imageWidth);
			y                   = this.computeYPosition(imageHeight);
    	}
    	g.drawImage(this.image.getImage(),x,y,imageWidth,imageHeight,this);
	}

	private void paintTileImage(Graphics g)
	{
		int width       = this.getWidth();
		int height      = this.getHeight();
		int imageHeight = this.image.getIconHeight();
		int imageWidth  = this.image.getIconWidth();
		imageHeight     = (int)(this.verticalScale * imageHeight);
		imageWidth      = (int)(this.horizontalScale * imageWidth);
		// A zero tile size would make the loops below step by zero and never end.
		if (imageHeight <= 0 || imageWidth <= 0)
		{
			return;
		}
		// Tiles outside the clip are skipped; a null clip draws every tile.
		Rectangle r1    = g.getClipBounds();
		// Tiles start at the origin, so the last row and column may be cut off at the edge.
		for (int yi = 0; yi < height; yi+=imageHeight)
		{
			for (int xi = 0; xi < width; xi+=imageWidth)
			{
				Rectangle r2 = new Rectangle(xi,yi,imageWidth,imageHeight);
				if (r1 == null || r1.intersects(r2))
				{
					g.drawImage(this.image.getImage(),xi,yi,imageWidth,imageHeight,this);
				}
			}
		}
	}

	/**
	 * Any value other than LEFT or RIGHT centres; Math.max pins an image wider than the component
	 * to x=0. A 200-wide component and 50-wide image centre at 75.
	 */
	private int computeXPosition(int aImageWidth)
	{
		switch (this.horizontalAlignment)
		{
			case SwingConstants.LEFT:
				return 0;

			case SwingConstants.RIGHT:
				return Math.max(0,this.getWidth()-aImageWidth);

			default:
				return Math.max(0,(this.getWidth()-aImageWidth)/2);
		}

	}

	/**
	 * Same rule as computeXPosition: anything but TOP or BOTTOM centres, and the result never goes
	 * below 0.
	 */
	private int computeYPosition(int aImageHeight)
	{
		switch (this.verticalAlignment)
		{
			case SwingConstants.TOP:
				return 0;

			case SwingConstants.BOTTOM:
				return Math.max(0,this.getHeight()-aImageHeight);

			default:
				return Math.max(0,(this.getHeight()-aImageHeight)/2);
		}
	}

	public void setHorizontalScaleFactor(double aFactor)
	{
		if (aFactor == this.horizontalScale)
		{
			return;
		}
		this.horizontalScale = aFactor;
		this.repaint();
	}

	public void setMaintainAspectRatio(boolean aFlag)
	{
		if (aFlag == this.maintainAspectRatio)
		{
			return;
		}
		this.maintainAspectRatio = aFlag;
		this.repaint();
	}

	public void setStretch(boolean aFlag)
	{
		if (this.stretch == aFlag)
		{
			return;
		}
		if (aFlag)
		{
			// setTile(false) does not call back into setStretch, because setTile only clears
			// stretch when it is passed true.
			this.setTile(false);
		}
		this.stretch = aFlag;
		this.repaint();
	}

	public void setTile(boolean aFlag)
	{
		if (aFlag == this.tile)
		{
			return;
		}
		if (aFlag)
		{
			this.setStretch(false);
		}
		this.tile = aFlag;
		this.repaint();
	}

	public void setVerticalScale(double aFactor)
	{
		if (aFactor == this.verticalScale)
		{
			return;
		}
		this.verticalScale = aFactor;
		this.repaint();
	}

	/**
	 * The alignment setters do not repaint; the new value shows on the next paint.
	 */
	public void setHorizontalAlignment(int aAligment)
	{
		this.horizontalAlignment = aAligment;
	}
	
	public void setVerticalAlignment(int aAligment)
	{
		this.verticalAlignment = aAligment;
	}
}
