package ch.valsatra.collection;

import gnu.trove.TLongHash;

/**
 * TLongIterator<br>
 * The iterator of TLongHashSet: trove's TLongIterator<br>
 */
public class TLongIterator extends gnu.trove.TLongIterator
{
  public TLongIterator(TLongHash aHash)
  {
    super(aHash);
  }
}
