/*
 * Table content without resources of its own that passes a supplied variable list straight to the
 * table model through the listener it was built with. Loading and enabling do nothing, and
 * deallocation drops the listener reference once.
 */
package ch.valsatra.allenium.media.pslide.model.table;

import talnora.protocol.variable.VariableValue;

import ch.valsatra.util.Deallocate;

import java.util.ArrayList;
import java.util.HashMap;

public class ModelTableContentTemplate implements ModelTableContentInterface,
        Deallocate {
    
    private transient boolean deallocated;
    private transient ModelTableContentVariableListener model;
    
    public ModelTableContentTemplate(
            final ModelTableContentVariableListener aTableModel) {
        this.model = aTableModel;
    }

    @Override
    public void _deallocate() {
        if (!this.deallocated) {
            this.deallocated = true;
            this.model = null;
        }
    }
    
    @Override
    protected void finalize() {
        this._deallocate();
        try {
            super.finalize();
        } catch (final Throwable e) {
        }
    }
    
    @Override
    public int getId() {
        return ModelTable.TABLE_CONTENT_TEMPLATE;
    }
    
    @Override
    public void enableContent() {
        return;
    }
    
    @Override
    public void loadResource() {
    }
    
    public void setVariableList(
            final ArrayList<HashMap<String, VariableValue>> aList) {
        // The list is sent with the fixed category 5. This must not be called after _deallocate,
        // which clears the listener.
        model.updateContent(aList, 5);
    }

}
