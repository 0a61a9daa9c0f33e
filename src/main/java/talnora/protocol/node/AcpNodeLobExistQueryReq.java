package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Checks if a resource with same checksum exists.
 * Call: AcpServiceDispatcher#nodeLobExistQuery
 * Result: AcpNodeLobExistQueryRes
 */
public class AcpNodeLobExistQueryReq extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = -4546590693642750747L;
	
	/**
	 * Constructor
	 */
	public AcpNodeLobExistQueryReq(byte[] aData)
		{
		// The whole byte array is held by reference and sent with the message.
		data = aData;
		}
		
	/**
	 * Returns the data
	 * @return data
	 */
	public byte[] getData()
		{
		return data;
		}
		
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeLobExistQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// The data is left out of this text.
		return "AcpNodeLobExistQueryReq";
		}
		
	/** Data */
	private byte[] data;
}
