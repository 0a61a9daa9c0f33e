/*
 * Abstract base for the brushed-metal table models, with defaults for IBrushedMetalTableModel: row
 * edits do nothing and every cell reports disabled. adjustRowHeight records a measured height for
 * each row and column and sets the row to the largest one recorded. convertShape renders a
 * record's SVG data into a 40 by 40 PNG.
 */
package ch.valsatra.allenium.client.gui.brushed.table;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.media.pslide.util.SvgPainter;
import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGRepository;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class BrushedMetalTableModelAdapater extends AbstractTableModel implements IBrushedMetalTableModel {
	private static final long serialVersionUID = 9219870686826015038L;

	/**
	 * Outer index is the row and inner index the column; each value is the last preferred height
	 * plus 5 measured for that cell, and zero where a column was never measured.
	 */
	private List<List<Integer>> rowColHeight;

	public BrushedMetalTableModelAdapater() {
		rowColHeight = new ArrayList<List<Integer>>();
	}
	
	@Override
	public boolean isCellDisabled(int aRow, int aColumn) {
		// Returns true for every cell; subclasses override this to enable cells.
		return true;
	}

	/**
	 * Row edit hooks do nothing here; subclasses override the ones they support.
	 */
	@Override
	public void addRow() {
	}

	@Override
	public void insertRow(int aRow) {
	}

	@Override
	public void deleteRow(int aRow) {
	}

	@Override
	public void adjustRowHeight(JTable table, Component cellComponent, int aRow, int aColumn) {
		// The component is given its column's width before its preferred height is read, so a
		// width-dependent component reports the height for that width.
		int width = table.getColumnModel().getColumn(aColumn).getWidth();
		cellComponent.setSize(new Dimension(width, 1000)); // just a large number
		// The extra 5 pixels pad the row beyond the component's preferred height.
		int prefH = cellComponent.getPreferredSize().height + 5;
		// The capacity argument only presizes each new row list; it adds no elements, so the loop
		// below fills in the columns.
		while (this.rowColHeight.size() <= aRow) {
			this.rowColHeight.add(new ArrayList<Integer>(aColumn));
		}
		List<Integer> colHeights = this.rowColHeight.get(aRow); 
		// Missing columns are filled with 0 so that set at aColumn stays in range.
		while (colHeights.size() <= aColumn) {
			colHeights.add(0);
		}
		colHeights.set(aColumn, prefH);
		// The row takes the largest recorded height. With [25, 40] recorded and column 0 measuring
		// 30, the list becomes [30, 40] and the row stays at 40.
		int maxH = prefH;
		for (Integer colHeight : colHeights) {
			if (colHeight > maxH) {
				maxH = colHeight;
			}
		}
		// setRowHeight is called only when the height actually changes, which avoids relayout when
		// it does not.
		if (table.getRowHeight(aRow) != maxH) {
			table.setRowHeight(aRow, maxH);
		}
		
	}

	/**
	 * Loads the record's bytes as SVG into a new repository, then paints them with quality
	 * rendering hints into an image and returns the image encoded as PNG bytes.
	 */
	@Override
	public byte[] convertShape(AcpNodeRecord aRecord) throws IOException, ParserConfigurationException, SAXException {
		SVGRepository svgRepository = new SVGRepository();
		SvgPainter painter = null;
		try {
			URI xmlBase;
			// If the URI cannot be built, null is used as the key for both the load and the
			// lookup, so they still match.
			try {
				xmlBase = new URI("file:SvgShape");
			} catch (Throwable ex) {
				xmlBase = null;
			}
			svgRepository.loadSVG(xmlBase, aRecord.getData());
			SVGDiagram diagram = svgRepository.getDiagram(xmlBase);
			
			painter = new SvgPainter(diagram);
			painter.setAdjust(3);
			painter.setForeground(null);
			int width = 40;
			int height = 40;
			// An ARGB image keeps the unpainted area transparent in the PNG.
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) image.getGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
	
			
			painter.paint(g2d, width, height);
	
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			ImageIO.write(image, "png", ostream);			
			byte[] data = ostream.toByteArray();
			ostream.close();
			return data;
		} finally {
			// Runs on success and on failure alike; painter is still null if the error happened
			// before it was created.
			svgRepository._deallocate();
			if (painter != null) {
				painter._deallocate();
			}
		}
	}
	
	
}
