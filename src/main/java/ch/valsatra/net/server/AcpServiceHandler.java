/*
 * Implementations handle one request described by its parameter.
 */
package ch.valsatra.net.server;

public interface AcpServiceHandler
	{
	public void executeRequest(AcpServiceParameter aContext);
	}
