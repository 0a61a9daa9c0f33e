/*
 * Builds the black metal band at the top of the window and lays out its own children, because the
 * panel is its own layout manager. The application bar fills the bottom 29 pixels. The strip above
 * it holds, from right to left, close, maximize and minimize buttons (only when the client runs as
 * an application), an optional logout button, and a navigator stretched from the left edge. The
 * panel owns its navigator and buttons: replacing or removing one, or deallocating the panel,
 * deallocates it.
 */
package ch.valsatra.allenium.client.gui.pane.top;

import ch.valsatra.allenium.client.gui.ApplicationFrame;
import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorCloseButton;
import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorLogoutButton;
import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorMaximizeButton;
import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorMinimizeButton;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedBlackMetalPanel;
import ch.valsatra.allenium.client.gui.events.UndecoratedFrameResizeDragListener;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.ClientFrameAdapter;
import ch.valsatra.util.Deallocate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class BrushedTopPanel extends BrushedBlackMetalPanel implements LayoutManager, Deallocate
{
    private static final long serialVersionUID = 281735838069145787L;
    
    private boolean deallocated;
    
    private DecoratorCloseButton closeButton;
    private DecoratorMaximizeButton maximizeButton;
    private DecoratorMinimizeButton minimizeButton;
    private DecoratorLogoutButton logoutButton;
    
    private JComponent navigator;
    private ApplicationIdentifierBar applicationBar;

    public BrushedTopPanel() throws InstantiationException, IllegalAccessException
    {
        // Installing itself as layout manager routes every layout through layoutContainer below.
        setLayout(this);
        setTopShadow();
        setVerticalGradient();
        applicationBar = new ApplicationIdentifierBar();
        add(applicationBar);
        
        BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
        border.setBorderLine(2, Color.black, Color.white);
        setBorder(border);
        
        ClientFrameAdapter clientFrame = ClientEnv.getClientFrame();
        // A missing client frame, or a client that is not an application, leaves all three frame
        // button fields null. Layout then skips them and shifts the logout button to the right.
        if( clientFrame != null && clientFrame.isApplication() )
        {
            ApplicationFrame frame = (ApplicationFrame) clientFrame.getMainFrame();
            
            //Frame resize support
            int frameResizer = 5;
            // The panel registers the same listener for mouse and mouse-motion events, with insets
            // of 5 on the top, left and right and none at the bottom.
            UndecoratedFrameResizeDragListener frdh = new UndecoratedFrameResizeDragListener(frame, new Insets(frameResizer, frameResizer, 0, frameResizer));
            addMouseListener(frdh);
            addMouseMotionListener(frdh);

            //Add frame manipulation buttons to the panel
            closeButton = new DecoratorCloseButton(frame);
            add(closeButton);
            minimizeButton = new DecoratorMinimizeButton(frame);
            add(minimizeButton);
            maximizeButton = new DecoratorMaximizeButton(frame);
            add(maximizeButton);
        }
    }
    
    /**
     * Each child that gets its own deallocation is released at most once, guarded by the
     * deallocated flag. The navigator is released only if it implements Deallocate.
     */
    public void _deallocate()
    {
        if( !deallocated )
        {
            deallocated = true;
            if( closeButton != null )
            {
                closeButton._deallocate();
            }
            if( maximizeButton != null )
            {
                maximizeButton._deallocate();
            }
            if( minimizeButton != null )
            {
                minimizeButton._deallocate();
            }
            if( logoutButton != null )
            {
                logoutButton._deallocate();
            }
            if( navigator instanceof Deallocate )
            {
                ((Deallocate) navigator)._deallocate();
            }
            if( applicationBar != null )
            {
                applicationBar._deallocate();
            }
        }
    }
    
    protected void finalize() throws Throwable 
    {
        _deallocate();
        super.finalize();
    }

    /**
     * At most one logout button exists; a second call does nothing.
     */
    public void createLogoutDecorator()
    {
        if( logoutButton == null )
        {
            logoutButton = new DecoratorLogoutButton();
            add(logoutButton);
        }
    }
    
    public void removeLogoutDecorator()
    {
        if( logoutButton != null )
        {
            remove(logoutButton);
            // After the button is deallocated the field is cleared, so createLogoutDecorator can
            // make a fresh button later.
            logoutButton._deallocate();
            logoutButton = null;
            validate();
            repaint();
        }
    }
    
    /**
     * The previous navigator is removed and deallocated, so callers must not reuse it. The
     * argument must not be null, because Container.add rejects null; use removeNavigator to clear
     * it.
     */
    public void addNavigator(JComponent aNavigator)
    {
        if( navigator != null )
        {
            remove(navigator);
            if( navigator instanceof Deallocate )
            {
                ((Deallocate) navigator)._deallocate();
            }
        }
        navigator = aNavigator;
        add(navigator);
        validate();
        repaint();
    }
    
    public void removeNavigator()
    {
        if( navigator != null )
        {
            remove(navigator);
            if( navigator instanceof Deallocate )
            {
                ((Deallocate) navigator)._deallocate();
            }
        }
        // The field is cleared and the layout refreshed even when no navigator was set.
        navigator = null;
        validate();
        repaint();
    }
    
    public JComponent getNavigator()
    {
        return navigator;
    }
    
    public Dimension getPreferredSize()
    {
        return (Dimension)preferredSize.clone();
    }

    //Implementation of Layout manager
    public void addLayoutComponent(String name, Component comp)
    {
    }
    public void removeLayoutComponent(Component comp)
    {
    }
    /**
     * Gives the same fixed 1024 by 81 size as getPreferredSize, again as a copy.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        return (Dimension)preferredSize.clone();
    }
    public Dimension minimumLayoutSize(Container parent)
    {
        return null;
    }
    /**
     * Places children from the right edge leftward. With width 1024 and height 81, the bar goes to
     * y 52 with height 29, and buttons sit at y (52 - 15) / 2 = 18. Close goes to x 989, maximize
     * to 968, minimize to 947 and logout to 920. The navigator then gets at most 893 pixels of
     * width.
     */
    public void layoutContainer(Container parent)
    {
        int width = parent.getWidth();
        int height = parent.getHeight();
        int applHeight = 29;
        height -= applHeight;
        // height now holds only the strip above the application bar, and the button row is centred
        // in it.
        applicationBar.setBounds(0, height, width, applHeight);
        int y = (height - 15) / 2; 
        
        int x = width-20;
        boolean hasFrameButtons = false;
        if( closeButton != null )
        {
            x -= 15;
            closeButton.setBounds(x, y, 15, 15);
            hasFrameButtons = true;
        }
        if( maximizeButton != null )
        {
            x -= 21;
            maximizeButton.setBounds(x, y, 15, 15);
            hasFrameButtons = true;
        }
        if( minimizeButton != null )
        {
            x -= 21;
            minimizeButton.setBounds(x, y, 15, 15);
            hasFrameButtons = true;
        }
        if( logoutButton != null )
        {
            // The extra 27-pixel step separates logout from the frame buttons. Without frame
            // buttons, logout sits at width - 20, which is 1004 for a width of 1024.
            if( hasFrameButtons )
            {
                x -= 27;
            }
            logoutButton.setBounds(x, y, 15, 15);
        }
        if( navigator != null )
        {
            Dimension d = navigator.getPreferredSize();
            // x becomes the navigator's available width, leaving a 27-pixel gap before the
            // leftmost button. Its preferred width is used instead when it is smaller.
            x -= (27);
            if( d.width < x )
            {
                x = d.width;
            }
            // The navigator's height y + 15 reaches from the top down to the bottom edge of the
            // buttons. Validating it lays out its children for the new bounds.
            navigator.setBounds(0, 0, x, y+15);
            navigator.validate();
        }
    }
    
    private static final Dimension preferredSize = new Dimension(1024, 81);
}
