/*
 * Builds a gradient band with a notched border that shows a logo loaded from a classpath resource.
 * The logo is stretched with its aspect ratio kept, aligned left and centred vertically. The
 * preferred size is fixed at 1024 by 29, and _deallocate releases the image component once.
 */
package ch.valsatra.allenium.client.gui.pane.top;

import talnora.image.ImageFactory;

import ch.valsatra.allenium.client.gui.Constants;
import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.client.gui.brushed.panel.GradientFillPanel;
import ch.valsatra.allenium.gui.layout.AlleniumResizeLayout;
import ch.valsatra.image.component.ImageComponent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.util.file.FileUtility;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Small band in the top panel which displays the application logo.
 */
public class ApplicationIdentifierBar extends GradientFillPanel implements Deallocate
{
    private static final long serialVersionUID = 8905257334015165002L;
    
    private boolean deallocated;
	/**
	 * Stays null if loading the logo failed, which _deallocate allows for.
	 */
	private ImageComponent image;

	public ApplicationIdentifierBar()
	{
		super(Constants.PANEL_APPLICATION_START_COLOR, Constants.PANEL_APPLICATION_END_COLOR, 1);
		setLayout(new AlleniumResizeLayout());
		
		BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
		border.setBorderLine(2, Color.black, Color.white);
		setBorder(border);
		
		try
        {
            byte[] imagebytes = SystemUtility.getResourceAsByteArray("/resources/organizer/logo.png");
            // The image factory receives the resource bytes together with the file extension taken
            // from the same path.
            ImageIcon icon = ImageFactory.createImageIcon(imagebytes, FileUtility.getExtensionWithoutPoint("/resources/organizer/logo.png"));
            image = new ImageComponent(icon);
            image.setStretch(true);
            image.setMaintainAspectRatio(true);
            image.setHorizontalAlignment(SwingConstants.LEFT);
            image.setVerticalAlignment(SwingConstants.CENTER);
            add(image);
        }
        catch (Throwable ex)
        {
            Logging.logWarning(ex);
        }
	}
	
	public Dimension getPreferredSize()
    {
	    // A copy of the shared static size is returned, so a caller that changes the result cannot
	    // resize every instance.
	    return (Dimension) preferredSize.clone();
	}

	protected void finalize()
	{
	    _deallocate();
	}
    
    /**
     * The deallocated flag stops the image from being released twice, for example once by an owner
     * and again from finalize.
     */
    public void _deallocate()
    {
        if( !deallocated )
        {
            deallocated = true;
            if( image != null )
            {
                image._deallocate();
            }
        }
    }
    
    private static final Dimension preferredSize = new Dimension(1024, 29);
}
