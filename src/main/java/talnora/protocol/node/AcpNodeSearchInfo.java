/*
 * Serializable holder that pairs a found node record with its path, given as a list of long ids.
 */
package talnora.protocol.node;

import ch.valsatra.collection.TLongArrayList;

import java.io.Serializable;

public class AcpNodeSearchInfo implements Serializable {
    private static final long serialVersionUID = 7380749816111265658L;

    public TLongArrayList path;
    public AcpNodeRecord node;
}
