/*
 * Request with no parameters that names the image service for querying all images. Only the
 * inherited transaction id goes with it.
 */
package talnora.protocol.system;

public class AcpAlleniumImageQueryAllReq extends AcpMessage {
	private static final long serialVersionUID = 7648669736798903017L;

	// /////////////////////////////////////////////////////////////////////////
	// override AcpMessage
	public String getServiceClass() {
		return "ch.valsatra.allenium.server.service.image.AcpAlleniumImageQueryAll";
	}

	public String toString() {
		return "AcpAlleniumImageQueryAllReq";
	}
}
