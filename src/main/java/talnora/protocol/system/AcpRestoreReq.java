/*
 * Request that names the system restore service and carries the source file name, which is given
 * at construction.
 */
package talnora.protocol.system;

public class AcpRestoreReq extends AcpMessage {
    private static final long serialVersionUID = 427678914694020866L;

    public AcpRestoreReq(String aFilename) {
        super();

        filename = aFilename;
    }

    public String getFilename() {
        return filename;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.system.AcpRestore";
    }

    public String toString() {
        return "AcpRestoreReq";
    }

    /**
     * Stored as passed, without a null check, and toString leaves it out.
     */
    private String filename;
}
