/*
 * Reads one or several node records in a read-only transaction and answers with either a single
 * record or a list, depending on the request's list flag.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeQueryReq;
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

public class AcpNodeQuery extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException {
        AcpNodeQueryReq req = (AcpNodeQueryReq) service.getMessage();
        
        query = ServiceUtility.createQuery();
        query.startTransaction();

        long[] ids = req.getIds();
        
        ArrayList<AcpNodeRecord> list = null;
        AcpNodeRecord record = null;
        
        // With exactly one id only the single-record query runs. Any other count, including zero,
        // uses the list query.
        if (ids.length == 1) {
            record = query.nodeQuery(ids[0]);
        } else {
            list = query.nodeQuery(ids);
        }
        
        query.commit();

        // A single record is wrapped in a new list when a list is requested, so that list may hold
        // a null entry if the node was not found.
        if (req.isRequestList()) {
            if (list == null) {
                list = new ArrayList<AcpNodeRecord>();
                list.add(record);
            }
            service.postMessage(new AcpResponseMessage(list, req.getTransactionId()));
        } else {
            // If a single record is requested but several ids were sent, record is still null and
            // null is returned.
            service.postMessage(new AcpResponseMessage(record, req.getTransactionId()));
        }
        
    }
}
