package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Tests if the data exists already.
 * Call: AcpServiceDispatcher#nodeDataExistQuery
 * Result: AcpNodeDataExistQueryRes
 */
public class AcpNodeDataExistQueryReq extends AcpMessage
{
	/**
	 * Changing this value breaks deserialization of instances already serialized.
	 */
	private static final long serialVersionUID = 4119807386829661320L;
	
	/**
	 * Constructor
	 * @param aType name (AcpNodeRecord.SPECIFICATIONID_NAME)
	 * @param aData data
	 */
	public AcpNodeDataExistQueryReq(int aType, String aData)
		{
		// The type is passed on unchecked; the constructor's doc points to the
		// AcpNodeRecord.SPECIFICATIONID_ constants.
		type = aType;
		data = aData;
		}
		
	/**
	 * Returns the type
	 * @return type
	 */
	public int getType()
		{
		return type;
		}
		
	/**
	 * Returns the data
	 * @return data
	 */
	public String getData()
		{
		return data;
		}
		
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeDataExistQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// Neither type nor data is included in this text.
		return "AcpNodeDataExistQueryReq";
		}
	
	/** Type */
	private int type;
	
	/** Data */
	private String data;
}
