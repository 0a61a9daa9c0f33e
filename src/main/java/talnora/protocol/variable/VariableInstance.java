/*
 * A node record that holds an id, a category and a list of maps from strings to VariableValue. The
 * copy constructor and getVariableValueList pass the list through DeepCopy.copy, while the add
 * methods append the given maps directly. Equality and hash come from the exact class and
 * AcpNodeRecord.
 */
package talnora.protocol.variable;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.copy.DeepCopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VariableInstance extends AcpNodeRecord
{
	private static final long serialVersionUID = 7941599965682791275L;
	private long id;
	private int category;
	private ArrayList<HashMap<String, VariableValue>> value;

	/**
	 * Leaves value null, so the add methods need an instance built by the id constructor or copied
	 * from one that has a list.
	 */
	public VariableInstance()
	{
	}

	public VariableInstance(VariableInstance aInstance)
	{
		super(aInstance);
		id = aInstance.id;
		category = aInstance.category;
		// The list goes through DeepCopy.copy instead of being shared, so changes to the copy's
		// list do not touch the source instance's list.
		value = (ArrayList<HashMap<String, VariableValue>>)DeepCopy.copy(aInstance.value);
	}

	public VariableInstance(long aId)
	{
		id = aId;
		value = new ArrayList<HashMap<String, VariableValue>>();
	}

	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (obj == null || obj.getClass() != getClass())
			return false;

		// Beyond the exact-class check, equality is decided by AcpNodeRecord.equals.
		return super.equals(obj);
	}

	public int hashCode()
	{
		int hash = super.hashCode();
		hash = HashCodeUtility.hash(hash, this.getClass().getName());
		return hash;
	}

	public long getId()
	{
		return id;
	}

	public int getVariableCategory()
	{
		return category;
	}

	public void setVariableCategory(int aCategory)
	{
		category = aCategory;
	}

	public void addVariableValue(HashMap<String, VariableValue> aValue)
	{
		value.add(aValue);
	}

	public void addVariableValue(ArrayList<HashMap<String, VariableValue>> aValueList)
	{
		// Appends the maps in iteration order; an empty list adds nothing.
		Iterator<HashMap<String, VariableValue>> iter = aValueList.iterator();
		while (iter.hasNext())
		{
			addVariableValue(iter.next());
		}
	}

	public ArrayList<HashMap<String, VariableValue>> getVariableValueList()
	{
		// Callers get a DeepCopy result rather than the stored list; if no list exists, a new
		// empty list comes back.
		if (value != null)
			return (ArrayList<HashMap<String, VariableValue>>)DeepCopy.copy(value);

		return new ArrayList<HashMap<String, VariableValue>>();
	}
}
