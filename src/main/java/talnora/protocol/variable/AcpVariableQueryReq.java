/*
 * Serializable variable query request carrying a type and a user group id, routed to the service
 * class named in getServiceClass.
 */
package talnora.protocol.variable;

import talnora.protocol.system.AcpMessage;

public class AcpVariableQueryReq extends AcpMessage
{
	private static final long serialVersionUID = 6682330926351060512L;
	
	private int type;
	private long usergroupid;

	/**
	 * This form leaves usergroupid at 0, which is what getUsergroupId then returns.
	 */
	public AcpVariableQueryReq(int aType)
	{
		super();
		type = aType;
	}
	
	public AcpVariableQueryReq(int aType, long aUsergroupid)
	{
		super();
		type = aType;
		usergroupid = aUsergroupid;
	}
	
	public int getType()
	{
		return type;
	}
	
	public long getUsergroupId()
	{
		return usergroupid;
	}
	
	public String getServiceClass()
	{
		return "ch.valsatra.allenium.server.service.variable.AcpVariableQuery";
	}
	
	public String toString()
	{
		return "AcpVariableQueryReq";
	}
}
