package talnora.protocol.node;

import talnora.protocol.system.AcpMessage;

/**
 * Queries all nodes.
 * Call: AcpServiceDispatcher#nodeLikeQuery
 * Result: AcpNodeLikeQueryRes
 */
public class AcpNodeLikeQueryReq extends AcpMessage
{
	private static final long serialVersionUID = 7228161558261420846L;
	
	/**
	 * Constructor
	 * @param aName name 
	 * @param aComment comment
	 * @param aType type of data
	 * @param aModule module
	 * @param aUsergroupid usergroupid
	 * @param aLimit limit
	 */
	public AcpNodeLikeQueryReq(String aName, String aComment, int aType, String aModule, long aUsergroupid, int aLimit)
		{
		// Name, comment and module are all Strings taken by position, so swapped arguments still
		// compile. The limit is stored unchecked, so 0 and negative values are passed on as they
		// are.
		name = aName;
		comment = aComment;
		type = aType;
		module = aModule;
		limit = aLimit;
		usergroupid = aUsergroupid;
		}
		
	/**
	 * Return the name
	 * @return name
	 */
	public String getName()
		{
		return name;
		}
		
	/**
	 * Return the comment
	 * @return comment
	 */
	public String getComment()
		{
		return comment;
		}
		
	/**
	 * Return the type
	 * @return type
	 */
	public int getType()
		{
		return type;
		}
		
	/**
	 * Return the module
	 * @return module
	 */
	public String getModule()
		{
		return module;
		}
		
	/**
	 * Return the usergroup id
	 * @return usergroup id
	 */
	public long getUsergroupId()
		{
		return usergroupid;
		}
		
	/**
	 * Return the limit
	 * @return limit
	 */
	public int getLimit()
		{
		return limit;
		}
	
	/**
	 * Returns the query object class-name
	 */
	@Override
	public String getServiceClass() 
		{
		return "ch.valsatra.allenium.server.service.node.AcpNodeLikeQuery";
		}
		
	/**
	 * Returns a short info of this object
	 * @return short info
	 */
	@Override
	public String toString()
		{
		// A null name is appended as the text "null"; the other fields are left out.
		StringBuilder buffer = new StringBuilder("AcpNodeLikeQueryReq name=");
		buffer.append(name);
		return buffer.toString();
		}
		
	/** Name */
	private String name;
	
	/** Comment */
	private String comment;
	
	/** Type */
	private int type;
	
	/** Module */
	private String module;
	
	/** Usergroup id */
	private long usergroupid;
	
	/** Limit */
	private int limit;
}
