package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeMoveReq;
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeMove extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException {
        AcpNodeMoveReq req = (AcpNodeMoveReq) service.getMessage();
        
        AcpNodeRecord r = req.getNodeRecord();
        long newParentid = req.getNewParentRecord().getId();
        long oldParentid = req.getOldParentRecord().getId();
        int position = req.getPosition();
        
        if (newParentid == req.getNodeRecord().getId()) {
            service.postMessage(new AcpResponseMessage(new ValsaTraException(1012), req.getTransactionId()));
            return;
        }
        
        query = ServiceUtility.createQuery();
        query.startTransaction();
        
        long[] childrenids = null;
        
        if (oldParentid != 0 && oldParentid == newParentid) {
            /* Move node within the same parent - no circular reference check needed */
            childrenids = moveNodeWithinParent(oldParentid, r, position);
        } else if (oldParentid == 0 && newParentid == 0) {
            /* Move node within the usergroup (root level) */
            childrenids = moveNodeWithinUsergroup(r, position);
        } else {
            /* Move node to a different parent; a subfolder as new parent
             * needs a circular reference check
             */
            if (newParentid != 0) {
                TLongArrayList childrenidlist = new TLongArrayList();
                query.treeRecursiveChildrenIdQuery(r.getId(), childrenidlist);
                
                TLongArrayList newparentids = new TLongArrayList();
                query.treeRecursiveParentIdQuery(newParentid, newparentids);
                
                if (NodeUtility.checkCircularReference(newparentids, childrenidlist, r.getId())) {
                    query.commit();
                    service.postMessage(new AcpResponseMessage(new ValsaTraException(1012), req.getTransactionId()));
                    return;
                }
                if (NodeUtility.checkDoubleInsertion(query, req.getNewParentRecord(), r.getId())) {
                    query.commit();
                    service.postMessage(new AcpResponseMessage(new ValsaTraException(1006), req.getTransactionId()));
                    return;
                }
            }
            
            if (oldParentid != 0) {
                int oldcount = query.treeChildrenCount(oldParentid);
                int oldposition = query.treePositionQuery(oldParentid, r.getId());
                if (oldposition + 1 < oldcount) {
                    query.treeShift(oldParentid, 0, oldposition, -1, -1);
                }
                query.treeDelete(oldParentid, r.getId());
            } else {
                int oldcount = query.treeRootCount();
                int oldposition = query.treeRootPositionQuery(r.getId());
                if (oldposition + 1 < oldcount) {
                    query.treeRootShift(0, oldposition, -1, -1);
                }
                query.treeRootDelete(r.getId());
            }
      

            if (newParentid != 0) 
                childrenids = NodeUtility.nodeInsertTreeBranch(query, newParentid, r, position);
            else
                childrenids = NodeUtility.nodeInsertTreeRoot(query, r, position);
            
            NodeUtility.clearNodeIdCache();
        }
        
        query.commit();

        req.setPositionList(childrenids);
        
        service.postMessage(new AcpResponseMessage(req.getTransactionId()));
        service.broadcastGroup(new AcpNotificationMessage(req, service.getUserId()));
    }

    private long[] moveNodeWithinParent(long parentid, AcpNodeRecord record, int position) throws SQLException, ValsaTraException {
        int oldposition = query.treePositionQuery(parentid, record.getId());
        
        if (position == oldposition) {
            throw new ValsaTraException(40007);
        } else if (position > oldposition) {
            /* Move down: shift the nodes between the old and the new
             * position up by one, then set the position of the moved node
             */
            position--;
            int count = query.treeChildrenCount(parentid);
            if (position >= count) {
                position = count - 1;
            }
            query.treeShift(parentid, record.getId(), oldposition + 1, position, -1);
        } else {
            /* Move up: shift the nodes between the new and the old
             * position down by one, then set the position of the moved node
             */
            query.treeShift(parentid, record.getId(), position, oldposition - 1, 1);
        }
        query.treeUpdate(parentid, parentid, record.getId(), position);

        return query.treeChildrenIdQuery(parentid).toNativeArray();
    }
 

    private long[] moveNodeWithinUsergroup(AcpNodeRecord record, int position) throws SQLException, ValsaTraException {
        int oldposition = query.treeRootPositionQuery(record.getId());
        
        if (position == oldposition) {
            throw new ValsaTraException(40007);
        } else if (position > oldposition) {
            /* Move down: shift the nodes between the old and the new
             * position up by one, then set the position of the moved node
             */
            position--;
            int count = query.treeRootCount();
            if (position >= count) {
                position = count - 1;
            }
            query.treeRootShift(record.getId(), oldposition, position, -1);
        } else {
            /* Move up: shift the nodes between the new and the old
             * position down by one, then set the position of the moved node
             */
            query.treeRootShift(record.getId(), position, oldposition, 1);
        }
        query.treeRootUpdate(record.getId(), position);

        return query.treeRootChildrenIdQuery().toNativeArray();
    }
}
