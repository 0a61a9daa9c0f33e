package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/** 
 * Links the node in a copy to a parent. Copy means the element will have the same usergroup as the parent folder.  
 * Call: AcpServiceDispatcher#nodeCopy
 * Result: AcpNodeCopyRes
 *         AcpNodeMessageRes
 */
public class AcpNodeCopyReq extends AcpMessage
{
	private static final long serialVersionUID = -2187651181552024354L;
	
	/**
	 * Set node object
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
		// The array is kept as given, not copied; later changes by the caller show through.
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
	 * Returns the copy object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeCopy";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// Either record may still be null when this is called. The catch then returns a fixed
		// text, so logging never throws.
		try
			{
			StringBuilder buffer 
				= new StringBuilder("AcpNodeCopyReq parentId=");
			buffer.append(parentRecord.getId());
			buffer.append(" componentId=");
			buffer.append(nodeRecord.getId());
			return buffer.toString();
			}
		catch (Throwable ex)
			{
			return "AcpNodeCopyReq null";
			}
		}
		
	/** Component record */
	private AcpNodeRecord nodeRecord;
	
	/** Parent record */
	private AcpNodeRecord parentRecord;
	
	/** Position */
	private int position;
	
	/** Position list */
	private long positionList[];
}
