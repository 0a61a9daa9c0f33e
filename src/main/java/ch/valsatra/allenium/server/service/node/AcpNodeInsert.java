/*
 * Creates a node. The record is stamped with the caller as modifier and owner and with the modify
 * time, inserted, and linked under the given parent or at root level at the requested position.
 * After commit, the child id list is attached to the request, the new node id is returned, the
 * group is notified, and server settings are updated from the new record.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeInsertReq;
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

public class AcpNodeInsert extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException,
      InterruptedException,
      IOException, ParserConfigurationException, SAXException
    {
      AcpNodeInsertReq request = (AcpNodeInsertReq) aService.getMessage();
      AcpNodeRecord record = request.getNodeRecord();
      record.setModifyId(aService.getUserId());
      record.setModifyTime(ServiceUtility.getModifyTime());
      record.setOwnerId(aService.getUserId());
      int position = request.getPosition(); 
      long parentid = request.getParentRecord().getId();
      query = ServiceUtility.createQuery();
      query.startTransaction();
      query.nodeInsert(record);
      long[] childrenids = null;
      if (parentid != 0L)
        childrenids = NodeUtility.nodeInsertTreeBranch(query, parentid, record, position);
      else
        childrenids = NodeUtility.nodeInsertTreeRoot(query, record, position);
      NodeUtility.clearNodeIdCache();
      query.commit();
      request.setPositionList(childrenids);
      // record.getId() is read after nodeInsert, so the reply carries the id that the insert left
      // in the record.
      aService.postMessage(new AcpResponseMessage(new Long(record.getId()), request.getTransactionId()));
      aService.broadcastGroup(new AcpNotificationMessage(request, aService.getUserId()));
      // This runs after the reply and the broadcast, outside the transaction, so an exception here
      // does not undo the committed insert.
      ServiceUtility.updateServerSettings(record);
    }
}
