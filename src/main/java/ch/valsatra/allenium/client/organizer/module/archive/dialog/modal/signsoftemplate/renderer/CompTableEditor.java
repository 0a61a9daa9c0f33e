package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.renderer;

import ch.valsatra.allenium.client.gui.brushed.button.BrushedMetalPushButton;
import ch.valsatra.allenium.client.gui.brushed.table.IBrushedMetalTableModel;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.SignsOfTemplateDialog;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.runtime.AppEnv;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor that shows a button and, once the cell is selected, opens the SignsOfTemplateDialog
 * on the cell's TemplateSheetColumn array.
 */
public class CompTableEditor extends AbstractCellEditor implements
		TableCellEditor
{

	private static final long serialVersionUID = -3125196159715002L;
	private TemplateSheetColumn[] currentValue = new TemplateSheetColumn[0];
	private BrushedMetalPushButton editorComponent;

	/** Indicates that the property editor dialog is already opened. */
	private boolean opened;

	/** Create new CompTable. */
	public CompTableEditor()
	{
		initialize();
	}

	/** Constructor with a table model manager (not used). */
	public CompTableEditor(IBrushedMetalTableModel aManager)
	{
		initialize();
	}

	/**
	 * Initializes the editor button with a non-focusable orange border.
	 */
	private void initialize()
	{
		editorComponent = new BrushedMetalPushButton();
		editorComponent.setFocusable(false);
		editorComponent.setBorder(new LineBorder(Color.orange, 1, false));
	}

	public Object getCellEditorValue()
	{
		return currentValue;
	}

	/** Get as editor component the Button. */
	public Component getTableCellEditorComponent(JTable table, // the JTable
			Object value, // the value to assign to the cell at
							// [row,
			// column]
			boolean isSelected, // true if cell is selected
			int row, // row of the cell to render
			int column) // column of the cell to render
	{
		String label = AppEnv.getLocalizedString("COMP_TABLE");
		this.editorComponent.setText(label);
		this.editorComponent.setPreferredSize(new Dimension(100, 50));
		this.editorComponent.setSize(50, 50);
		
		// Start empty so a cell whose value is not an array yields an empty array instead of the
		// previous cell's value.
		currentValue = new TemplateSheetColumn[0];
        if ((value instanceof TemplateSheetColumn[])) {
            currentValue = ((TemplateSheetColumn[]) value);

          // The flag keeps repeated calls from queueing a second dialog while one is pending or
          // open.
          if ((!this.opened) && (isSelected) ) {
            this.opened = true;
            final TemplateSheetColumn[] sheet = (TemplateSheetColumn[]) value;
            // Deferred to a later event so this method can return the button first.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                try {
                  SignsOfTemplateDialog dlg = new SignsOfTemplateDialog(sheet, "TITLE_TABLE_CONTENT");
                  // If not accepted, the array passed in stays the editor value.
                  if (dlg.isAccepted()) {
                    CompTableEditor.this.currentValue = dlg.getTemplateSheetColumn();
                  }

                }
                finally
                {
                  // Done in finally so the flag is cleared and editing ends even if the dialog
                  // throws.
                  CompTableEditor.this.opened = false;

                  CompTableEditor.this.fireEditingStopped();
                }
              }
            });
            
          }
	    }


		return editorComponent;
	}
}
