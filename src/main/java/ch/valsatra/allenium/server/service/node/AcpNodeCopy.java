/*
 * Copies a node into a tree position. The incoming record is stamped with the caller as modifier
 * and owner and with the modify time, then inserted as a new node together with its stored binary
 * data. It is linked under the given parent or at root level. After commit, the child id list is
 * attached to the request, which is both acknowledged and broadcast to the caller's group.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeCopyReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpNodeCopy extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException,
      InterruptedException,
      IOException, ParserConfigurationException, SAXException
    {
      AcpNodeCopyReq request = (AcpNodeCopyReq) aService.getMessage();
      AcpNodeRecord record = request.getNodeRecord();
      record.setModifyId(aService.getUserId());
      record.setModifyTime(ServiceUtility.getModifyTime());
      record.setOwnerId(aService.getUserId());
      int position = request.getPosition(); 
      long parentid = request.getParentRecord().getId();
      query = ServiceUtility.createQuery();
      query.startTransaction();
      // copy lob
      byte[] data = query.lobQuery(record.getId());
      query.nodeInsert(record);
      if (data != null && data.length > 0)
        query.lobInsert(record.getId(), data);
      long[] childrenids = null;
      // A parent id of 0 places the node at root level instead of under a branch.
      if (parentid != 0L)
        childrenids = NodeUtility.nodeInsertTreeBranch(query, parentid, record, position);
      else
        childrenids = NodeUtility.nodeInsertTreeRoot(query, record, position);
      NodeUtility.clearNodeIdCache();
      query.commit();
      request.setPositionList(childrenids);
      aService.postMessage(new AcpResponseMessage(request.getTransactionId()));
      aService.broadcastGroup(new AcpNotificationMessage(request, aService.getUserId()));
    }
}
