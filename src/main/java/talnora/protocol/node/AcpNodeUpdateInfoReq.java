/*
 * Request that sends one info record to the node update-info service named by getServiceClass. The
 * record is given at construction and read back through getRecord.
 */
package talnora.protocol.node;

import talnora.protocol.system.AcpInfoRecord;
import talnora.protocol.system.AcpMessage;

public class AcpNodeUpdateInfoReq extends AcpMessage {
    private static final long serialVersionUID = 2160840122436383452L;

    public AcpNodeUpdateInfoReq(AcpInfoRecord aInfo) {
        info = aInfo;
    }

    public AcpInfoRecord getRecord() {
        return info;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.node.AcpNodeUpdateInfo";
    }

    /**
     * The catch turns any failure while reading the record, such as a null info, into the fixed
     * text "AcpNodeUpdateInfoReq null", so building log text from this request does not throw.
     */
    public String toString() {
        try {
            StringBuilder buf = new StringBuilder();
            buf.append("AcpNodeUpdateInfoReq");
            buf.append(" resourceId=");
            buf.append(info.getId());
            buf.append(" identifier=");
            buf.append(info.getIdentifier());
            return buf.toString();
        } catch (Throwable ex) {
            return "AcpNodeUpdateInfoReq null";
        }
    }

    private AcpInfoRecord info;
}
