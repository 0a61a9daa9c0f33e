/*
 * Loads node records for a list of ids in one read transaction and answers with them as a list.
 * Any id of 0 is looked up as id 1 instead.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeListQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeListQuery extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException {
        AcpNodeListQueryReq req = (AcpNodeListQueryReq) service.getMessage();
        
        long[] ids = req.getIds();
        // Example: ids {0, 5} become {1, 5} before the query, so asking for 0 returns node 1's
        // record. An empty array passes straight through to nodeQuery.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) ids[i] = 1;
        }
        
        query = ServiceUtility.createQuery();
        query.startTransaction();
        
        ArrayList<AcpNodeRecord> list = query.nodeQuery(ids);
        
        // Nothing is written, so the commit only ends the read transaction before the reply is
        // sent.
        query.commit();

        service.postMessage(new AcpResponseMessage(list, req.getTransactionId()));
    }
}
