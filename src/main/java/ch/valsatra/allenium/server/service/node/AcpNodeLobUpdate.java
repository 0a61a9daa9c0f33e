/*
 * Replaces a node's lob data, removes its stored thumbnail, and saves the node record with a new
 * modifier and modify time, all in one transaction. Afterwards every connected client is notified,
 * not just the requester's group.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

public class AcpNodeLobUpdate extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException {
        AcpNodeLobUpdateReq req = (AcpNodeLobUpdateReq) service.getMessage();
        
        AcpNodeRecord node = req.getNode();
        
        query = ServiceUtility.createQuery();
        query.startTransaction();
        
        query.lobUpdate(node.getId(), req.getLobData());

        // The stored thumbnail is deleted so that the next thumbnail request in AcpNodeLobQuery
        // regenerates it from the new lob.
        query.thumbnailDelete(node.getId());
        
        node.setModifyId(service.getUserId());
        node.setModifyTime(ServiceUtility.getModifyTime());        
        
        query.nodeUpdate(node);

        query.commit();

        service.postMessage(new AcpResponseMessage(req.getTransactionId()));
        // The notification carries the updated node with null lob data, so the content bytes are
        // not broadcast.
        service.broadcastAll(new AcpNotificationMessage(new AcpNodeLobUpdateReq(node, null), service.getUserId()));
    }
}
