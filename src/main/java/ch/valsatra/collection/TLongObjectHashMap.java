package ch.valsatra.collection;

/**
 * TLongObjectHashMap<br>
 * The project's map from long keys to objects: trove's TLongObjectHashMap<br>
 * with the reverse lookup getKey<br>
 */
public class TLongObjectHashMap<V> extends gnu.trove.TLongObjectHashMap<V>
{
  public TLongObjectIterator<V> iterator()
  {
    return new TLongObjectIterator<V>(this);
  }

  /**
   * getKey<br>
   * Returns the key of the first entry equal to the value, Long.MAX_VALUE when absent<br>
   */
  public long getKey(V aValue)
  {
    for (TLongObjectIterator<V> iter = iterator(); iter.hasNext();)
    {
      iter.advance();
      if (aValue == null ? iter.value() == null : aValue.equals(iter.value()))
      {
        return iter.key();
      }
    }
    return Long.MAX_VALUE;
  }
}
