package ch.valsatra.allenium.client.gui.brushed.list;

import ch.valsatra.allenium.gui.GuiConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * Renders list items as transparent labels, selected items in bold.
 */
public class BrushedMetalListCellRenderer implements ListCellRenderer {

    /**
     * One label is reused for every cell, so each call must reset every property it changes, or
     * values from the previously drawn cell carry over.
     */
    private JLabel label = new JLabel() {
        private static final long serialVersionUID = 4920915185666226076L;
        @Override
        public Dimension getPreferredSize() {
            Dimension s = super.getPreferredSize();
            // Adds 10 pixels on top of the width already needed for text, icon and the 5-pixel
            // side borders.
            s.width += 10;
            return s;
        }
    };

    /**
     * Create the renderer
     */
    public BrushedMetalListCellRenderer() {
        // Not opaque, so the list background shows through; selection is marked only by the bold
        // font.
        label.setOpaque(false);
        label.setForeground(Color.black);
        label.setBorder(new EmptyBorder(1,5,1,5));
    }

    /**
     * Returns the component used to draw the list element.
     *
     * @param list the JList we're painting.
     * @param value the value returned by list.getModel().getElementAt(index).
     * @param index the cells index.
     * @param isSelected true if the specified cell was selected.
     * @param cellHasFocus true if the specified cell has the focus.
     * @return the component used to draw the list element.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        label.setForeground(Color.black);
        if (isSelected) {
            label.setFont(GuiConstants.BOLD_FONT);
        } else {
            label.setFont(GuiConstants.PLAIN_FONT);
        }
        label.setText(getText(value));
        label.setIcon(getIcon(value));
        return label;
    }

    /**
     * Get an icon based on the item to render
     *
     * @return Icon
     */
    public Icon getIcon(Object aObject) {
        // No icon by default; subclasses override to supply one per item.
        return null;
    }

    /**
     * Get a text based on the item to render
     *
     * @return String
     */
    public String getText(Object aObject) {
        // Default text is toString, so a null item throws NullPointerException; subclasses
        // override for other text.
        return aObject.toString();
    }
}
