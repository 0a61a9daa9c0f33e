/*
 * Holds the settings of one filter: id, category, mode with days before and after, a recursion
 * flag, a split field string, channel and node id sets, and cell specs grouped by cell name.
 * setCell creates a container for a name on first use and appends to it afterwards.
 * getCellNamesWithSortTime asks each container whether it holds a sort-time cell. hasChannel
 * treats an empty channel set as matching every channel. equals and hashCode both take in every
 * field.
 */
package ch.valsatra.allenium.protocol.variable.specs;

import ch.valsatra.collection.TLongHashSet;
import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AcpFilterSpecs
{

  /**
   * Values meant for the mode field; setMode stores any int without checking it against these.
   */
  public final static int MODE_ACTUAL = 0;
  public final static int MODE_DAY = 1;
  public final static int MODE_WEEK = 2;
  public final static int MODE_MONTH = 3;
  private long id;
  private int category;
  private int mode;
  /**
   * A new filter is recursive unless setRecursive(false) is called.
   */
  private boolean recursive = true;
  private int preDays;
  private int postDays;
  private String split; // sort fields fo split

  private TLongHashSet channels = new TLongHashSet();
  private TLongHashSet nodes = new TLongHashSet();
  private HashMap<String, AcpCellSpecsContainer> cells = new HashMap<String, AcpCellSpecsContainer>();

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

    AcpFilterSpecs r = (AcpFilterSpecs) obj;
    if (category != r.category
     || id != r.id
     || mode != r.mode
     || recursive != r.recursive
     || preDays != r.preDays
     || postDays != r.postDays
     || !channels.equals(r.channels)
     || !SystemUtility.equalObject(split, r.split)
     || !nodes.equals(r.nodes)
     || !cells.equals(r.cells))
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
    hash = HashCodeUtility.hash(hash, id);
    hash = HashCodeUtility.hash(hash, category);
    hash = HashCodeUtility.hash(hash, mode);
    hash = HashCodeUtility.hash(hash, recursive);
    hash = HashCodeUtility.hash(hash, preDays);
    hash = HashCodeUtility.hash(hash, postDays);
    // A null split is left out of the hash instead of being passed to HashCodeUtility.
    if (split != null)
    {
      hash = HashCodeUtility.hash(hash, split);
    }
    hash = HashCodeUtility.hash(hash, channels);
    hash = HashCodeUtility.hash(hash, nodes);
    hash = HashCodeUtility.hash(hash, cells);
    return hash;
  }

  public void setId(long aId)
  {
    id = aId;
  }

  public void setCategory(int aCategory)
  {
    category = aCategory;
  }

  public long getId()
  {
    return id;
  }

  /**
   * The given set is stored by reference, so the caller's later changes to it show up in this
   * filter and in its equals and hashCode.
   */
  public void setChannels(TLongHashSet aSet)
  {
    channels = aSet;
  }

  public void setRecursive(boolean aFlag)
  {
    recursive = aFlag;
  }

  public void setMode(int aMode)
  {
    mode = aMode;
  }

  public void setNodes(TLongHashSet aSet)
  {
    nodes = aSet;
  }

  public void setPreDays(int aValue)
  {
    preDays = aValue;
  }

  public void setPostDays(int aValue)
  {
    postDays = aValue;
  }

  public void setSplit(String aValue)
  {
    split = aValue;
  }

  public int getCategory()
  {
    return category;
  }

  /**
   * Returns the map's live key set view, in unspecified order; removing a name from it also
   * removes that name's container.
   */
  public Set<String> getCellNames()
  {
    return cells.keySet();
  }

  /**
   * For example, setCell("a", s1) followed by setCell("a", s2) leaves one container under "a"
   * holding s1 and then s2.
   */
  public void setCell(String aName, AcpCellSpecs aCell)
  {
    AcpCellSpecsContainer container = cells.get(aName);
    if (container == null)
    {
      container = new AcpCellSpecsContainer();
      cells.put(aName, container);
    }
    container.addCellSpecs(aCell);
  }

  public TLongHashSet getNodes()
  {
    return nodes;
  }

  public int getMode()
  {
    return mode;
  }

  public boolean getRecursive()
  {
    return recursive;
  }

  public HashMap<String, AcpCellSpecsContainer> getCells()
  {
    return cells;
  }

  public int getPreDays()
  {
    return preDays;
  }

  public int getPostDays()
  {
    return postDays;
  }

  public String getSplit()
  {
    return split;
  }

  /**
   * The returned names follow HashMap iteration order, which is unspecified.
   */
  public String[] getCellNamesWithSortTime()
  {
    ArrayList<String> timecells = new ArrayList<String>();

    Iterator<Map.Entry<String, AcpCellSpecsContainer>> iter = cells.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry<String, AcpCellSpecsContainer> e = iter.next();
      if (e.getValue().hasSortTimeCell())
      {
        timecells.add(e.getKey());
      }
    }

    String names[] = new String[timecells.size()];
    return timecells.toArray(names);
  }

  public boolean hasChannel(int aChannel)
  {
    // A negative channel, or an empty channel set, counts as a match, so hasChannel(-1) is always
    // true. Otherwise the int is looked up in the long set.
    if (aChannel < 0 || channels.size() == 0)
    {
      return true;
    }

    return channels.contains(aChannel);
  }

}
