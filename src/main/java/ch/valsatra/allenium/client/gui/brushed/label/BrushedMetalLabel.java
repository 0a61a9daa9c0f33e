/*
 * Provides a JLabel with no background fill that uses the shared bold font. Each of the three
 * constructors hands its text and alignment to JLabel and then runs the same initialisation, so
 * they differ only in the initial text and alignment.
 */
package ch.valsatra.allenium.client.gui.brushed.label;

import ch.valsatra.allenium.gui.GuiConstants;

import javax.swing.JLabel;

public class BrushedMetalLabel extends JLabel {

    //~ Static/instance variables ................................................

    private static final long serialVersionUID = -3220309232029978167L;

    //~ Constructors .............................................................

    public BrushedMetalLabel() {
        initialize();
    }

    public BrushedMetalLabel(String aString) {
        super(aString);
        initialize();
    }

    public BrushedMetalLabel(String aString, int aHorizontalAlignment) {
        super(aString, aHorizontalAlignment);
        initialize();
    }

    //~ Methods ...................................................................

    private void initialize() {
        // Not opaque, so Swing does not fill the label's background and whatever the parent paints
        // shows behind the text.
        this.setOpaque(false);
        this.setFont(GuiConstants.BOLD_FONT);
    }
}
