/*
 * Returns info records for all nodes of the requested type, read inside one transaction on a query
 * object created for this request and sent back with the request's transaction id.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeInfoAllQueryReq;
import talnora.protocol.system.AcpInfoRecord;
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

public class AcpNodeInfoAllQuery extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException,
      InterruptedException,
      IOException, ParserConfigurationException, SAXException
    {
      AcpNodeInfoAllQueryReq request = (AcpNodeInfoAllQueryReq) aService.getMessage();
      int type = request.getType();
      query = ServiceUtility.createQuery();
      query.startTransaction();
      // Unlike AcpNodeAllQuery, this returns AcpInfoRecord entries rather than node records; the
      // commit happens before the reply.
      ArrayList<AcpInfoRecord> list = query.nodeInfoAllQuery(type);
      query.commit();
      aService.postMessage(new AcpResponseMessage(list, aService.getMessage().getTransactionId()));
    }
}
