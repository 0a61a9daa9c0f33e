package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Queries all children nodes of the node with the given id.
 * Call: AcpServiceDispatcher#nodeChildrenQuery
 * Result: AcpNodeChildrenQueryRes
 */
public class AcpNodeChildrenQueryReq extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = 2033844986507137563L;
	
	/**
	 * Constructor
	 * @param aId node identifier
	 */
	public AcpNodeChildrenQueryReq(long aId)
		{
		id = aId;
		}
		
	/**
	 * Returns the identifier
	 */
	public long getId()
		{
		return id;
		}
		
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		// The service is named as text, so renaming that class is not caught by the compiler.
		return "ch.valsatra.allenium.server.service.node.AcpNodeChildrenQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		return "AcpNodeChildrenQueryReq " + id;
		}
		
	/** Node identifier */
	private long id;
}
