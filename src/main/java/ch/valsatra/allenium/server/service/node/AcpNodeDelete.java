/*
 * Removes a node from one place in the tree and, when that was its last place, removes the node
 * itself with its lob and thumbnail. The counts of its children and of its root and parent links
 * decide whether it may go, and a node in use is refused with the list of records using it. The
 * siblings after it are shifted, the node id cache is cleared, and after commit the caller gets a
 * response and the group a notification.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.NodeUsedException;
import talnora.protocol.system.AcpNotificationMessage;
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

public class AcpNodeDelete extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException,
      InterruptedException,
      IOException, ParserConfigurationException, SAXException
    {
      AcpNodeDeleteReq request = (AcpNodeDeleteReq) aService.getMessage();
      long nodeid = request.getNodeRecord().getId();
      long parentid = request.getParentRecord().getId();
      query = ServiceUtility.createQuery();
      query.startTransaction();
      int childrencount = query.treeChildrenCount(nodeid);
      int rootcount = query.treeRootCount(nodeid);
      int parentcount = query.treeParentCount(nodeid);
      // Block delete if there are children left
      if (childrencount > 0)
      {
        // The root and parent counts give how many places the node appears in; with children and
        // only one place left, removing it would leave the children with no place in the tree, so
        // the request is refused, while with two or more places the link may go.
        if (rootcount + parentcount <= 1)
        {
          query.commit();
          aService.postMessage(new AcpResponseMessage(new ValsaTraException(10007), request.getTransactionId()));
          return;
        }
      }
      // Block delete if the node is used
      ArrayList<AcpNodeRecord> used = query.nodeInUse(nodeid, request.getNodeRecord().getType());
      if (used.size() > 0)
      {
        query.commit();
        aService.postMessage(new AcpResponseMessage(new NodeUsedException(used), aService.getMessage().getTransactionId()));
        return;
      }
      if (parentid != 0L)
      {
        int oldposition = query.treePositionQuery(parentid, nodeid);
        int count = query.treeChildrenCount(parentid);
        // Siblings only need shifting when the node is not the last child: with oldposition 2 and
        // 5 children the later ones move by one, and with oldposition 4 nothing moves.
        if (oldposition + 1 < count)
          query.treeShift(parentid, 0L, oldposition, -1, -1);
        query.treeDelete(parentid, nodeid);
      }
      else
      {
        int oldposition = query.treeRootPositionQuery(nodeid);
        int count = query.treeRootCount();
        if (oldposition + 1 < count)
          query.treeRootShift(0L, oldposition, -1, -1);
        query.treeRootDelete(nodeid);
      }
      // Delete node from record if there are no more references
      if (rootcount + parentcount <= 1)
      {
          query.nodeDelete(nodeid);
          query.lobDelete(nodeid);
          query.thumbnailDelete(nodeid);
      }
      NodeUtility.clearNodeIdCache();
      query.commit();
      aService.postMessage(new AcpResponseMessage(request.getTransactionId()));
      aService.broadcastGroup(new AcpNotificationMessage(request, aService.getUserId()));
    }
}
