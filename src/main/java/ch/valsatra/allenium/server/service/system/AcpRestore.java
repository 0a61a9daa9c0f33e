package ch.valsatra.allenium.server.service.system;

import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.system.AcpRestoreReq;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.allenium.server.service.node.NodeUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.util.file.ZipArchive;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpRestore extends ServiceHandlerAdapter
{	
	@Override
	protected void securedExecuteRequest( AcpServiceParameter aService ) throws ClassNotFoundException, 
							InstantiationException, IllegalAccessException, SQLException,
							ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException
	{
		// test if we have the correct file 
		AcpRestoreReq req = (AcpRestoreReq) aService.getMessage();
		ZipArchive archive = new ZipArchive();
		try
		{
			archive.open( req.getFilename() );
		}
		catch( Throwable ex )
		{
			// wrong file type
			throw( new ValsaTraException( 1112 ));
		}
		
		// do we have the correct type?
		byte[] value = archive.getResource( AcpBackup.DATABASE_ID_NAME );
		if( value == null )
		{
			// wrong file type
			throw( new ValsaTraException( 1112 ));
		}
		
		// get the database identification
		String svalue = new String( value, "UTF-8" );
		if( !SystemUtility.equalObject( AcpBackup.DATABASE_ID_VALUE, svalue ))
		{
			// wrong file type
			throw( new ValsaTraException( 1112 ));
		}
		
		// OK we have the correct file, start the restore process
		query = ServiceUtility.createQuery();
		query.startTransaction();
		query.createStatement();

		// quotes in the file name are doubled to keep the SQL literal intact
		String filename = req.getFilename();
		StringBuffer sb = new StringBuffer();
		sb.append ("RUNSCRIPT FROM '");
		sb.append( filename == null ? null : filename.replace( "'", "''" ) );
		sb.append( "' COMPRESSION ZIP" );		

		query.execute( sb.toString() );
		query.commit();

		// clear the pooled connections
		ServiceUtility.getConnectionPool().clear();
		
		// clear the cache
		NodeUtility.clearNodeIdCache();
		
		AcpResponseMessage response = new AcpResponseMessage( req.getTransactionId() );		
		aService.postMessage( response );
	}
}
