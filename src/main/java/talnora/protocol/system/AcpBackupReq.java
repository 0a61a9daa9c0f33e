/*
 * Request that names the system backup service and carries the target file name, which is set at
 * construction.
 */
package talnora.protocol.system;

public class AcpBackupReq extends AcpMessage {
    private static final long serialVersionUID = 8906265714560206405L;

    public AcpBackupReq(String aFilename) {
        super();

        filename = aFilename;
    }

    public String getFilename() {
        return filename;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.system.AcpBackup";
    }

    public String toString() {
        return "AcpBackupReq";
    }

    /**
     * Stored as passed, without a null check, and toString leaves it out.
     */
    private String filename;
}
