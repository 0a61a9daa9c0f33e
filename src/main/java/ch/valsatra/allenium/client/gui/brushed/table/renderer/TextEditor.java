package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import ch.valsatra.allenium.client.gui.brushed.table.IBrushedMetalTableModel;

import javax.swing.DefaultCellEditor;

/**
 * Text cell editor on a TextFieldEditor. A double click or typing starts editing; the value is
 * the edited text.
 */
public class TextEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 8205245468312787045L;

	/** The table model manager is not used. */
	public TextEditor(IBrushedMetalTableModel aModel) {
		super(new TextFieldEditor());
	}
}
