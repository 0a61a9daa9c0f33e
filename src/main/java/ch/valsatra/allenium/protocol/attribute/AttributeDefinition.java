package ch.valsatra.allenium.protocol.attribute;

import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;

/***
 * Class for variable definitions. There are static pre-defined attribute definitions
 * and dynamic ones from personal attributes.
 */
public class AttributeDefinition
{
	private String label;
	private String name;
	private int type;
	private int lines;
	private String defaultValue;
	/**
	 * Starts empty so the name lookups can loop over it before any names are set.
	 */
	private String[] enumNames = new String[0];
	/**
	 * Stays null until set; the lookups then treat a position in enumNames as its own value.
	 */
	private int[] enumValues;

	/***
	 * Creates an initialized instance.
	 */
	public AttributeDefinition()
	{
		super();
		this.defaultValue = "";
	}
	/***
	 * Compares two instances.
	 * @param aObject instance to compare with
	 * @return true if equal, otherwise false
	 */
	public boolean equals(Object aObject)
	{
		if (aObject == this)
			return true;
		if (aObject == null || aObject.getClass() != this.getClass())
			return false;

		AttributeDefinition attdef = (AttributeDefinition) aObject;
		if (attdef.type != this.type)
			return false;

		if (attdef.lines != this.lines)
			return false;

		if (!SystemUtility.equalObject(this.label, attdef.label))
			return false;

		if (!SystemUtility.equalObject(this.name, attdef.name))
			return false;

		if (!SystemUtility.equalObject(this.defaultValue, attdef.defaultValue))
			return false;

		if (!SystemUtility.equalObject(this.enumNames, attdef.enumNames))
			return false;

		if (!SystemUtility.equalObject(this.enumValues, attdef.enumValues))
			return false;
			
		return true;
	}

	/***
	 * Creates a hashcode representing this instance
	 * @return the hashcode value
	 */
	public int hashCode()
	{
		// Type and lines are left out, but equals compares them as well, so equal instances still
		// get equal hash codes.
		int aHash = 34;
		aHash = HashCodeUtility.hash(aHash, this.getClass().getName());
		aHash = HashCodeUtility.hash(aHash, this.label);
		aHash = HashCodeUtility.hash(aHash, this.name);
		aHash = HashCodeUtility.hash(aHash, this.defaultValue);
		aHash = HashCodeUtility.hash(aHash, this.enumNames);
		aHash = HashCodeUtility.hash(aHash, this.enumValues);

		return aHash;
	}

	/***
	 * Returns the name (unique id) of the attribute.
	 * @return variable name
	 */
	public String getName()
	{
		return name;
	}
	
	/***
	 * Returns the type of the attribute.
	 * @return type
	 * @see VariableConstants
	 */
	public int getType()
	{
		return type;
	}

	/***
	 * Returns the number of lines, for text attributes only.
	 * @return number of lines
	 */
	public int getLines()
	{
		return lines;
	}

	/***
	 * Returns the label of the attribute, user friendly name of the attribute.
	 * @return user friendly name.
	 */
	public String getLabel()
	{
		// With no label set, the name doubles as the label.
		if (label == null)
			return name;
		else
			return label;
	}

	/***
	 * Returns the user friendly names if the attribute type is enumeration.
	 * 
	 * @return array of enumeration caption.
	 */
	public String[] getEnumNames()
	{
		return enumNames;
	}

	/***
	 * Returns the enumeration value asociated to a caption.
	 * @param aName caption
	 * @return associated value
	 */
	public int getEnumValue(String aName)
	{
		if (aName == null || aName.length() <= 0)
			return -1;
		for (int i = 0; i < enumNames.length; i++)
		{
			if (enumNames[i].equals(aName))
			{
				// Values pair with names by position; when values are absent or shorter, the
				// position itself is returned, e.g. names {"low","high"} with no values give
				// "high" -> 1.
				if (enumValues != null && i < enumValues.length)
					return enumValues[i];
				else
					return i;
			}				
		}
		return -1;
	}

	/***
	 * Returns the enumeration caption associated with the given enumeration value.
	 * @param aValue value
	 * @return caption
	 */
	public String getEnumName(int aValue)
	{
		int aIndex = aValue;
		if (this.enumValues != null)
		{
			// There is no break, so the last matching position wins; with no match, aValue itself
			// is used as the position. E.g. values {10,20}: 20 -> enumNames[1]; without values, 1
			// -> enumNames[1].
			for (int i = 0; i < this.enumValues.length; i++)
			{
				if (enumValues[i] == aValue)
					aIndex = i;				
			}
		}
		if (enumNames != null && aIndex >= 0 && aIndex < enumNames.length)
		{
			return enumNames[aIndex];
		}
		else
		{
			return "";
		}
	}
	/***
	 * Returns the array index of the enumeration value caption.
	 * @param aValue value
	 * @return index
	 */
	public int getEnumIndex(int aValue)
	{
		int aIndex = aValue;
		if (this.enumValues != null)
		{
			for (int i = 0; i < this.enumValues.length; i++)
			{
				if (enumValues[i] == aValue)
					aIndex = i;				
			}
		}
		return aIndex;
	}

	/***
	 * Returns the enumeration values for the given index.
	 * @param aIndex
	 * @return enumeration value
	 */
	public int getEnumValue(int aIndex)
	{
		// A position past the end of enumValues, or no values at all, comes back unchanged as the
		// value.
		if (enumValues != null && aIndex < enumValues.length)
			return enumValues[aIndex];
		else
			return aIndex;
	}

	/***
	 * Sets the attribute name.
	 * @param aName name
	 */
	public void setName(String aName)
	{
		this.name = aName;
	}

	/***
	 * Sets the attribute type.
	 * @param aType
	 * @see VariableConstants
	 */
	public void setType(int aType)
	{
		this.type = aType;
	}

	/***
	 * Sets the number of text lines displayed in the dialog.
	 * @param aValue number of lines
	 */
	public void setLines(int aValue)
	{
		this.lines = aValue;
	}

	public void setEnumNames(String[] aList)
	{
		this.enumNames = aList;
	}

	public void setEnumValues(int[] aList)
	{
		this.enumValues = aList;
	}
	/***
	 * Sets the attribute label. By default the label is the same as the name.
	 * @param aLabel label
	 */
	public void setLabel(String aLabel)
	{
		this.label = aLabel;
	}

	/***
	 * Sets the default value of the attribute.
	 * @param aValue default value
	 */
	public void setDefaultValue(String aValue)
	{
		this.defaultValue = aValue;
	}

	/***
	 * Returns the attribute default value
	 * @return default value
	 */
	public String getDefaultValue()
	{
		return this.defaultValue;
	}
}
