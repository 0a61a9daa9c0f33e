package ch.valsatra.allenium.client.gui.toolbox;

import ch.valsatra.util.Deallocate;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
Ein Label in der Toolbox.
*/
public class ToolboxLabel extends JLabel implements ToolboxComponent, Deallocate {
    private static final long serialVersionUID = -1766344831286560183L;

    /**
    Model fuer diese Komponente.
    */
    private ModelToolboxLabelInterface model;

    /**
    Flag fuer die Deallocation.
    */
    private boolean deallocated;

    /**
    Erzeugen des Labels, bei Aendorungen im Model Label wieder
    neu painten (Und neuer Text besorgen).
    */
    public ToolboxLabel(ModelToolboxLabelInterface aModel) {
        super();
        setFont(ToolboxConstants.LABEL_FONT);
        setBorder(ToolboxConstants.LABEL_BORDER);
        setOpaque(true);
        setBackground(ToolboxConstants.LABEL_BACKGROUND);
        setForeground(ToolboxConstants.LABEL_FOREGROUND);
        setPreferredSize(new Dimension(150, 21));
        model = aModel;
        model.setComponent(this);
    }

    /**
    Deallocation dieser Komponente.
    */
    public void _deallocate() {
        // Both an explicit call and finalize may run; the flag makes the model be deallocated only
        // once.
        if (!deallocated) {
            deallocated = true;
            if (model instanceof Deallocate) { ((Deallocate) model)._deallocate(); }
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
    Returniert ActionKey dieses Eintrages.
    */
    public String getToolboxAction() {
        // With no model the action key is null.
        if (model != null) {
            return model.getAction();
        }
        return null;
    }

    /**
    Versucht die Genze in der Toolbox gut darstellen zu kwoenen.
    */
    public Dimension getPreferredSize() {
        // Always 150x21, whatever was passed to setPreferredSize. Longer text does not widen the
        // label.
        return new Dimension(150, 21);
    }
}
