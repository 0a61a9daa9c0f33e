package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Deletes the node record. If the parent is a folder, the folder parameter must be set. If the parent is
 * a node then all instances of that specific node will be detroyed. So all related childrens will be destroyed too.
 * Call: AcpServiceDispatcher#nodeDelete
 * Result: AcpNodeDeleteRes
 *         AcpNodeMessageRes
 */
public class AcpNodeDeleteReq extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = 7524316805821207479L;
	
	/**
	 * Set parent
	 */
	public void setParentRecord(AcpNodeRecord aParent)
		{
		parentRecord = aParent;
		}
		
	/**
	 * Set node object
	 * @param aRecord record
	 */
	public void setNodeRecord(AcpNodeRecord aRecord)
		{
		nodeRecord = aRecord;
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
	 * Returns the delete object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeDelete";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// The catch covers a null node record and returns a fixed text instead of throwing. The
		// parent record is not part of the output.
		try
			{
			StringBuilder buffer = new StringBuilder("AcpNodeDeleteReq resourceId=");
			buffer.append(nodeRecord.getId());
			return buffer.toString();
			}
		catch (Throwable ex)
			{
			return "AcpNodeDeleteReq resourceId=null";
			}
		}
		
	/** Node record */
	protected AcpNodeRecord nodeRecord;
	
	/** Parent object */
	protected AcpNodeRecord parentRecord;
}
