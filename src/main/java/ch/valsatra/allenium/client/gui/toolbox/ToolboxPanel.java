/*
 * A Swing component that serves as its own layout manager and places a fixed array of toolbox
 * components left to right in array order. Each component gets its preferred size and is centred
 * vertically, after a 14-pixel left margin. The constructor adds each component and registers it
 * with the toolbox under its action key. _deallocate undoes both steps and deallocates any
 * component that supports it.
 */
package ch.valsatra.allenium.client.gui.toolbox;

import ch.valsatra.util.Deallocate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
Panel in der ein Block von Toolbox-Komponenten untergebracht werden
kann.
*/
public class ToolboxPanel extends JComponent implements LayoutManager, Deallocate {
    private static final long serialVersionUID = 5479599936898244382L;

	/**
    Komponenten, die in diesem Panel untergebracht werden sollen.
    */
    private ToolboxComponent[] components;

    /**
    Das Toolbox in den wir sind.
    */
    private Toolbox toolbox;

    /**
    Flag fuer die Deallocation.
    */
    private boolean deallocated;

    /**
    Erzeugen eines ToolboxPanels.
    */
    public ToolboxPanel(Toolbox aToolbox, ToolboxComponent[] aComponentList) {
        super();

        // The panel lays itself out, so every layout call comes back to the methods below and
        // works from the components array.
        setLayout(this);
        components = aComponentList;
        toolbox = aToolbox;

        for (int i = 0; i < components.length; i++) {
            // Each element must also be a JComponent, or this cast throws.
            add((JComponent) components[i]);
            toolbox.addPart(components[i].getToolboxAction(), components[i]);
        }
    }

    /**
    Deallocation dieser Komponente.
    */
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            if (components != null) {
                removeAll();
                for (int i = 0; i < components.length; i++) {
                    // Unregisters by the same action key that was used in the constructor, so the
                    // key must not change while the panel is in use.
                    toolbox.removePart(components[i].getToolboxAction());
                    if (components[i] instanceof Deallocate) {
                        ((Deallocate) components[i])._deallocate();
                    }
                }
            }
        }
    }

    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable e) {
            throw new RuntimeException();
        }
    }

    /**
     * Left empty because layout reads the components array directly, not what is added through the
     * container.
     */
    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    /**
    Liefert vorzugsgroesse fuer unsere Verhaeltnisse.
    */
    public Dimension preferredLayoutSize(Container parent) {
        // The width is 14 plus the sum of the preferred widths, and the height is the largest
        // preferred height but at least 29. For example, 150x21 and 15x21 give 179x29.
        int width = 14;
        int height = 29;
        if (components != null) {
            for (int i = 0; i < components.length; i++) {
                Dimension d = components[i].getPreferredSize();
                width += d.width;
                height = Math.max(height, d.height);
            }
        }

        return new Dimension(width, height);
    }

    /**
    Minimale Groesse dieses Panels.
    */
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(14, 29);
    }

    /**
    Layout der Komponenten dieses Panels vornehmen.
    */
    public void layoutContainer(Container parent) {
        if (components == null) {
            return;
        }

        // The y offset centres each component. A height of 29 and a preferred height of 21 give y
        // = 4, and a component taller than the panel gets a negative y.
        int height = getHeight();
        int x = 14;
        for (int i = 0; i < components.length; i++) {
            Dimension pref = components[i].getPreferredSize();
            int y = (height - pref.height) / 2;
            components[i].setBounds(x, y, pref.width, pref.height);
            x += pref.width;
        }
    }
}
