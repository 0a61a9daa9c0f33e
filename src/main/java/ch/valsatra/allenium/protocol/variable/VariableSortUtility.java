package ch.valsatra.allenium.protocol.variable;

import talnora.protocol.variable.VariableValue;

import ch.valsatra.util.Logging;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Sorts lists of rows, each a map from column name to value, by one or more columns using a German
 * collator.
 */
public class VariableSortUtility
{

  public final static int SORT_ASCENDING = 0;
  public final static int SORT_DESCENDING = 1;
  public final static int SORT_DISCRIMINATOR = 2;
  public final static int SORT_NONE = 3;

  /**
   * aColumnName is comma-separated. For example, "name,time" sorts by name and, within equal
   * names, by time. Any Throwable is logged and the list is returned as given.
   */
  public static ArrayList<HashMap<String, VariableValue>> sortVariableValueList(String aColumnName, int aAlgorithm, ArrayList<HashMap<String, VariableValue>> aList)
  {
    try
    {
      if (aColumnName == null || aColumnName.length() == 0)
      {
        // nothing to do here
        return aList;
      }
      else
      {
        StringTokenizer tokens = new StringTokenizer(aColumnName, ",");
        String sortnames[] = new String[tokens.countTokens()];
        for (int i = 0; i < sortnames.length; i++) sortnames[i] = tokens.nextToken();

        Collator geCollator = Collator.getInstance(Locale.GERMANY);
        // SECONDARY strength still keeps accents apart, so "a" and "ä" do not compare equal.
        geCollator.setStrength(Collator.SECONDARY); // ignore case
        switch (aAlgorithm)
        {
          case SORT_ASCENDING:
            return sortAscending(aList, sortnames, 0, geCollator);
          case SORT_DESCENDING:
            return sortDescending(aList, sortnames, 0, geCollator);
          case SORT_DISCRIMINATOR:
            return sortDiscriminator(aList, sortnames);
          default:
            return aList;
        }
      }
    } catch (Throwable ex)
    {
      Logging.logWarning(ex);
      return aList;
    }
  }

  public static ArrayList<HashMap<String, VariableValue>> sortVariableValueList(String[] aSortOrder, boolean aAscending, ArrayList<HashMap<String, VariableValue>> aList)
  {
    try
    {
      Collator geCollator = Collator.getInstance(Locale.GERMANY);
      geCollator.setStrength(Collator.SECONDARY); // ignore case
      if (aAscending)
      {
        return sortAscending(aList, aSortOrder, 0, geCollator);
      }
      else
      {
        return sortDescending(aList, aSortOrder, 0, geCollator);
      }
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
      return aList;
    }
  }

  /**
   * Sorts by aNameList[aIndex], then cuts the result into runs of equal values and sorts each run
   * by the next column. Returns aValueList itself when no columns remain or the list is empty.
   */
  private static ArrayList<HashMap<String, VariableValue>> sortAscending(ArrayList<HashMap<String, VariableValue>> aValueList, String aNameList[], int aIndex, Collator aCollator)
  {
    if (aIndex >= aNameList.length || aValueList.size() == 0)
    {
      return aValueList;
    }

    ArrayList<HashMap<String, VariableValue>> sortedlist = new ArrayList<HashMap<String, VariableValue>>();
    ArrayList<HashMap<String, VariableValue>> templist = sortAscending(aValueList, aNameList[aIndex], aCollator);
    if (templist.size() == 0)
    {
      // no values for the sort column???
      return aValueList;
    }

    // Each pass removes at least one row from templist, so the loop always ends.
    while (templist.size() > 0)
    {
      // templist is sorted
      // we remove all next entries with the same value of aNameList from templist
      ArrayList<HashMap<String, VariableValue>> nextlist = removeNextValues(templist, aNameList[aIndex], aCollator);
      // nextlist is sorted too
      // sort recursively the list of removed more indexes
      sortedlist.addAll(sortAscending(nextlist, aNameList, aIndex + 1, aCollator));
    }

    return sortedlist;
  }

  /**
   * Removes from the front of aList the first row and every following row whose aName value
   * collates equal to it. aList must already be sorted and is changed in place. If the first row
   * lacks aName, every remaining row is taken; after the sorters these are exactly the rows
   * missing the column.
   */
  static ArrayList<HashMap<String, VariableValue>> removeNextValues(ArrayList<HashMap<String, VariableValue>> aList, String aName, Collator aCollator)
  {
    // aList is sorted
    // get the next records from aList with the same value for aName
    ArrayList<HashMap<String, VariableValue>> templist = new ArrayList<HashMap<String, VariableValue>>();
    VariableValue value = null;
    while (aList.size() > 0)
    {
      if (value == null)
      {
        // take the first value
        HashMap<String, VariableValue> next = aList.remove(0);
        value = next.get(aName);
        templist.add(next);
      }
      else
      {
        // check for the next values
        HashMap<String, VariableValue> next = aList.get(0);
        VariableValue v = next.get(aName);
        if (v != null && aCollator.compare(value.getVariableValue(), v.getVariableValue()) == 0)
        {
          // add value to the list
          templist.add(next);
          // remove the value from aList
          aList.remove(0);
        }
        else
        {
          // keep the list in the current order
          // no need to look for more values
          break;
        }
      }
    }
    return templist;
  }

