/*
 * Looks up whether a stored lob matches the given bytes and, if so, answers with the owning node's
 * record; otherwise the answer carries null.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeLobExistQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeLobExistQuery extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException {
        AcpNodeLobExistQueryReq req = (AcpNodeLobExistQueryReq) service.getMessage();
        byte[] data = req.getData();
        
        query = ServiceUtility.createQuery();
        query.startTransaction();

        // Only a positive id counts as a match. A result of 0 or less leaves the record null, and
        // that null is sent back as the response payload.
        long nodeid = query.lobIdQuery(data);
        AcpNodeRecord r = null;
        if (nodeid > 0) {
            r = query.nodeQuery(nodeid);
        }

        query.commit();

        // service.getMessage() is the same message that was cast to req, so this is the request's
        // own transaction id.
        service.postMessage(new AcpResponseMessage(r, service.getMessage().getTransactionId()));
    }
}
