/*
 * Handles a node update request: it stamps the record with the requesting user and a modification
 * time, writes it in one transaction, replies to the sender, notifies every connected client and
 * lets the server settings react to the changed node.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

public class AcpNodeUpdate extends ServiceHandlerAdapter
{
	@Override
	protected void securedExecuteRequest( AcpServiceParameter aService ) throws ClassNotFoundException, 
					InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, 
					IOException
	{
		AcpNodeUpdateReq req = (AcpNodeUpdateReq) aService.getMessage();
		AcpNodeRecord node = req.getRecord();
		// Both stamps overwrite the values received from the client, so the stored row carries the
		// server's user id and time.
		node.setModifyId(  aService.getUserId() );
		node.setModifyTime( ServiceUtility.getModifyTime() );
		query = ServiceUtility.createQuery();
	    query.startTransaction();
	    query.nodeUpdate( node );
	    // The commit comes before the reply and the broadcast, so clients are only told about a
	    // change that is already stored.
	    query.commit();
	    
	    // send the response to the sender
	    aService.postMessage( new AcpResponseMessage( req.getTransactionId()) );

	    // broadcast the message 
	    aService.broadcastAll( new AcpNotificationMessage(req, aService.getUserId()));
	    
	    // update the settings if necessary
	    ServiceUtility.updateServerSettings( node );
	}
}
