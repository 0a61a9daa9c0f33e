/*
 * Creates a new node together with its lob data in one transaction, then places it in the tree
 * under a parent, or at root level when the parent id is 0. The requester becomes owner and last
 * modifier. Unlike linking, no circular or duplicate checks run before the insert.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeLobInsertReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Only securedExecuteRequest is overridden here, and it does not call the superclass version.
 */
public class AcpNodeLobInsert extends AcpNodeInsert {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException {
        AcpNodeLobInsertReq req = (AcpNodeLobInsertReq) service.getMessage();
        
        AcpNodeRecord r = req.getNodeRecord();
        r.setModifyId(service.getUserId());
        r.setModifyTime(ServiceUtility.getModifyTime());
        r.setOwnerId(service.getUserId());
        
        int position = req.getPosition();
        long parentid = req.getParentRecord().getId();
              
        query = ServiceUtility.createQuery();
        query.startTransaction();

        // The node row is written before the lob, and the lob is stored under the id that r
        // reports after nodeInsert.
        query.nodeInsert(r);
        query.lobInsert(r.getId(), req.getLobData());

        long[] childrenids = null;
        
        if (parentid != 0) 
            childrenids = NodeUtility.nodeInsertTreeBranch(query, parentid, r, position);
        else
            childrenids = NodeUtility.nodeInsertTreeRoot(query, r, position);
        
        NodeUtility.clearNodeIdCache();
        
        query.commit();

        // Peers are notified with a plain insert request built from the node, parent and new child
        // order, so the lob bytes are never broadcast to the group.
        AcpNodeInsertReq msg = new AcpNodeInsertReq();
        msg.setNodeRecord(r);
        msg.setParentRecord(req.getParentRecord());
        msg.setPositionList(childrenids);
        
        // The response payload is the new node's id, boxed as a Long.
        service.postMessage(new AcpResponseMessage(new Long(r.getId()), req.getTransactionId()));
        service.broadcastGroup(new AcpNotificationMessage(msg, service.getUserId()));
    }
}
