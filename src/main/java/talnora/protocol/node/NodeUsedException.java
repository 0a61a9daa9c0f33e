/*
 * Exception with code 1017 that carries the node records still in use, and whose localized message
 * lists their identifiers.
 */
package talnora.protocol.node;

import ch.valsatra.runtime.ValsaTraException;

import java.util.ArrayList;

public class NodeUsedException extends ValsaTraException {
	private static final long serialVersionUID = 4334260982150618425L;

	public NodeUsedException(ArrayList<AcpNodeRecord> aList) {
		super(1017);

		objectList = aList;
	}

	/**
	 * With a null or empty list it returns the plain message. Otherwise it builds the inherited
	 * parameter array on the first call, so identifiers "a" and "b" give " / a, b", and it reuses
	 * that array on later calls.
	 */
	public String getLocalizedMessage() {
		if ((objectList == null) || (objectList.size() == 0)) {
			return super.getMessage();
		} else {
			if (parameter == null) {
				StringBuffer buf = new StringBuffer();
				buf.append(" / ");
				int size = objectList.size();
				for (int i = 0; i < size; i++) {
					if (i > 0) {
						buf.append(", ");
					}
					AcpNodeRecord o = objectList.get(i);
					buf.append(o.getIdentifier());
				}
				parameter = new String[1];
				parameter[0] = buf.toString();
			}
		}
		return super.getLocalizedMessage();
	}

	public ArrayList<AcpNodeRecord> getObjectList() {
		return objectList;
	}

	private ArrayList<AcpNodeRecord> objectList;
}
