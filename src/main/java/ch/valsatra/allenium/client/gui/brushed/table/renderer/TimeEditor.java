/*
 * Shows a Long value as its decimal text; any non-Long argument fails the cast.
 */
package ch.valsatra.allenium.client.gui.brushed.table.renderer;

public class TimeEditor extends TextFieldEditor {
    private static final long serialVersionUID = 1156253215790722013L;

    public void setTextObject(Object aValue) {
	setText(((Long) aValue).toString());
    }

}
