package ch.valsatra.collection;

/**
 * TLongHashSet<br>
 * The project's set of longs: trove's TLongHashSet<br>
 */
public class TLongHashSet extends gnu.trove.TLongHashSet
{
  public TLongIterator iterator()
  {
    return new TLongIterator(this);
  }
}
