/*
 * Serializable info record that adds a count and a size to AcpInfoRecord, with a copy constructor,
 * value-based equality and a matching hash.
 */
package talnora.protocol.system;

import ch.valsatra.util.HashCodeUtility;

import java.io.Serializable;

public class AcpThumbnailInfoRecord extends AcpInfoRecord implements Serializable
{
	private static final long serialVersionUID = 3550642481134870080L;
	private int count;
	private int size;
	
	public AcpThumbnailInfoRecord()
	{
	}
	
	public AcpThumbnailInfoRecord(AcpThumbnailInfoRecord aRecord)
	{
		super(aRecord);
		
		this.count = aRecord.count;
		this.size = aRecord.size;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		// Only the exact same class compares equal, so a subclass instance never equals this one.
		if (obj == null || obj.getClass() != getClass())
			return false;
		
		AcpThumbnailInfoRecord r = (AcpThumbnailInfoRecord) obj;
		if (this.count != r.count || this.size != r.size)
		{
			return false;
		}
		
		// count and size are compared first, and the inherited fields are checked only when both
		// match.
		return super.equals(obj);
	}
	
	public int hashCode()
	{
		int hash = super.hashCode();
		// The class name, count and size are folded into the inherited hash, so objects that are
		// equal here produce the same hash.
		hash = HashCodeUtility.hash(hash, this.getClass().getName());
		hash = HashCodeUtility.hash(hash, this.count);
		hash = HashCodeUtility.hash(hash, this.size);
		return hash;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public void setCount(int aCount)
	{
		count = aCount;
	}
	
	public void setSize(int s)
	{
		size = s;
	}
	
	public String toString()
	{
		return "ThumbnailInfoRecord";
	}
}
