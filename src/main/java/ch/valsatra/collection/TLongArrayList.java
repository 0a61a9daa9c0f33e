package ch.valsatra.collection;

/**
 * TLongArrayList<br>
 * The project's list of longs: trove's TLongArrayList<br>
 */
public class TLongArrayList extends gnu.trove.TLongArrayList
{
}
