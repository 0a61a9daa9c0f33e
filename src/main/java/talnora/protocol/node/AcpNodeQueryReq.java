package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Queries the node record. To the record the binary large object will be attached.
 * Call: AcpServiceDispatcher#nodeQuery
 * Result: AcpNodeQueryRes
 *         AcpNodeMessageRes
 */
public class AcpNodeQueryReq extends AcpMessage
{
	private static final long serialVersionUID = -5679998331752826673L;
	
	/**
	 * Constructor
	 * @param aId id
	 */
	public AcpNodeQueryReq(long aId)
		{
		// A single id is wrapped in an array of length 1, and requestList stays false.
		ids = new long[1];
		ids[0] = aId;
		}
		
	/**
	 * Constructor
	 * @param aIdList id list
	 */
	public AcpNodeQueryReq(long[] aIdList)
		{
		// The flag records which constructor was used, not how many ids there are. For example,
		// new AcpNodeQueryReq(7) and new AcpNodeQueryReq(new long[]{7}) carry the same ids, but
		// only the second returns true from isRequestList. The array is kept by reference.
		ids = aIdList;
		requestList = true;
		}
		
	/**
	 * Get ids
	 * @return ids
	 */
	public long[] getIds()
		{
		return ids;
		}
		
	/**
	 * Test if it was a list request
	 * @return TRUE if it is a list request
	 */
	public boolean isRequestList()
		{
		return requestList;
		}
		
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		return "AcpNodeQueryReq";
		}
		
	/** Node identifiers */
	private long[] ids;

	/** List request */
	private boolean requestList;
}
