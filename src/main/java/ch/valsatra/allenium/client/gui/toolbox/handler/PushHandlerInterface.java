package ch.valsatra.allenium.client.gui.toolbox.handler;

import javax.swing.ImageIcon;

/**
Definiert einen Handler fuer PushButtons.
*/
public interface PushHandlerInterface extends HandlerInterface {
 
    /**
    Drucktaste wurde gedrueckt.
    */
    public void pressed();
    
    /**
    Knopf losgelassen.
    */
    public void released();
    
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
