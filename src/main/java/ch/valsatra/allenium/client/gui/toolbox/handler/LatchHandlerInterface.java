package ch.valsatra.allenium.client.gui.toolbox.handler;

import javax.swing.ImageIcon;

/**
Definiert einen Handler fuer Latches.
*/
public interface LatchHandlerInterface extends HandlerInterface {
 
    /**
    Latch muss reseted werden.
    */
    public void clearLatch();
    
    /**
    Latch muss auf on oder off gesetzt werden.
    */
    public void setLatched(boolean onOff);

    /**
    Erfragt ob dieser Latch gedrueckt ist.
    */
    public boolean isLatched();

    /**
    Liefert das IdelIcon fuer diese Komponente.
    */
    public ImageIcon getIdleIcon();

    /**
    Liefert das PressedIcon fuer diese Komponente.
    */
    public ImageIcon getPressedIcon();
    
    /**
    Liefert das Icon fuer disabled.
    */
    public ImageIcon getDisabledIcon();
}
