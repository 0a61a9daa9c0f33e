/*
 * Request to sort the children of one parent node in ascending or descending order. The parent id
 * and direction are fixed at construction, and the position list stays null until setPositionList
 * is called.
 */
package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

public class AcpNodeSortReq extends AcpMessage {
    private static final long serialVersionUID = 5730782252724300983L;

    public AcpNodeSortReq(long aParentNodeId, boolean aAscending) {
        parentNodeId = aParentNodeId;
        ascending = aAscending;
    }

    public long getParentNodeId() {
        return parentNodeId;
    }

    public boolean getAscending() {
        return ascending;
    }

    public long[] getPositionList() {
        return positionList;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getPositionList.
     */
    public void setPositionList(long[] aPositionList) {
        positionList = aPositionList;
    }

    // /////////////////////////////////////////////////////////////////////////
    // override AcpMessage
    public String getServiceClass() {
        return "ch.valsatra.allenium.server.service.node.AcpNodeSort";
    }

    /**
     * Includes only the parent id, for example "AcpNodeSortReq Id=42".
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("AcpNodeSortReq");
        buf.append(" Id=");
        buf.append(parentNodeId);
        return buf.toString();
    }

    protected long parentNodeId;
    protected boolean ascending;
    protected long[] positionList;
}
