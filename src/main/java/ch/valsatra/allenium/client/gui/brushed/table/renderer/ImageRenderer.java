package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import talnora.image.ImageFactory;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableCellRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableUI;
import ch.valsatra.allenium.client.gui.brushed.table.IBrushedMetalTableModel;
import ch.valsatra.allenium.client.util.PictureLoader;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.util.Logging;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the picture of the image or shape node whose id is the cell value, e.g. "1042". An empty
 * or blank value shows nothing. Images come as thumbnails from the lob cache, shapes are drawn by
 * the model's convertShape. The row height is fitted through the model's adjustRowHeight.
 */
public class ImageRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = -5514744126314458553L;

	private IBrushedMetalTableModel model;

	/**
	 * Pictures already loaded, by cell value, so a repaint does not load them again. A value whose
	 * loading failed maps to null.
	 */
	private HashMap<String, Icon> icons = new HashMap<String, Icon>();

	public ImageRenderer(IBrushedMetalTableModel aModel) {
		model = aModel;
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setBackground(table.hasFocus() ? BrushedMetalTableCellRenderer.selectedFocusedStartColor : BrushedMetalTableCellRenderer.selectedNotFocusedStartColor);
		} else {
			setBackground((row % 2 == 0) ? BrushedMetalTableUI.evenRowColor : BrushedMetalTableUI.oddRowColor);
		}
		setIcon(getPicture(value.toString().trim()));
		model.adjustRowHeight(table, this, row, column);
		return this;
	}

	private Icon getPicture(String aId) {
		if (aId.length() == 0) {
			return null;
		}
		if (icons.containsKey(aId)) {
			return icons.get(aId);
		}
		Icon icon = null;
		try {
			Object picture = PictureLoader.loadPicture(Long.parseLong(aId), true);
			if (picture instanceof SlideLobData) {
				SlideLobData lob = (SlideLobData) picture;
				icon = ImageFactory.createImageIcon(lob.getLobData(), lob.getNodeRecord().getAttributes().getString("extension"));
			} else if (picture != null) {
				icon = new ImageIcon(model.convertShape((AcpNodeRecord) picture));
			}
		} catch (Throwable ex) {
			// An id that is not a number or a node that cannot be loaded shows an empty cell.
			Logging.logWarning(ex);
		}
		icons.put(aId, icon);
		return icon;
	}
}
