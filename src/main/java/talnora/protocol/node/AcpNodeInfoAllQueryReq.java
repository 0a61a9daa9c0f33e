package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Queries all nodes.
 * Call: AcpServiceDispatcher#nodeInfoAllQuery
 * Result: AcpNodeInfoAllQueryRes
 */
public class AcpNodeInfoAllQueryReq extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = 891293263548444205L;
	
	/**
	 * Constructor
	 * @param aType type of query (AcpNodeData.LOADALL_XXX)
	 */
	public AcpNodeInfoAllQueryReq(int aType)
		{
		type = aType;
		}
		
	/**
	 * Returns the type of query
	 * @return type of query
	 */
	public int getType()
		{
		return type;
		}
	
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		// The service is named as text, so renaming that class is not caught by the compiler.
		return "ch.valsatra.allenium.server.service.node.AcpNodeInfoAllQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		return "AcpNodeInfoAllQueryReq";
		}
		
	/** Query type */
	private int type = -1;
}
