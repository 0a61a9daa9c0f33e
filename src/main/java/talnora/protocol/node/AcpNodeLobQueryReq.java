package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Queries the binary large object.
 * Call: AcpServiceDispatcher#nodeLobQuery
 * Result: AcpNodeLobQueryRes
 *         AcpNodeMessageRes
 */
public class AcpNodeLobQueryReq extends AcpMessage
{
	private static final long serialVersionUID = 8615027875571258238L;
	
	/**
	 * Constructor
	 * @param aId id of resource
	 * @param aThumbnail thumbnail 
	 */
	public AcpNodeLobQueryReq(long aId, boolean aThumbnail)
		{
		// The thumbnail flag is passed on as given.
		id = aId;
		thumbnail = aThumbnail;
		}
		
	/**
	 * Returns the node id
	 */
	public long getId()
		{
		return id;
		}
		
	/**
	 * Return if a thumbnail is requested
	 * @return if a thumbnail is requested
	 */
	public boolean isThumbnail()
		{
		return thumbnail;
		}
		
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeLobQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		StringBuilder buffer = new StringBuilder("AcpNodeLobQueryReq ");
		buffer.append("resourceId=");
		buffer.append(id);
		return buffer.toString();
		}
		
	/** Node id */
	private long id;
	
	/** Thumbnail */
	private boolean thumbnail;
}
