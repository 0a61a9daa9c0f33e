/*
 * Callbacks a table content source uses to reach its owning table model: registering value
 * listeners with the slide manager, reading the table's variable id, and pushing row maps with a
 * category.
 */
package ch.valsatra.allenium.media.pslide.model.table;

import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.util.ValueChangeListener;

import java.util.ArrayList;
import java.util.HashMap;

public interface ModelTableContentVariableListener {

    void removeVariableValueListener(ValueChangeListener aListener);
    void addVariableValueListener(ValueChangeListener aListener);
    long getVariableId();
    void updateContent(ArrayList<HashMap<String, VariableValue>> aList,
            int aVariableCategory);
    SlideManagerInterface getManager();

}
