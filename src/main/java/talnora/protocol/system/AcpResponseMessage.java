/*
 * Response to a request, matched to it by the transaction id that every constructor takes. A
 * response is either a success with an optional result object or a failure with a
 * ValsaTraException. isSuccess tells which of getObject or getCause holds the value.
 */
package talnora.protocol.system;

import ch.valsatra.runtime.ValsaTraException;

public class AcpResponseMessage extends AcpMessage {
    private static final long serialVersionUID = -6922719743078830350L;

    /**
     * A success with no result, so getObject returns null.
     */
    public AcpResponseMessage(long aId) {
        super(aId);
        success = true;
    }

    /**
     * An ValsaTraException passed as the object makes this a failure: getObject returns null and
     * getCause returns the exception.
     */
    public AcpResponseMessage(Object aObject, long aId) {
        super(aId);
        if (aObject instanceof ValsaTraException) {
            success = false;
            cause = (ValsaTraException) aObject;
        } else {
            success = true;
            object = aObject;
        }
    }

    /**
     * The cause may be null, in which case toString reports "AcpResponseMessage(failed, null)".
     */
    public AcpResponseMessage(ValsaTraException aCause, long aId) {
        super(aId);
        success = false;
        cause = aCause;
    }

    public Object getObject() {

        return object;
    }

    public ValsaTraException getCause() {

        return cause;
    }

    public boolean isSuccess() {

        return success;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return null;
    }

    /**
     * A failure prints the cause's message rather than its toString, and a success prints the
     * object's toString.
     */
    public String toString() {
        if (success) {
            if (object == null) {
                return "AcpResponseMessage(success, null)";
            }
            StringBuilder buf = new StringBuilder();
            buf.append("AcpResponseMessage(success, ");
            buf.append(object.toString());
            buf.append(")");
            return buf.toString();
        }
        if (cause == null) {
            return "AcpResponseMessage(failed, null)";
        }
        StringBuilder buf = new StringBuilder();
        buf.append("AcpResponseMessage(failed, ");
        buf.append(cause.getMessage());
        buf.append(")");
        return buf.toString();
    }

    private boolean success;
    private ValsaTraException cause;
    private Object object;
}
