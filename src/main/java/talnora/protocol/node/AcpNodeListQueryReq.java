package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Queries the list records of a folder.
 * Call: AcpServiceDispatcher#nodeListQuery
 * Result: AcpNodeListQueryRes
 */
public class AcpNodeListQueryReq extends AcpMessage
{
	private static final long serialVersionUID = -3976934793781955265L;
	
	/**
	 * Constructor
	 * @param aIds identifiers
	 */
	public AcpNodeListQueryReq(long[] aIds)
		{
		// The array is kept by reference and may be null or empty; nothing is checked here.
		ids = aIds;
		}
		
	/**
	 * Returns the identifiers
	 */
	public long[] getIds()
		{
		return ids;
		}
		
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeListQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		return "AcpNodeListQueryReq";
		}
		
	/** Ids */
	private long[] ids;
}
