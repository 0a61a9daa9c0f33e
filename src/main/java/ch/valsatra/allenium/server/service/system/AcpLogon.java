/*
 * Builds the login information for a client. It reads the settings and module records from the
 * database, turns each module's help file into an absolute path under the server's working
 * directory, and attaches a fixed person record. Any failure is logged and returned to the client
 * as an error response with the same transaction id.
 */
package ch.valsatra.allenium.server.service.system;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.system.AcpUserLoginRecord;

import ch.valsatra.allenium.database.QueryInterface;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.server.AcpServiceHandler;
import ch.valsatra.net.server.AcpServiceParameter;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AcpLogon implements AcpServiceHandler
{
	@Override
	public void executeRequest( AcpServiceParameter aService )
	{
		try
		{
			// This handler implements the interface directly and catches every Throwable itself,
			// so a failure still produces a reply carrying the converted exception.
			aService.postMessage( new AcpResponseMessage( createLoginInformation(), aService.getMessage().getTransactionId()) );
		}
		catch( Throwable exception )
		{
			// we have an error
			Logging.logWarning( exception );
			aService.postMessage( new AcpResponseMessage( ValsaTraException.createException(exception), aService.getMessage().getTransactionId()) );
		}
	}

	private AcpUserLoginRecord createLoginInformation() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException, ParserConfigurationException, SAXException
	{
		// create a connection to the database and read the information
		AcpUserLoginRecord info = new AcpUserLoginRecord();
		QueryInterface query = null;
		try
		{
			query = ServiceUtility.createQuery();
			query.startTransaction();

			// load the settings
			info.setSettings( query.nodeAllQuery( 404 ));

			// load the user record
			AcpNodeRecord person = new AcpNodeRecord( 300 );
			person.setId( 1000L );
			info.setPersonRecord( person );
			
			// load the modules
			ArrayList<AcpNodeRecord> list = query.nodeAllQuery( 403 );
			Iterator<AcpNodeRecord> iter = list.iterator();
			
			// make the help path absolute
			String helppath = System.getProperty( "user.dir" );
			// A separator is added only when it is missing. For example, "/opt/app" becomes
			// "/opt/app/", and a help value "docs/index.html" then becomes
			// "/opt/app/docs/index.html". Modules whose help value is null or empty are left
			// unchanged.
			if( !helppath.endsWith( "/" ) && !helppath.endsWith( "\\" ))
				helppath =  helppath + "/";

			// prefix the help file of every module with the help path
			while( iter.hasNext() )
			{
				// get the attributes
				AcpNodeRecord module = iter.next();
				AcpDataInterfaceMap attrs = module.getAttributes();
				String help = attrs.getString( "help" );
				if( help != null && help.length() > 0 )
				{
					StringBuffer sb = new StringBuffer();
					sb.append( helppath );
					sb.append( help );
					attrs.set( "help", sb.toString());
				}
			}
			info.setModules( list );
			
			// commit the query
			query.commit();
		}
		finally
		{
			// make sure to survive an exception
			if( query != null )
			{
			   try
			   {
				   // Deallocation runs whether or not the work succeeded. Its own errors are only
				   // logged, so they cannot replace an exception already thrown from the try
				   // block.
				   query._deallocate();
			   }
			   catch( Throwable ex )
			   {
				   Logging.logWarning( ex );
			   }
			   query = null;
			}
		}
	
		// return the information
		return ( info );
	}
}
