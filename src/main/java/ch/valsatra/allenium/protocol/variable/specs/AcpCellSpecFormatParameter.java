/*
 * Holds one parameter of a cell format: its insertion index, source and normalization, a compare
 * operation code, node ids, and query format, source and result. equals and hashCode cover every
 * field, so instances compare by value.
 */
package ch.valsatra.allenium.protocol.variable.specs;

import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;

import java.util.Arrays;

public class AcpCellSpecFormatParameter
{

  public int index; // index where the parameter must be insert in the format string
  public String source;
  public String normalize;
  public int operation;
  public int nodes[];
  public String queryformat;
  public String querysource;
  public String queryresult;

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    // Requiring the exact same class, not instanceof, keeps equality symmetric when subclasses are
    // involved.
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }

    AcpCellSpecFormatParameter r = (AcpCellSpecFormatParameter) obj;
    // nodes is compared element by element with Arrays.equals, so two null arrays are equal while
    // a null array and an empty one are not.
    return index == r.index
        && operation == r.operation
        && SystemUtility.equalObject(source, r.source)
        && SystemUtility.equalObject(normalize, r.normalize)
        && Arrays.equals(nodes, r.nodes)
        && SystemUtility.equalObject(queryformat, r.queryformat)
        && SystemUtility.equalObject(querysource, r.querysource)
        && SystemUtility.equalObject(queryresult, r.queryresult);
  }

  @Override
  public int hashCode()
  {
    // Starts from a fixed seed and folds in, one after another, each field that equals compares.
    int hash = 34;
    hash = HashCodeUtility.hash(hash, index);
    hash = HashCodeUtility.hash(hash, source);
    hash = HashCodeUtility.hash(hash, normalize);
    hash = HashCodeUtility.hash(hash, operation);
    hash = HashCodeUtility.hash(hash, nodes);
    hash = HashCodeUtility.hash(hash, queryformat);
    hash = HashCodeUtility.hash(hash, querysource);
    hash = HashCodeUtility.hash(hash, queryresult);
    return hash;
  }

}
