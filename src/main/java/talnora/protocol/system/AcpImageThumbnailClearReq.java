/*
 * Request with no parameters that names the system service for clearing image thumbnails. Only the
 * transaction id goes with it.
 */
package talnora.protocol.system;

public class AcpImageThumbnailClearReq extends AcpMessage {
	private static final long serialVersionUID = -8899033149186254869L;

	// /////////////////////////////////////////////////////////////////////////
	// override AcpMessage
	public String getServiceClass() {
		return "ch.valsatra.allenium.server.service.system.AcpImageThumbnailClear";
	}

	public String toString() {
		return "AcpImageThumbnailClearReq";
	}
}
