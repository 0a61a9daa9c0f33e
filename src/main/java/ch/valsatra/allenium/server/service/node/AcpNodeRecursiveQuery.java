/*
 * Collects a node and all of its descendants, loads their records in one query, and returns only
 * those whose type equals the requested type. The starting node is included when its own type
 * matches.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeRecursiveQueryReq;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.collection.TLongArrayList;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeRecursiveQuery extends ServiceHandlerAdapter {

    protected void securedExecuteRequest(AcpServiceParameter service) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException {
        AcpNodeRecursiveQueryReq req = (AcpNodeRecursiveQueryReq) service.getMessage();
        
        int type = req.getType();
        long nodeid = req.getNodeId();

        ArrayList<AcpNodeRecord> nodes = null;

        query = ServiceUtility.createQuery();
        query.startTransaction();
        
        TLongArrayList childrenids = new TLongArrayList();
        // Gathers every descendant id recursively. The start node's own id is added afterwards so
        // it is fetched in the same query.
        NodeUtility.nodeRecursiveChildrenIdQuery(query, nodeid, childrenids);
        childrenids.add(nodeid);
        
        nodes = query.nodeQuery(childrenids.toNativeArray());
        
        query.commit();

        ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
        
        // A null result from the query produces an empty list rather than a null response.
        if (nodes != null) {
            Iterator<AcpNodeRecord> iter = nodes.iterator();
            while (iter.hasNext()) {
                AcpNodeRecord r = iter.next();
                // Example: for type 6, a folder holding two type-6 nodes and one type-2 node
                // returns just the two type-6 records.
                if (r.getType() == type) {
                    list.add(r);
                } 
            }
        } 
        
        service.postMessage(new AcpResponseMessage(list, service.getMessage().getTransactionId()));
    }
}
