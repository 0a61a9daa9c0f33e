package ch.valsatra.collection;

/**
 * TLongProcedure<br>
 * A procedure on each long of a collection: trove's TLongProcedure<br>
 */
public interface TLongProcedure extends gnu.trove.TLongProcedure
{
}
