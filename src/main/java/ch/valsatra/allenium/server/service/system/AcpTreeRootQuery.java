/*
 * Collects the ids of the tree root entries as a set and returns them to the requester under the
 * request's transaction id.
 */
package ch.valsatra.allenium.server.service.system;

import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.collection.TLongHashSet;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpTreeRootQuery extends ServiceHandlerAdapter
{
	@Override
	protected void securedExecuteRequest( AcpServiceParameter aService ) throws ClassNotFoundException, 
					InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, 
					IOException, ParserConfigurationException, SAXException
	{
		query = ServiceUtility.createQuery();
		// The hash set holds each root id once, and the reply is sent only after the commit.
		TLongHashSet rootids = query.treeRootEntryQuery();
		query.commit();
		aService.postMessage(new AcpResponseMessage( rootids, aService.getMessage().getTransactionId()) );
	}
	
}
