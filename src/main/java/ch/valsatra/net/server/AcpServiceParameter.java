/*
 * A request's message together with the connection it arrived on.
 */
package ch.valsatra.net.server;

import talnora.protocol.system.AcpMessage;

public interface AcpServiceParameter extends AcpServiceConnection
	{
	public AcpMessage getMessage();

	public AcpServiceConnection getServiceConnection();
	}
