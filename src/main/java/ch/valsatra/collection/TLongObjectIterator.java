package ch.valsatra.collection;

/**
 * TLongObjectIterator<br>
 * The iterator of TLongObjectHashMap: trove's TLongObjectIterator<br>
 */
public class TLongObjectIterator<V> extends gnu.trove.TLongObjectIterator<V>
{
  public TLongObjectIterator(gnu.trove.TLongObjectHashMap<V> aMap)
  {
    super(aMap);
  }
}
