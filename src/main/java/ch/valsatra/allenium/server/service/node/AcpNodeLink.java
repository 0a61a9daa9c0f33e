/*
 * Links an existing node record into the tree, either under a parent node or at root level when
 * the parent id is 0, and stamps the record with the requesting user and modify time. For a parent
 * node, two NodeUtility checks run first and can end the request early with an error response. The
 * insert, cache clear and commit all happen inside one transaction opened through ServiceUtility.
 * Only after the commit is the requester answered and the user's group notified, with the new
 * child order attached.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeLinkReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.collection.TLongArrayList;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

public class AcpNodeLink extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException {
        AcpNodeLinkReq req = (AcpNodeLinkReq) service.getMessage();
        
        AcpNodeRecord r = req.getNodeRecord();
        r.setModifyId(service.getUserId());
        r.setModifyTime(ServiceUtility.getModifyTime());
        
        int position = req.getPosition();
        long parentid = req.getParentRecord().getId();
        
        query = ServiceUtility.createQuery();
        query.startTransaction();
        
        // Checks are skipped for root links (parent id 0), because root level has no ancestors
        // that could close a loop.
        if (parentid != 0) {
            TLongArrayList childrenidlist = new TLongArrayList();
            // Collects every descendant id of the linked node and every ancestor id of the target
            // parent, so the circular check can compare the two sets.
            query.treeRecursiveChildrenIdQuery(r.getId(), childrenidlist);
            
            TLongArrayList newparentids = new TLongArrayList();
            query.treeRecursiveParentIdQuery(parentid, newparentids);
            
            // On a failed check the transaction is committed before anything has been written, and
            // the requester gets error 1012. No group broadcast is sent.
            if (NodeUtility.checkCircularReference(newparentids, childrenidlist, r.getId())) {
                query.commit();
                service.postMessage(new AcpResponseMessage(new ValsaTraException(1012), req.getTransactionId()));
                return;
            }
            // Also rejects a link the NodeUtility check reports as already present under this
            // parent, answering with error 1006.
            if (NodeUtility.checkDoubleInsertion(query, req.getParentRecord(), r.getId())) {
                query.commit();
                service.postMessage(new AcpResponseMessage(new ValsaTraException(1006), req.getTransactionId()));
                return;
            }
        }
        
        long[] childrenids = null;
        
        // Both helpers return the parent's or the root's child ids after insertion, and these
        // become the position list.
        if (parentid != 0) 
            childrenids = NodeUtility.nodeInsertTreeBranch(query, parentid, r, position);
        else
            childrenids = NodeUtility.nodeInsertTreeRoot(query, r, position);
        
        // The node id cache is cleared after the tree has changed, so later lookups do not serve
        // stale ids.
        NodeUtility.clearNodeIdCache();
        
        query.commit();

        // The request itself carries the new ordering to the group, so it must be updated before
        // the broadcast.
        req.setPositionList(childrenids);

        service.postMessage(new AcpResponseMessage(req.getTransactionId()));
        service.broadcastGroup(new AcpNotificationMessage(req, service.getUserId()));
    }
}
