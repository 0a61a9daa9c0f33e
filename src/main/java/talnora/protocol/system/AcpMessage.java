/*
 * Abstract base for the request, response and notification messages. Each one is serializable, is
 * an InfoBus event and holds a transaction id. Subclasses return the server service class that
 * should handle them.
 */
package talnora.protocol.system;

import ch.valsatra.runtime.infobus.InfoBusEvent;

import java.io.Serializable;

public abstract class AcpMessage implements InfoBusEvent, Serializable {
    private static final long serialVersionUID = -6889104250756690418L;

    public AcpMessage() {
        // nothing to do
    }

    public AcpMessage(long id) {
        this.transactionId = id;
    }

    /**
     * Response and notification messages return null here, meaning they address no service.
     */
    public abstract String getServiceClass();

    /**
	 * @return the transactionId
	 */
	public long getTransactionId() {
		return transactionId;
	}

	/**
	 * @param id the transactionId to set
	 */
	public void setTransactionId(long id) {
		this.transactionId = id;
	}

	private long transactionId;
}