  /**
   * Insertion sort, quadratic in the row count. Rows without the column keep their input order and
   * go last. Rows with an empty value follow all non-empty ones. A new row with an equal value
   * goes before the rows already holding it.
   */
  private static ArrayList<HashMap<String, VariableValue>> sortAscending(ArrayList<HashMap<String, VariableValue>> aList, String aColumnName, Collator aCollator)
  {
    ArrayList<HashMap<String, VariableValue>> list = new ArrayList<HashMap<String, VariableValue>>();
    ArrayList<HashMap<String, VariableValue>> unsortedlist = new ArrayList<HashMap<String, VariableValue>>();
    Iterator<HashMap<String, VariableValue>> listiter = aList.iterator();
    while (listiter.hasNext())
    {
      HashMap<String, VariableValue> oneEntry = listiter.next();
      VariableValue r = oneEntry.get(aColumnName);

      if (r == null)
      {
        unsortedlist.add(oneEntry);
      }
      else
      {
        int listsize = list.size();
        for (int i = 0; i < listsize; i++)
        {
          HashMap<String, VariableValue> listEntry = list.get(i);
          VariableValue listr = listEntry.get(aColumnName);

          int compare = aCollator.compare(r.getVariableValue(), listr.getVariableValue());
          if (compare == 0
           || listr.getVariableValue().length() == 0
           || (compare < 0 && r.getVariableValue().length() > 0))
          {
            // compare is < and r has a value 
            // or l and r are the same
            // or l is an empty string
            // ==> insert r before l in list
            list.add(i, oneEntry);
            oneEntry = null;
            break;
          }
        }
        if (oneEntry != null)
        {
          // the current r is larger than all list values
          list.add(oneEntry);
        }
      }
    }

    // add the unsorted list (with missing sort columns)
    listiter = unsortedlist.iterator();
    while (listiter.hasNext())
    {
      list.add(listiter.next());
    }

    return list;
  }

  /**
   * Orders by aSortList[aIndex] descending, then cuts the result into runs of equal values for the
   * remaining columns.
   */
  private static ArrayList<HashMap<String, VariableValue>> sortDescending(ArrayList<HashMap<String, VariableValue>> aList, String[] aSortList, int aIndex, Collator aCollator)
  {
    if (aIndex >= aSortList.length || aList.size() == 0)
    {
      return aList;
    }

    ArrayList<HashMap<String, VariableValue>> sortedlist = new ArrayList<HashMap<String, VariableValue>>();
    ArrayList<HashMap<String, VariableValue>> templist = sortDescending(aList, aSortList[aIndex], aCollator);
    if (templist.size() == 0)
    {
      // no values for the sort column???
      return aList;
    }

    while (templist.size() > 0)
    {
      // templist is sorted
      // we remove all next entries with the same value of aSortList from templist
      ArrayList<HashMap<String, VariableValue>> nextlist = removeNextValues(templist, aSortList[aIndex], aCollator);
      // nextlist is sorted too
      // sort recursively the list of removed more indexes
      sortedlist.addAll(sortDescending(nextlist, aSortList, aIndex + 1, aCollator));
    }

    return sortedlist;
  }

  /**
   * A row is inserted before the first row it collates greater than. Equal values therefore keep
   * input order, and empty strings end up after all non-empty ones. Rows missing the column are
   * appended in input order.
   */
  private static ArrayList<HashMap<String, VariableValue>> sortDescending(ArrayList<HashMap<String, VariableValue>> aList, String aColumnName, Collator aCollator)
  {
    ArrayList<HashMap<String, VariableValue>> list = new ArrayList<HashMap<String, VariableValue>>();
    ArrayList<HashMap<String, VariableValue>> unsortedlist = new ArrayList<HashMap<String, VariableValue>>();
    Iterator<HashMap<String, VariableValue>> listiter = aList.iterator();
    while (listiter.hasNext())
    {
      HashMap<String, VariableValue> oneEntry = listiter.next();
      VariableValue r = oneEntry.get(aColumnName);

      if (r == null)
      {
        unsortedlist.add(oneEntry);
      }
      else
      {
        int listsize = list.size();
        for (int i = 0; i < listsize; i++)
        {
          HashMap<String, VariableValue> listEntry = list.get(i);
          VariableValue listr = listEntry.get(aColumnName);

          int compare = aCollator.compare(r.getVariableValue(), listr.getVariableValue());
          if (compare > 0)
          {
            // r is larger than l
            // ==> insert r before l in list
            list.add(i, oneEntry);
            oneEntry = null;
            break;
          }
        }
        if (oneEntry != null)
        {
          // the current r is not larger than any list value
          list.add(oneEntry);
        }
      }
    }

    // add the unsorted list (with missing sort columns)
    listiter = unsortedlist.iterator();
    while (listiter.hasNext())
    {
      list.add(listiter.next());
    }

    return list;
  }

  private static ArrayList<HashMap<String, VariableValue>> sortDiscriminator(ArrayList<HashMap<String, VariableValue>> aList, String[] aSortList)
  {
    // NOT YET IMPLEMENTED
    return aList;
  }

}
