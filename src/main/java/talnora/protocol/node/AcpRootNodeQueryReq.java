/*
 * Request with no parameters that names the service for querying the root node. It carries no data
 * beyond the inherited transaction id.
 */
package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

public class AcpRootNodeQueryReq extends AcpMessage {
    private static final long serialVersionUID = 5788513547429819467L;

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.node.AcpRootNodeQuery";
    }

    public String toString() {
        return "AcprRootNodeQueryReq";
    }
}
