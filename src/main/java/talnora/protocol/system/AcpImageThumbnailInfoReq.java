/*
 * Request with no parameters that names the image service for querying thumbnail information. It
 * carries nothing beyond the inherited transaction id.
 */
package talnora.protocol.system;

public class AcpImageThumbnailInfoReq extends AcpMessage {
	private static final long serialVersionUID = -4439259056292674173L;

	// /////////////////////////////////////////////////////////////////////////
	// override AcpMessage
	public String getServiceClass() {
		return "ch.valsatra.allenium.server.service.image.AcpImageThumbnailInfoQuery";
	}

	public String toString() {
		return "AcpImageThumbnailInfoReq";
	}
}
