package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/** 
 * Changes the parent of the node. Move means the element will change the usergroup. 
 * For all elements under the given parent the usergroup will be changed to the default usergroup also.  
 * Call: AcpServiceDispatcher#nodeMove
 * Result: AcpNodeMoveRes
 *         AcpNodeMessageRes
 */
public class AcpNodeMoveReq extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = 7979371273028852574L;
	
	/**
	 * Set node object
	 * @param aRecord record
	 */
	public void setNodeRecord(AcpNodeRecord aRecord)
		{
		nodeRecord = aRecord;
		}
		
	/**
	 * Set old parent object
	 */
	public void setOldParentRecord(AcpNodeRecord aRecord)
		{
		oldParentRecord = aRecord;
		}
		
	/**
	 * Set old usergroup id object
	 */
	public void setOldUsergroupId(long aUsergroupid)
		{
		// Usergroup ids default to 0 if their setters are never called.
		oldUsergroupId = aUsergroupid;
		}
		
	/**
	 * Set new parent object
	 */
	public void setNewParentRecord(AcpNodeRecord aRecord)
		{
		newParentRecord = aRecord;
		}
		
	/**
	 * Set new usergroup id object
	 */
	public void setNewUsergroupId(long aUsergroupid)
		{
		newUsergroupId = aUsergroupid;
		}
		
	/**
	 * Sets the module
	 */
	public void setModule(String aModule)
		{
		module = aModule;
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
	 * Returns the old parent-record object
	 * @return old parent object
	 */
	public AcpNodeRecord getOldParentRecord()
		{
		return oldParentRecord;
		} 
		
	/**
	 * Returns the old usergroup id
	 * @return old usergroup id
	 */
	public long getOldUsergroupId()
		{
		return oldUsergroupId;
		} 
		
	/**
	 * Returns the new parent-record object
	 * @return new parent object
	 */
	public AcpNodeRecord getNewParentRecord()
		{
		return newParentRecord;
		} 
		
	/**
	 * Returns the new usergroup id
	 * @return new usergroup id
	 */
	public long getNewUsergroupId()
		{
		return newUsergroupId;
		} 
		
	/**
	 * Returns the module
	 * @return module
	 */
	public String getModule()
		{
		return module;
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
	 * Returns the move object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeMove";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// All three records must be set for the full text. If any one is null, the catch returns
		// the fixed fallback text, which uses the label AcpFolderMoveReq.
		try
			{
			StringBuilder buffer = new StringBuilder("AcpNodeMoveReq ");
			buffer.append("node =");
			buffer.append(nodeRecord.getId());
			buffer.append(" from= ");
			buffer.append(oldParentRecord.getId());
			buffer.append(" to= ");
			buffer.append(newParentRecord.getId());
			return buffer.toString();
			}
		catch (Throwable ex)
			{
			return "AcpFolderMoveReq null";
			}
		}
		
	/** Node record */
	protected AcpNodeRecord nodeRecord;
	
	/** Old parent record */
	protected AcpNodeRecord oldParentRecord;
	
	/** Old usergroup id */
	protected long oldUsergroupId;
	
	/** New parent record */
	protected AcpNodeRecord newParentRecord;
	
	/** New usergroup id */
	protected long newUsergroupId;
	
	/** Module */
	protected String module;
	
	/** Position */
	protected int position;
	
	/** Position list */
	protected long[] positionList;
}
