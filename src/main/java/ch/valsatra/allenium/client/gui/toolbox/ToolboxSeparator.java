package ch.valsatra.allenium.client.gui.toolbox;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
Komponente fuer einen Separator in der Toolbox.
*/
public class ToolboxSeparator extends JComponent implements ToolboxComponent {
    private static final long serialVersionUID = -5617115048824816531L;
	/**
	 * Defaults of 15x21 match the toolbox label height.
	 */
	private int preferredWidth = 15;
    private int preferredHeight = 21;
    
	/**
	Erzeugen eines Separators mit Standardgroesse.
	*/
	public ToolboxSeparator() {}
    
	/**
	Erzeugen einers Separators mit spezifischer Groesse.
	*/
	public ToolboxSeparator(int aWidth, int aHeight) {
        preferredWidth = aWidth;
        preferredHeight = aHeight;
    }
    
    /**
    Liefert immer NULL, weil der Separator nie eine Aktion hat.
    */
    public String getToolboxAction() {
        return null;
    }
    
    /**
    Mimimale Groesse fuer diese Komponente.
    */
    public Dimension getMinimalSize() {
        // Returns the same size as the preferred size.
        return new Dimension(preferredWidth, preferredHeight);
    } 
    
    /**
    Bevorzugte Groesse fuer diese Komponente.
    */
    public Dimension getPreferredSize() {
        // A new Dimension each call, so a caller changing it does not alter the separator.
        return new Dimension(preferredWidth, preferredHeight);
    }
}
