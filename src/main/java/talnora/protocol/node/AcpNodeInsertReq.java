package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/** 
 * Inserts the new node record. If the parent is a folder, the folder parameter must be set. If the parent is
 * a node then all instances of the node will get the created record as a child too.
 * If its a folder, the itemname may be definded. If the parent is a node, then
 * the identifierid and the containerid must be defined.
 * Call: AcpServiceDispatcher#nodeInsert
 * Result: AcpNodeInsertRes
 *         AcpNodeMessageRes
 */
public class AcpNodeInsertReq extends AcpMessage
{
	private static final long serialVersionUID = -4716024666187963838L;
	
	/**
	 * Set insert object
	 * @param aRecord record
	 */
	public void setNodeRecord(AcpNodeRecord aRecord)
		{
		nodeRecord = aRecord;
		}
		
	/**
	 * Set parent object
	 */
	public void setParentRecord(AcpNodeRecord aRecord)
		{
		parentRecord = aRecord;
		}
		
	/**
	 * Set position
	 * @param aPosition position
	 */
	public void setPosition(int aPosition)
		{
		position = aPosition;
		}
	
	/**
	 * Set position list
	 * @param aPositionList position list
	 */
	public void setPositionList(long[] aPositionList)
		{
		// The array is kept as given, not copied, so later changes by the caller show through.
		positionList = aPositionList;
		}
		
	/**
	 * Returns the node-record object
	 * @return node object
	 */
	public AcpNodeRecord getNodeRecord()
		{
		return nodeRecord;
		} 
		
	/**
	 * Returns the parent-record object
	 * @return parent object
	 */
	public AcpNodeRecord getParentRecord()
		{
		return parentRecord;
		} 
		
	/**
	 * Returns the position
	 * @return position
	 */
	public int getPosition()
		{
		return position;
		}
		
	/**
	 * Returns the position list
	 * @return position list
	 */
	public long[] getPositionList()
		{
		return positionList;
		}
		
	/**
	 * Returns the insert object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeInsert";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// Either record may be null. The catch then returns a fixed text, so logging never fails.
		try
			{
			StringBuilder buffer = new StringBuilder("AcpNodeInsertReq ");
			buffer.append("parent resourceId=");
			buffer.append(parentRecord.getId());
			buffer.append(" name= ");
			// This prints the identifier, not the id, after the label "name= ".
			buffer.append(nodeRecord.getIdentifier());
			return buffer.toString();
			}
		catch (Throwable ex)
			{
			return "AcpNodeInsertReq null";
			}
		}
		
	/** Data record */
	protected AcpNodeRecord nodeRecord;
	
	/** Parent node */
	protected AcpNodeRecord parentRecord;
	
	/** Position */
	protected int position;
	
	/** Position list */
	protected long positionList[];
}
