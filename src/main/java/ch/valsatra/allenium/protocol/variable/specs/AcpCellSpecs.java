/*
 * Describes how one cell is built: a label, a type, default and normalization values, an optional
 * sort-time format, and a format string filled by ordered format parameters. The two
 * addFormatParameter methods build parameters from raw strings, parsing the index and, for query
 * parameters, resolving the operation name and node names to ids. getParameters hands out an array
 * copy of that list. equals and hashCode use label, type, default, format string, parameters and
 * normalization, but not sortTimeFormat.
 */
package ch.valsatra.allenium.protocol.variable.specs;

import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.allenium.protocol.CompareOperation;
import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AcpCellSpecs
{

  /**
   * Starts as an empty string and is read back through getLabel.
   */
  private String name = "";
  public int type;
  public String defaultValue;
  public String sortTimeFormat;
  public String normalize;
  private String formatString = "";
  private ArrayList<AcpCellSpecFormatParameter> parameters = new ArrayList<AcpCellSpecFormatParameter>();

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }

    AcpCellSpecs r = (AcpCellSpecs) obj;
    if (type != r.type
     || !SystemUtility.equalObject(defaultValue, r.defaultValue)
     || !SystemUtility.equalObject(name, r.name)
     || !SystemUtility.equalObject(formatString, r.formatString)
     || !SystemUtility.equalObject(parameters, r.parameters)
     || !SystemUtility.equalObject(normalize, r.normalize))
    {
      return false;
    }

    // everything is the same
    return true;
  }

  @Override
  public int hashCode()
  {
    int hash = 34;
    hash = HashCodeUtility.hash(hash, type);
    hash = HashCodeUtility.hash(hash, defaultValue);
    hash = HashCodeUtility.hash(hash, name);
    hash = HashCodeUtility.hash(hash, formatString);
    hash = HashCodeUtility.hash(hash, parameters);
    hash = HashCodeUtility.hash(hash, normalize);
    return hash;
  }

  public String getLabel()
  {
    return name;
  }

  public String getFormatString()
  {
    return formatString;
  }

  public String getSortTimeFormat()
  {
    return sortTimeFormat;
  }

  /**
   * Copies into a new array, so callers cannot add or remove entries of the internal list, though
   * the parameter objects themselves are the same instances.
   */
  public AcpCellSpecFormatParameter[] getParameters()
  {
    AcpCellSpecFormatParameter values[] = new AcpCellSpecFormatParameter[parameters.size()];
    return parameters.toArray(values);
  }

  public int getType()
  {
    return type;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public String getNormalize()
  {
    return normalize;
  }

  public void setName(String value)
  {
    name = value;
  }

  public void setFormatString(String value)
  {
    formatString = value;
  }

  public void setSortTimeFormat(String aValue)
  {
    sortTimeFormat = aValue;
  }

  public void setType(int aType)
  {
    type = aType;
  }

  public void setDefaultValue(String aValue)
  {
    defaultValue = aValue;
  }

  public void setNormalize(String aValue)
  {
    normalize = aValue;
  }

  public void addFormatParameter(String aIndex, String aValue, String aNormalize)
  {
    // Index and value are required, and the index must parse as an int or Integer.parseInt throws
    // NumberFormatException. This variant appends at the end whatever the parsed index is, unlike
    // the query variant.
    if (aIndex == null
     || aValue == null)
    {
      throw new IllegalArgumentException();
    }

    AcpCellSpecFormatParameter param = new AcpCellSpecFormatParameter();
    param.index = Integer.parseInt(aIndex);
    param.source = aValue;
    param.normalize = aNormalize;
    parameters.add(param);
  }

  public void addFormatParameter(String aIndex, String aSource, String aNormalize, String aOperation, String aNodes, String aQueryFormat, String aQuerySource, String aQueryResult)
  {
    // The query variant also requires querySource and queryResult; aNormalize, aOperation, aNodes
    // and aQueryFormat are not checked here.
    if (aIndex == null
     || aSource == null
     || aQuerySource == null
     || aQueryResult == null)
    {
      throw new IllegalArgumentException();
    }

    AcpCellSpecFormatParameter param = new AcpCellSpecFormatParameter();
    param.index = Integer.parseInt(aIndex);
    param.source = aSource;
    param.normalize = aNormalize;
    param.operation = CompareOperation.getOperation(aOperation);
    param.queryformat = aQueryFormat;
    param.querysource = aQuerySource;
    param.queryresult = aQueryResult;
    if (aNodes != null && aNodes.length() > 0)
    {
      // Node names may be separated by commas, spaces or both; for example "a, b" gives two
      // tokens. Each token is looked up in AcpRecordConstants.nodeNameIdMap, and a lookup that
      // returns null throws NullPointerException when it is unboxed into the int array.
      StringTokenizer tokens = new StringTokenizer(aNodes, ", ");

      param.nodes = new int[tokens.countTokens()];
      for (int i = 0; i < param.nodes.length; i++)
      {
        Integer id = AcpRecordConstants.nodeNameIdMap.get(tokens.nextToken());
        param.nodes[i] = id;
      }
    }
    // Inserts at position param.index, so list order follows the indexes. ArrayList.add(int, E)
    // throws IndexOutOfBoundsException when the index exceeds the current size, so indexes must
    // arrive no larger than the count added so far, for example 0, 1, 2.
    parameters.add(param.index, param);
  }

}
