package ch.valsatra.allenium.client.gui.pane.bottom;

import ch.valsatra.allenium.client.gui.Constants;
import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedBlackMetalPanel;
import ch.valsatra.allenium.client.gui.events.UndecoratedFrameResizeDragListener;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.ClientFrameAdapter;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageAdviseEvent;
import ch.valsatra.runtime.status.StatusMessageIdleEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;

/**
 * Bottom bar of the main window, the counterpart of BrushedTopPanel. It shows the last status
 * message fired on the info bus, idle (such as the copyright at start) or advise. The panel is its
 * own layout manager.
 */
public class BrushedBottomPanel extends BrushedBlackMetalPanel implements LayoutManager
{
    private static final long serialVersionUID = -3185464302385617047L;

    private JLabel statusLabel;

    private final transient InfoBusListener statusListener;

    public BrushedBottomPanel()
    {
        setLayout(this);
        if( Constants.PANEL_BOTTOM_SHADOW )
        {
            setBottomShadow();
        }
        if( Constants.PANEL_BOTTOM_GRADIENT )
        {
            setVerticalGradient();
        }

        BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
        border.setBorderLine(0, Color.black, Color.white);
        setBorder(border);

        statusLabel = new JLabel();
        statusLabel.setOpaque(false);
        statusLabel.setFont(GuiConstants.PLAIN_FONT);
        statusLabel.setForeground(Color.lightGray);
        add(statusLabel);

        statusListener = new InfoBusListener()
        {
            public void processInfoBusEvent(InfoBusEvent evt)
            {
                if( evt instanceof StatusMessageIdleEvent )
                {
                    statusLabel.setText(((StatusMessageIdleEvent) evt).getText());
                }
                else
                {
                    statusLabel.setText(((StatusMessageAdviseEvent) evt).getText());
                }
            }
        };
        AppEnv.infoBus.addInfoBusListener(StatusMessageIdleEvent.class, statusListener);
        AppEnv.infoBus.addInfoBusListener(StatusMessageAdviseEvent.class, statusListener);

        ClientFrameAdapter clientFrame = ClientEnv.getClientFrame();
        // As in BrushedTopPanel, the resize grips exist only when running as an application: 5
        // pixels on the left, bottom and right edges, none at the top.
        if( clientFrame != null && clientFrame.isApplication() )
        {
            int frameResizer = 5;
            UndecoratedFrameResizeDragListener frdh = new UndecoratedFrameResizeDragListener(clientFrame.getMainFrame(), new Insets(0, frameResizer, frameResizer, frameResizer));
            addMouseListener(frdh);
            addMouseMotionListener(frdh);
        }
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
    public Dimension preferredLayoutSize(Container parent)
    {
        return (Dimension)preferredSize.clone();
    }
    public Dimension minimumLayoutSize(Container parent)
    {
        return (Dimension)preferredSize.clone();
    }
    public void layoutContainer(Container parent)
    {
        // The status text starts PANEL_BOTTOM_STATUS_DX from the sides and PANEL_BOTTOM_STATUS_DY
        // from the top.
        int width = parent.getWidth() - 2 * Constants.PANEL_BOTTOM_STATUS_DX;
        statusLabel.setBounds(Constants.PANEL_BOTTOM_STATUS_DX, Constants.PANEL_BOTTOM_STATUS_DY, width, statusLabel.getPreferredSize().height);
    }

    private static final Dimension preferredSize = new Dimension(1024, Constants.PANEL_BOTTOM_HEIGHT);
}
