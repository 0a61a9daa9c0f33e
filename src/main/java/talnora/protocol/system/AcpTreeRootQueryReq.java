/*
 * Serializable request with no payload that names its server-side handler through the fully
 * qualified class string returned by getServiceClass.
 */
package talnora.protocol.system;

public class AcpTreeRootQueryReq extends AcpMessage
{
	private static final long serialVersionUID = -8111130780719101948L;

	public String getServiceClass()
	{
		return "ch.valsatra.allenium.server.service.system.AcpTreeRootQuery";
	}
	
	public String toString()
	{
		return "AcpTreeRootQueryReq";
	}
}
