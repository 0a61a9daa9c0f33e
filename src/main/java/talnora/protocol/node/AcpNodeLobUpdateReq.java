package talnora.protocol.node;

import talnora.protocol.system.AcpBinaryDataInterface;
import talnora.protocol.system.AcpMessage;

/**
 * Updates the binary object using new binary data. Do not change the node!!!
 * Call: AcpServiceDispatcher#nodeLobUpdate
 * Result: AcpNodeLobUpdateRes
 */
public class AcpNodeLobUpdateReq extends AcpMessage implements AcpBinaryDataInterface
{
	private static final long serialVersionUID = -751733667581319551L;
	
	/**
	 * Constructor
	 * @param aNode node
	 * @param aData binary data
	 */
	public AcpNodeLobUpdateReq(AcpNodeRecord aNode, byte[] aData)
		{
		// Both node and data are kept by reference. The node goes along with the new bytes, but
		// only the bytes are meant to change.
		node = aNode;
		data = aData;
		}
		
	/**
	 * Returns the node
	 */
	public AcpNodeRecord getNode()
		{
		return node;
		}
		
	/**
	 * Return the binary data
	 * @return binary data
	 */
	@Override
	public byte[] getLobData()
		{
		return data;
		}
		
	/**
	 * Set the binary data
	 */
	@Override
	public void setLobData(byte[] aData)
		{
		data = aData;
		}
		
	/**
	 * Returns the update object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeLobUpdate";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// A null node gives a fixed text instead of an exception.
		try
			{
			StringBuilder buffer = new StringBuilder("AcpNodeLobUpdateReq ");
			buffer.append("resourceId= ");
			buffer.append(node.getId());
			return buffer.toString();
			}
		catch (Throwable ex)
			{
			return "AcpNodeLobUpdateReq null";
			}
		}
		
	/** Resource */
	private AcpNodeRecord node;
	
	/** Binary data */
	private byte[] data;
}
