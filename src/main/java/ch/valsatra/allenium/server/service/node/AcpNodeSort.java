/*
 * Re-numbers the children of a parent, or the root-level nodes when the parent id is 0, in the
 * ascending or descending order returned by the node id query. Each child's stored position is
 * then its index in that order. The resulting id order is sent to the requester's group as the
 * position list.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeSortReq;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeSort extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException {
        AcpNodeSortReq req = (AcpNodeSortReq) service.getMessage();
        long parentId = req.getParentNodeId();
        boolean ascending = req.getAscending();

        query = ServiceUtility.createQuery();
        query.startTransaction();

        long[] children = null;
        
        // Id 0 selects the root level, which uses the root-specific tree queries instead of the
        // per-parent ones.
        if (parentId == 0) {
            children = query.nodeRootIdQuery(ascending).toNativeArray();
            for (int i = 0; i < children.length; i++) {
                query.treeRootUpdate(children[i], i);
            }
        } else if (parentId != 0) {
            children = query.nodeChildrenIdQuery(parentId, ascending).toNativeArray();
            for (int i = 0; i < children.length; i++) {
                // The same parent id is passed as both old and new parent, so only the position
                // changes. Example: ids returned as [7, 3, 9] get positions 0, 1 and 2.
                query.treeUpdate(parentId, parentId, children[i], i);
            }
        } else {
            children = new long[0];
        }

        query.commit();

        // The broadcast request carries the new order so other clients can reorder without a
        // further query.
        req.setPositionList(children);

        service.postMessage(new AcpResponseMessage(req.getTransactionId()));
        service.broadcastGroup(new AcpNotificationMessage(req, service.getUserId()));
    }
}
