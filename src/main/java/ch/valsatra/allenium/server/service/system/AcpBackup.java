/*
 * Writes a backup of the database to the file named in the request, then adds an identification
 * entry to that archive so that a restore can recognise the file as a backup of this database.
 */
package ch.valsatra.allenium.server.service.system;

import talnora.protocol.system.AcpBackupReq;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceHandlerAdapter;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.file.ZipArchive;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpBackup extends ServiceHandlerAdapter
{	
	@Override
	protected void securedExecuteRequest( AcpServiceParameter aService ) throws ClassNotFoundException, 
									InstantiationException, IllegalAccessException, SQLException,
									ValsaTraException, InterruptedException, IOException, ParserConfigurationException, SAXException
	{
		AcpBackupReq req = (AcpBackupReq) aService.getMessage();
		query = ServiceUtility.createQuery();
		query.startTransaction();
		query.createStatement();

		// quotes in the file name are doubled to keep the SQL literal intact
		String filename = req.getFilename();
		StringBuffer sb = new StringBuffer();
		// The statement asks the database to script itself into the file, zip-compressed, without
		// passwords or settings, and with DROP statements included.
		sb.append ("SCRIPT NOPASSWORDS NOSETTINGS DROP TO '");
		sb.append( filename == null ? null : filename.replace( "'", "''" ) );
		sb.append( "' COMPRESSION ZIP" );		

		query.execute( sb.toString() );
		query.commit();

		// update the file
		ZipArchive archive= new ZipArchive();
		// The zip written by the database is reopened, the UTF-8 identification entry is added,
		// and the archive is written back to the same path; AcpRestore reads this entry and
		// rejects files whose value differs from DATABASE_ID_VALUE.
		archive.open( req.getFilename() );
		archive.add( DATABASE_ID_NAME, DATABASE_ID_VALUE.getBytes( "UTF-8" ));
		archive.create( req.getFilename() );
		
		AcpResponseMessage response = new AcpResponseMessage( req.getTransactionId() );		
		aService.postMessage( response );
	}

	//#region Constants
	public static final String DATABASE_ID_NAME = "A-Design Office";
	public static final String DATABASE_ID_VALUE = "A-Design Office Database Version P1.1";

}
