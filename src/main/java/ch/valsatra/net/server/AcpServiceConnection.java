/*
 * Declares what a service sees of a client connection: ids, size limits, sending messages, group
 * or global broadcasts, and disconnecting.
 */
package ch.valsatra.net.server;

import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpNotificationMessage;

public interface AcpServiceConnection
	{
	public long getConnectionId();

	public long getUserId();

	long getMaxDocSize();

	long getMaxImageSize();

	public void postMessage(AcpMessage msg);

	void broadcastGroup(AcpNotificationMessage msg);

	public void broadcastAll(AcpNotificationMessage msg);

	public void disconnect(int reason, String text);
	}
