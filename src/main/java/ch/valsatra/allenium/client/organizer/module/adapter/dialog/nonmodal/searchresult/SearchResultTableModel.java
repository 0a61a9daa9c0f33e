/*
 * Read-only Swing table model over a list of node search results, with one row per list entry and
 * three columns: localized node type, identifier and comment. The constructor keeps the list by
 * reference, so the table shows it as it stands whenever Swing queries the model; no change events
 * are fired here. The dialog calls getSearchNodeInfo to map a selected row back to its entry.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.searchresult;

import talnora.protocol.node.AcpNodeSearchInfo;

import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.runtime.AppEnv;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SearchResultTableModel
		extends
		AbstractTableModel
{
	private static final long			serialVersionUID	= -2384921304896254106L;
	public static final int				COLUMN_TYPE			= 0;
	public static final int				COLUMN_NAME			= 1;
	public static final int				COLUMN_COMMENT		= 2;
	private ArrayList<AcpNodeSearchInfo> list;

	public SearchResultTableModel(ArrayList<AcpNodeSearchInfo> aList)
	{
		list = aList;
	}
	

	public AcpNodeSearchInfo getSearchNodeInfo(int aIndex)
	{
		// An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
		return list.get(aIndex);
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		// Always 3, taken from the header array so the column count and the headers stay in step.
		return columnName.length;
	}


	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return list.size();
	}



	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int aRowIndex, int aColumnIndex)
	{
		AcpNodeSearchInfo record = list.get(aRowIndex);
		switch (aColumnIndex)
		{
			case COLUMN_TYPE :
				// The node type is first mapped to a resource key through nodeIdNameMap, and that
				// key is then localized.
				return AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(record.node.getType()));
			case COLUMN_NAME :
				return record.node.getIdentifier();
			case COLUMN_COMMENT :
				return record.node.getComment();
			default :
				// Column indexes outside 0 to 2 yield null rather than an exception.
				return null;
		}
	}


	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int aRowIndex, int aColumnIndex)
	{
	}


	/**
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int aColumnIndex)
	{
		return columnName[aColumnIndex];
	}
		


	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int aRow, int aColumn)
	{
		return false;
	}

	/**
	 * Headers are localized once, at class initialization, and are not resolved again afterwards.
	 */
	private static final String[]		columnName			=
									{
			AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_TYPE"),
			AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_IDENTIFIER"),
			AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_COMMENT") };
}
