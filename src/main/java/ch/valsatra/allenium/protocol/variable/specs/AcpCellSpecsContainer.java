/*
 * Groups the cell specs registered under one cell name, plus an optional default spec, and finds
 * the spec that carries a sort-time format. The default spec is checked first, then the list in
 * insertion order. As a result, hasSortTimeCell is true exactly when getSortTimeCell returns a
 * non-null spec.
 */
package ch.valsatra.allenium.protocol.variable.specs;

import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class AcpCellSpecsContainer
{

  private ArrayList<AcpCellSpecs> cells = new ArrayList<AcpCellSpecs>();
  private AcpCellSpecs defaultSpec;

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

    AcpCellSpecsContainer r = (AcpCellSpecsContainer) obj;
    // Equality depends on list order: the same specs added in a different order make two
    // containers unequal.
    return cells.equals(r.cells) && SystemUtility.equalObject(defaultSpec, r.defaultSpec);
  }

  @Override
  public int hashCode()
  {
    int hash = 34;
    hash = HashCodeUtility.hash(hash, cells);
    hash = HashCodeUtility.hash(hash, defaultSpec);
    return hash;
  }

  public void addCellSpecs(AcpCellSpecs aSpec)
  {
    cells.add(aSpec);
  }

  public boolean hasSortTimeCell()
  {
    if (defaultSpec != null && defaultSpec.getSortTimeFormat() != null)
    {
      return true;
    }

    Iterator<AcpCellSpecs> iter = cells.iterator();
    while (iter.hasNext())
    {
      if (iter.next().getSortTimeFormat() != null)
      {
        return true;
      }
    }
    return false;
  }

  public AcpCellSpecs getSortTimeCell()
  {
    if (defaultSpec != null && defaultSpec.getSortTimeFormat() != null)
    {
      return defaultSpec;
    }

    Iterator<AcpCellSpecs> iter = cells.iterator();
    while (iter.hasNext())
    {
      AcpCellSpecs specs = iter.next();
      if (specs.getSortTimeFormat() != null)
      {
        return specs;
      }
    }

    return null;
  }

  public AcpCellSpecs getDefaultSpec()
  {
    return defaultSpec;
  }

  /**
   * Returns the live list, so a caller's changes alter this container and with it its equals and
   * hashCode results.
   */
  public ArrayList<AcpCellSpecs> getCellSpecs()
  {
    return cells;
  }

}
