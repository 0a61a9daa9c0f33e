/*
 * Scans the nodes from nodeAllQuery(404) for the first one whose data's first XML tag is
 * "thumbnail". It replaces that node's data with the enable and size values from the request, then
 * stamps it with the caller's user id and the modify time. The update runs inside one transaction.
 * After the commit it posts a response carrying the request's transaction id, then hands the
 * updated node to ServiceUtility.updateServerSettings.
 */
package ch.valsatra.allenium.server.service.system;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpDatabaseMaintainRecord;
import talnora.protocol.system.AcpDatabaseMaintainReq;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.xml.XmlFirstTagParser;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Writes the thumbnail settings of the record into the "thumbnail" settings node, so the server
 * makes its thumbnails with them. The quality has no reader on the server and is not stored.
 */
public class AcpDatabaseMaintain extends ServiceHandlerAdapter
{
	@Override
	protected void securedExecuteRequest( AcpServiceParameter aService ) throws ClassNotFoundException, 
					InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, 
					IOException, ParserConfigurationException, SAXException
	{
		AcpDatabaseMaintainReq req = (AcpDatabaseMaintainReq) aService.getMessage();
		AcpDatabaseMaintainRecord rec = req.getDatabaseMaintainRecord();
		query = ServiceUtility.createQuery();
		query.startTransaction();
		AcpNodeRecord node = null;
		// The loop breaks on the first match, so later nodes whose data also starts with the
		// thumbnail tag are left unchanged.
		for (AcpNodeRecord r : query.nodeAllQuery(404))
		{
			XmlFirstTagParser firsttagparser = new XmlFirstTagParser();
			firsttagparser.parse(r.getData());
			if (SystemUtility.equalObject(firsttagparser.getName(), "thumbnail"))
			{
				node = r;
				break;
			}
		}
		// Values are put in the XML as they come, so enable true and size 120 give
		// <thumbnail><enable>true</enable><size>120</size></thumbnail>.
		node.setData("<thumbnail><enable>" + rec.getThumbnailEnable() + "</enable><size>" + rec.getThumbnailSize() + "</size></thumbnail>");
		node.setModifyId( aService.getUserId() );
		node.setModifyTime( ServiceUtility.getModifyTime() );
		query.nodeUpdate( node );
		// The response is posted only after the commit, and the server settings are updated only
		// after that.
		query.commit();
		aService.postMessage(new AcpResponseMessage( req.getTransactionId()) );
		ServiceUtility.updateServerSettings( node );
	}
	
}
