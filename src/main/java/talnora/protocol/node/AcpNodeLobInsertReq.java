package talnora.protocol.node;

import talnora.protocol.system.AcpBinaryDataInterface;

/**
 * Inserts the binary object using the given node record. 
 * Call: AcpServiceDispatcher#nodeLobInsert
 * Result: AcpNodeLobInsertRes
 */
public class AcpNodeLobInsertReq extends AcpNodeInsertReq implements AcpBinaryDataInterface
{
	/**
	 * Inherits node, parent, position and position list from AcpNodeInsertReq and adds the binary
	 * data.
	 */
	private static final long serialVersionUID = 148786782291837165L;
	
	/**
	 * Sets the binary data
	 * @param aData binary data
	 */
	@Override
	public void setLobData(byte[] aData)
		{
		data = aData;
		}
		
	/**
	 * Returns the binary data object
	 * @return binary data object
	 */
	@Override
	public byte[] getLobData()
		{
		return data;
		}
		
	/**
	 * Returns the insert object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		// Overrides the parent's service so this message is run by the lob insert service.
		return "ch.valsatra.allenium.server.service.node.AcpNodeLobInsert";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// A null parent or node record gives a fixed text instead of an exception.
		try
			{
			StringBuilder buffer = new StringBuilder("AcpNodeLobInsertReq ");
			buffer.append("parentid=");
			buffer.append(parentRecord.getId());
			buffer.append(" identifier= ");
			buffer.append(nodeRecord.getIdentifier());
			return buffer.toString();
			}
		catch (Throwable ex)
			{
			return "AcpNodeLobInsertReq null";
			}
		}
		
	/** Binary data */
	private byte[] data;
}
