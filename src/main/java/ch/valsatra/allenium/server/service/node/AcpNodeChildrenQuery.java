/*
 * Answers a request for the children of one node: the parent id comes from the request, the node
 * records below it are read in one transaction, and the list is returned in a response carrying
 * the request's transaction id.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeChildrenQueryReq;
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

public class AcpNodeChildrenQuery extends ServiceHandlerAdapter
{
    @Override
    protected void securedExecuteRequest(AcpServiceParameter aService)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException,
      InterruptedException,
      IOException, ParserConfigurationException, SAXException
    {
      AcpNodeChildrenQueryReq request = (AcpNodeChildrenQueryReq) aService.getMessage();
      long parentid = request.getId();
      // The commit comes before the post, so the reply is only sent once the read transaction has
      // closed; an exception from the query skips both steps.
      query = ServiceUtility.createQuery();
      query.startTransaction();
      ArrayList<AcpNodeRecord> children = query.nodeChildrenQuery(parentid);
      query.commit();
      aService.postMessage(new AcpResponseMessage(children, aService.getMessage().getTransactionId()));
    }
}
