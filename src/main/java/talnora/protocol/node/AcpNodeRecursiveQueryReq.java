/*
 * Request to the named node service for a recursive query that starts at one node id and is
 * filtered by an integer type. Both values are fixed at construction and only read afterwards.
 */
package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

public class AcpNodeRecursiveQueryReq extends AcpMessage {
    private static final long serialVersionUID = 3952404729432586597L;

    public AcpNodeRecursiveQueryReq(long aNodeId, int aType) {
        nodeId = aNodeId;
        type = aType;
    }

    public int getType() {
        return type;
    }

    public long getNodeId() {
        return nodeId;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.node.AcpNodeRecursiveQuery";
    }

    public String toString() {
        return "AcpNodeRecursiveQueryReq";
    }

    private long nodeId;
    /**
     * The -1 default is always replaced, since the only constructor assigns type.
     */
    private int type = -1;
}
