package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * This activity informs the server about new nodes which a client has created via the nodeBulkInsert command. 
 * With this new nodes the user is informed. But the user must do a query to get the full new nodes. 
 * Call: AcpServiceDispatcher#nodeBulkInsert
 * Result: AcpNodeBulkInsertRes
 *         AcpNodeMessageRes
 */
public class AcpNodeBulkInsertInd extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = -8896075839737669370L;
	
	/**
	 * Constructor
	 */
	public AcpNodeBulkInsertInd(long aNodeId, long aUsergroupId, String aModule)
		{
		nodeId = aNodeId;
		usergroupId = aUsergroupId;
		module = aModule;
		}
		
	/**
	 * Returns the node id
	 * @return node id
	 */
	public long getNodeId()
		{
		return nodeId;
		}
	
	/**
	 * Returns the usergroup id
	 * @return usergroup id
	 */
	public long getUsergroupId()
		{
		return usergroupId;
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
	 * Returns the service class-name, none for this indication
	 */
	@Override
	public String getServiceClass() 
		{
		// An indication has no service to run, so null is returned here instead of a class name.
		return null;
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		return "AcpNodeBuldInsertInd " + nodeId; 
		}
		
	/** Node id */
	protected long nodeId;
	
	/** Usergroup id */
	protected long usergroupId;
	
	/** Module */
	protected String module;
}
