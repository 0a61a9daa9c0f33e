/*
 * Checks whether a node of a given type already holds the given data, and replies with the first
 * matching record or with null when nothing matches.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeDataExistQueryReq;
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

public class AcpNodeDataExistQuery extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException,
      InterruptedException,
      IOException, ParserConfigurationException, SAXException
    {
      AcpNodeDataExistQueryReq request = (AcpNodeDataExistQueryReq) aService.getMessage();
      query = ServiceUtility.createQuery();
      query.startTransaction();
      ArrayList<AcpNodeRecord> list = query.nodeEqualDataQuery(request.getType(), request.getData());
      // Only the first match is returned; if several nodes share the data, the rest are dropped,
      // and which one comes first depends on the order nodeEqualDataQuery returns.
      AcpNodeRecord r = (list.size() == 0) ? null : list.get(0); 
      query.commit();
      aService.postMessage(new AcpResponseMessage(r, request.getTransactionId()));
    }
}
