/*
 * Applies an update to a node's info record in one transaction, stamped with the requesting user
 * and modification time, then answers the sender and notifies the group.
 */
package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeUpdateInfoReq;
import talnora.protocol.system.AcpInfoRecord;
import talnora.protocol.system.AcpNotificationMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;

public class AcpNodeUpdateInfo extends ServiceHandlerAdapter
{
	@Override
	protected void securedExecuteRequest( AcpServiceParameter aService ) throws ClassNotFoundException, 
					InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, 
					IOException
	{
		AcpNodeUpdateInfoReq req = (AcpNodeUpdateInfoReq) aService.getMessage();
		AcpInfoRecord info = req.getRecord();
		// The stamps overwrite whatever the client sent before the record is written.
		info.setModifyId(  aService.getUserId() );
		info.setModifyTime( ServiceUtility.getModifyTime() );
		query = ServiceUtility.createQuery();
	    query.startTransaction();
	    query.nodeInfoUpdate( info );
	    // The commit precedes the reply and the broadcast; unlike the node update, the
	    // notification goes only to the group, and no settings update follows.
	    query.commit();
	    
	    // send the response to the sender
	    aService.postMessage( new AcpResponseMessage( req.getTransactionId()) );

	    // broadcast the message to the group	    
	    aService.broadcastGroup( new AcpNotificationMessage(req, aService.getUserId()));
	}
}
