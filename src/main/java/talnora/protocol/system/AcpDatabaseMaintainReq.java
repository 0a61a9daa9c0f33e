/*
 * Request that sends a thumbnail settings record to the database maintenance service.
 * getDatabaseMaintainRecord returns the record exactly as it was passed in.
 */
package talnora.protocol.system;

public class AcpDatabaseMaintainReq extends AcpMessage {
    private static final long serialVersionUID = -7622996124813700048L;

    public AcpDatabaseMaintainReq(AcpDatabaseMaintainRecord aRecord) {
        super();

        record = aRecord;
    }

    public AcpDatabaseMaintainRecord getDatabaseMaintainRecord() {
        return record;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.system.AcpDatabaseMaintain";
    }

    /**
     * The text leaves out the Req suffix that the class name has.
     */
    public String toString() {
        return "AcpDatabaseMaintain";
    }

    private AcpDatabaseMaintainRecord record;
}
