package ch.valsatra.allenium.server.service.node;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.database.QueryInterface;
import ch.valsatra.collection.TLongArrayList;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.util.Logging;

import java.sql.SQLException;

public class NodeUtility
{
	public static long[] nodeInsertTreeBranch( QueryInterface aQuery, long aParentid, AcpNodeRecord aRecord, int aPosition ) throws SQLException
	{
		// shift the entries
		int count = aQuery.treeChildrenCount( aParentid );
		if( count > aPosition )
			aQuery.treeShift(  aParentid, aRecord.getId(), aPosition, -1, 1 );
		else
			aPosition = count;
		
		// insert the node
		aQuery.treeInsert( aParentid, aRecord.getId(), aPosition );

		TLongArrayList childrenids = aQuery.treeChildrenIdQuery( aParentid );
		return ( childrenids.toNativeArray() );
	}

	public static long[] nodeInsertTreeRoot( QueryInterface aQuery, AcpNodeRecord aRecord, int aPosition ) throws SQLException
	{
		// shift the entries
		int count = aQuery.treeRootCount();
		if( count > aPosition )
			aQuery.treeRootShift( aRecord.getId(), aPosition, -1, 1 );
		else
			aPosition = count;
		
		aQuery.treeRootInsert( aRecord.getId(), aPosition );
		TLongArrayList childrenids = aQuery.treeRootChildrenIdQuery();
		return ( childrenids.toNativeArray() );
	}

	public static boolean nodePathIdQuery( QueryInterface aQuery, long aStartId, long aEndId, TLongArrayList aPath ) throws SQLException
	{
		TLongArrayList list;
		synchronized( parentIds )
		{		
			// find all nodes parents of the node id
			list = parentIds.get( aStartId );
			if( list == null )
			{
				// nothing found
				if( ( list = aQuery.treeParentIdQuery( aStartId )) == null )
					return ( false );
			
				// remember for the future
				parentIds.put( aStartId, list );
			}
		}
			
		// process all parents
		int size = list.size();
		for( int i = 0; i < size; i++ )
		{
			long id = list.get( i );
			
			// check if we found the node
			if( id == aEndId )
			{
				aPath.add( id );
				return ( true );
			}
			
			// check the parents
			if( nodePathIdQuery( aQuery, id, aEndId, aPath ) )
			{
				aPath.add( id );
				return ( true );
			}
		}			
		
		// not found
		return ( false );
	}
	
	
	public static void nodeRecursiveChildrenIdQuery( QueryInterface aQuery, long aStartid, TLongArrayList aChildrenids ) throws SQLException
	{
		// get the children of this node
		TLongArrayList ids = null;
		
		synchronized( childrenIds )
		{
			// find
			ids = childrenIds.get( aStartid ); 
			if( ids == null )
			{
				// query
				ids = aQuery.treeChildrenIdQuery( aStartid );
				if( ids == null )
					return;
				
				// save in cache
				childrenIds.put( aStartid, ids );
			}
		}
			
		// OK
		aChildrenids.add( ids.toNativeArray() );
		
		// process list
		for( int i = 0; i < ids.size(); i++ )
			nodeRecursiveChildrenIdQuery( aQuery, ids.get(i), aChildrenids );
	}

	public static TLongArrayList nodeChildrenIdQuery( QueryInterface aQuery, long aStartid ) throws SQLException
	{
		// get the children of this node
		TLongArrayList ids = null;
		
		synchronized( childrenIds )
		{
			// find
			ids = childrenIds.get( aStartid ); 
			if( ids == null )
			{
				// query
				ids = aQuery.treeChildrenIdQuery( aStartid );
				if( ids != null )
					childrenIds.put( aStartid, ids );
			}
		}

		// OK
		return((TLongArrayList) ids.clone() );	
	}
	
	public static TLongArrayList nodeParentIdQuery( QueryInterface aQuery, long aStartid ) throws SQLException
	{
		// get the parents of this node
		TLongArrayList ids = null;
		
		synchronized( parentIds )
		{
			// find
			ids = parentIds.get( aStartid ); 
			if( ids == null )
			{
				// query
				ids = aQuery.treeParentIdQuery( aStartid );
				if( ids != null )
					parentIds.put( aStartid, ids );
			}
		}

		// OK
		return((TLongArrayList) ids.clone() );	
	}
	
	public static void nodeRecursiveParentIdQuery( QueryInterface aQuery, long aChildrenid, TLongArrayList aParentids, int aRecursiveLevel ) throws SQLException
	{
		// get the parent node of this node		
		TLongArrayList ids;
		
		// find 
		synchronized( parentIds )
		{
			ids = parentIds.get( aChildrenid );
			if( ids == null )
			{
				// we need to query
				ids = aQuery.treeParentIdQuery( aChildrenid );
				parentIds.put( aChildrenid, ids );
			}
		}
		
		// check for recursive loop
		if( ++aRecursiveLevel > 20 )
			return;
	
		// copy the result
		long[] idvalues = ids.toNativeArray();
		aParentids.add( idvalues );
		
		for( int i = 0; i < idvalues.length; i++ )
		{
			try
			{
				nodeRecursiveParentIdQuery( aQuery, idvalues[i], aParentids, aRecursiveLevel );
			}
			catch( Throwable ex )
			{
				Logging.logWarning( ex );
				if( ex instanceof SQLException )
					throw (SQLException) ex;
				if( ex instanceof RuntimeException )
					throw (RuntimeException) ex;
				throw (Error) ex;
			}
		}
	}

	
	public static void clearNodeIdCache()
	{
		synchronized( childrenIds )
		{
			childrenIds.clear();
		}
		synchronized( parentIds )
		{
			parentIds.clear();
		}
	}

	
	public static final boolean checkCircularReference( TLongArrayList aParentids, TLongArrayList aChildrenids, long aNodeid ) 
	{
		// no parents -> top node -> no circular reference
		if( aParentids.size() == 0 )
			return ( false );
		
		// check id node is one of the parents
		if( aParentids.contains( aNodeid ) )
			return ( true );
		
		// check if one of the children is a parent of the node		
		int size =  aChildrenids.size();
		for( int i = 0; i < size; i++ )
		{
			if( aParentids.contains( aChildrenids.get( i )))
				return ( true );
		}
		
		return ( false );		
	}
	
	
	public static boolean checkDoubleInsertion( QueryInterface query, AcpInfoRecord parent, long nodeid ) throws SQLException
	{
		TLongArrayList treelinks = query.treeChildrenIdQuery( parent.getId() );
		int size = treelinks.size();
		for( int i = 0; i < size; i++ )
		{
			if( treelinks.get(i) == nodeid )
				return ( true );
		}
		
		// no double insertion
		return ( false );
	}

	
	//#region Members
	private static TLongObjectHashMap<TLongArrayList> childrenIds = new TLongObjectHashMap<TLongArrayList>(); 
	private static TLongObjectHashMap<TLongArrayList> parentIds = new TLongObjectHashMap<TLongArrayList>();
}
