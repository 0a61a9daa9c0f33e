/*
 * A node record holding one variable's string value with its label, name, type, line count,
 * enumeration names and sort-time format. Its constructors fill these fields from an attribute
 * definition, from cell specs, or from explicit arguments. Equality and hash come from the exact
 * class and AcpNodeRecord.
 */
package talnora.protocol.variable;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.protocol.attribute.AttributeDefinition;
import ch.valsatra.allenium.protocol.variable.VariableValueInterface;
import ch.valsatra.allenium.protocol.variable.specs.AcpCellSpecs;
import ch.valsatra.util.HashCodeUtility;

public class VariableValue extends AcpNodeRecord implements VariableValueInterface
{
	private static final long serialVersionUID = -8665411259854640858L;
	private String label;
	private String name;
	private String value;
	private String sortTimeFormat;
	private int type;
	private int lines;
	private String[] enumNames;

	public VariableValue()
	{
	}
	
	public VariableValue(String aValue, AttributeDefinition aDefinition)
	{
		value = aValue;
		
		label = aDefinition.getLabel();
		name = aDefinition.getName();
		type = aDefinition.getType();
		// types 0 and 4 carry a line count, type 1 carries enumeration names
		switch (type)
		{
			case 0:
			case 4:
				lines = aDefinition.getLines();
				break;
				
			case 1:
				enumNames = aDefinition.getEnumNames();
				break;
				
			// Any type other than 0, 1 or 4 gets one line; for type 1, lines is not set here and
			// stays 0.
			default: 
				lines = 1;
		}
	}
	
	public VariableValue(String aValue, AcpCellSpecs aSpec)
	{
		value = aValue;
		
		label = aSpec.getLabel();
		// Cell specs supply only a label, so it serves as both the label and the name.
		name = aSpec.getLabel();
		
		// Only this constructor takes a sort-time format; the others leave it null unless
		// setSortTimeFormat is called.
		sortTimeFormat = aSpec.getSortTimeFormat();
		type = aSpec.getType();
		lines = 1;
	}

	public VariableValue(String aLabel, String aName, String aValue, int aType, int aLines)
	{
		value = aValue;
		label = aLabel;
		name = aName;
		type = aType;
		lines = aLines;
	}
	
	public VariableValue(String aLabel, String aName, String aValue, String[] aEnumNameList)
	{
		value = aValue;
		label = aLabel;
		name = aName;
		// Enumeration values are fixed to type 1 with a single line, matching the type-1 branch of
		// the definition constructor.
		type = 1;
		enumNames = aEnumNameList;
		lines = 1;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (obj == null || obj.getClass() != getClass())
			return false;

		return super.equals(obj);
	}
	
	public int hashCode()
	{
		int hash = super.hashCode();
		hash = HashCodeUtility.hash(hash, this.getClass().getName());
		return hash;
	}
	
	public void setVariableLabel(String aLabel)
	{
		label = aLabel;
	}
	
	public void setVariableName(String aName)
	{
		name = aName;
	}
	
	public String getVariableLabel()
	{
		// Falls back to the name when no label is set; the result is null only when both are null.
		if (label != null)
			return label;
		
		return name;
	}
	
	public String[] getEnumNames()
	{
		// Returns the stored array itself, or null when none was given.
		if (enumNames != null)
			return enumNames;
		
		return null;
	}
	
	public String getVariableName()
	{
		return name;
	}
	
	public void setVariableValue(String aValue)
	{
		value = aValue;
	}

	public String getVariableValue()
	{
		return value;
	}

	public void setLines(int aLines)
	{
		lines = aLines;
	}

	public int getLines()
	{
		return lines;
	}

	public void setVariableType(int aType)
	{
		type = aType;
	}

	public int getVariableType()
	{
		return type;
	}

	public void setSortTimeFormat(String aValue)
	{
		sortTimeFormat = aValue;
	}
	
	public String getSortTimeFormat()
	{
		return sortTimeFormat;
	}
	
	public String toString()
	{
		return "VariableValue";
	}
}
