package ch.valsatra.allenium.client.gui.toolbox.handler;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
Handler aus den Dingen, die mit der Toolbox gemeinsam sind.
*/
public interface HandlerInterface {
    
    /**
    Ja nach Daten muess etwas ein- bzw. ausgeschaltet sein.
    */
    public boolean isDisabled();
 
    /**
    Returniert das Popup, das beim Rechtsklick angeboten wird.
    */
    public JPopupMenu getToolboxMenu();
    
    /**
    Liefert das PopupMenu fur den Tree oder einee Listbox, wenn
    der Handler dazu in der Lage ist. Ansonsten wird einfach null
    zurueck gegeben.
    */
    public JMenuItem createTreeMenu();
    
    /**
    Rechte Maustaste gedrueckt, es wurde im Popup ein Menuepunkt
    ausgewaehlt - der muss bearbeitet werden
    */
    public void processMenuAction(int menuIndex);
    
    /**
    Erfragt eine Statusbarzeile, die sich dazu eignet wenn man mit
    der Maus uebe rein Icon faehrt, auch mit Text belegen kann.
    */
    public String getStatusText();
}
