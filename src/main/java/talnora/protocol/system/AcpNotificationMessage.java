/*
 * Message that carries an arbitrary object and can be tagged with the id of its originator. The
 * one-argument constructor leaves that id at 0. It addresses no service, so getServiceClass
 * returns null.
 */
package talnora.protocol.system;

public class AcpNotificationMessage extends AcpMessage {
    private static final long serialVersionUID = -4493154519189168233L;

    public AcpNotificationMessage(Object data) {
        object = data;
    }

    public AcpNotificationMessage(Object data, long originatorId) {
        object = data;
        this.originatorId = originatorId;
    }

    public Object getObject() {
        return object;
    }

    public long getOriginatorId() {
        return originatorId;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return null;
    }

    /**
     * Prints the originator and the object's toString. With no object the result is, for example,
     * "AcpNotificationMessage(5, null)".
     */
    public String toString() {
        if (object == null) {
            StringBuilder buf = new StringBuilder();
            buf.append("AcpNotificationMessage(");
            buf.append(originatorId);
            buf.append(", null)");
            return buf.toString();
        }
        StringBuilder buf = new StringBuilder();
        buf.append("AcpNotificationMessage(");
        buf.append(originatorId);
        buf.append(", ");
        buf.append(object.toString());
        buf.append(")");
        return buf.toString();
    }

    private Object object = null;
    private long originatorId = 0;
}
