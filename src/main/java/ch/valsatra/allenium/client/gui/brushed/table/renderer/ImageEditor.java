package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.table.IBrushedMetalTableModel;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect.ObjectSelectDialog;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for image cells. Editing opens the object selector on image (6) and shape (7)
 * nodes; an accepted choice becomes the cell value as its node id, e.g. "1042", otherwise the
 * value is kept. The cell shows its picture meanwhile.
 */
public class ImageEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 4336993290460858411L;

	private ImageRenderer renderer;
	private Object currentValue;

	/** Indicates that the object selector is already opened. */
	private boolean opened;

	public ImageEditor(IBrushedMetalTableModel aModel) {
		renderer = new ImageRenderer(aModel);
	}

	/**
	 * A mouse starts editing with a double click only, so a single click just selects the cell.
	 */
	@Override
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			return ((MouseEvent) e).getClickCount() >= 2;
		}
		return true;
	}

	public Object getCellEditorValue() {
		return currentValue;
	}

	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
		currentValue = value;
		// The flag keeps repeated calls from queueing a second selector while one is pending or
		// open.
		if (!opened) {
			opened = true;
			// Deferred to a later event so this method can return the editor component first.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					ObjectSelectDialog dlg = null;
					try {
						dlg = new ObjectSelectDialog(SwingUtilities.getWindowAncestor(table), new int[] { 6, 7 });
						if (dlg.isAccepted()) {
							currentValue = Long.toString(((AcpNodeRecord) dlg.getSelectedNode().getUserObject()).getId());
						}
					} finally {
						// Done in finally so the flag is cleared and editing ends even if the
						// selector throws.
						opened = false;
						if (dlg != null) {
							dlg._deallocate();
						}
						fireEditingStopped();
					}
				}
			});
		}
		return renderer.getTableCellRendererComponent(table, value, true, true, row, column);
	}
}
