/*
 * Contract for the brushed-metal table models: row add, insert and delete, fitting a row's height
 * to a rendered cell component, per-cell disabled state, and turning a node record's shape into
 * image bytes.
 */
package ch.valsatra.allenium.client.gui.brushed.table;

import talnora.protocol.node.AcpNodeRecord;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JTable;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface IBrushedMetalTableModel {

	public void addRow();
	public void insertRow(int aRow);
	public void deleteRow(int aRow);

	public void adjustRowHeight(JTable table, Component cellComponent, int aRow, int aColumn);
	
	public boolean isCellDisabled(int aRow, int aColumn);

	public byte[] convertShape(AcpNodeRecord aRecord) throws IOException, ParserConfigurationException, SAXException;
	
}
