/*
 * Request that sends one full node record, including its attributes and data, to the node update
 * service named by getServiceClass.
 */
package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

public class AcpNodeUpdateReq extends AcpMessage {
    private static final long serialVersionUID = -940593289236665031L;

    public AcpNodeUpdateReq(AcpNodeRecord aNode) {
        record = aNode;
    }

    public AcpNodeRecord getRecord() {
        return record;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.node.AcpNodeUpdate";
    }

    /**
     * Checks for null explicitly instead of catching an exception and returns "AcpNodeUpdateReq
     * null" when no record was given. Otherwise it prints the id and identifier, for example
     * "AcpNodeUpdateReq resourceId=7 name= root".
     */
    public String toString() {
        if (record != null) {
            StringBuilder buf = new StringBuilder();
            buf.append("AcpNodeUpdateReq");
            buf.append(" resourceId=");
            buf.append(record.getId());
            buf.append(" name= ");
            buf.append(record.getIdentifier());
            return buf.toString();
        }
        return "AcpNodeUpdateReq null";
    }

    protected AcpNodeRecord record;
}
