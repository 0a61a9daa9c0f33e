/*
 * Searches nodes by name, comment and type up to a limit, and returns each hit with its ancestor
 * path. Only hits whose top-most ancestor is among the root entries from treeRootChildrenIdQuery
 * are kept, and all lookups run in one transaction.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeLikeQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeSearchInfo;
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

public class AcpNodeLikeQuery extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException,
      InterruptedException,
      IOException, ParserConfigurationException, SAXException
    {
      AcpNodeLikeQueryReq request = (AcpNodeLikeQueryReq) aService.getMessage();
      query = ServiceUtility.createQuery();
      query.startTransaction();
      ArrayList<AcpNodeRecord> list = query.nodeLikeQuery(request.getName(), request.getComment(), request.getType(), request.getLimit());
      TLongArrayList entries = query.treeRootChildrenIdQuery();
      ArrayList<AcpNodeSearchInfo> result = new ArrayList<AcpNodeSearchInfo>();
      Iterator<AcpNodeRecord> iter = list.iterator();
      while (iter.hasNext())
      {
        AcpNodeRecord r = iter.next();
        TLongArrayList parents = new TLongArrayList();
        // The code takes the last collected parent id as the top-most ancestor, and a node with no
        // parents counts as its own top; parents [5, 2] for node 9 give rootid 2, and the path
        // becomes [2, 5] after reversing.
        NodeUtility.nodeRecursiveParentIdQuery(query, r.getId(), parents, 0);
        long rootid = r.getId();
        if (parents.size() > 0)
          rootid = parents.get(parents.size() - 1);
        // Hits whose top ancestor is not in entries are dropped, so they never appear in the
        // result.
        if (entries.contains(rootid))
        {
          AcpNodeSearchInfo info = new AcpNodeSearchInfo();
          info.node = r;
          info.path = parents;
          info.path.reverse();
          result.add(info);
        }
      }
      query.commit();
      aService.postMessage(new AcpResponseMessage(result, aService.getMessage().getTransactionId()));
    }
}
