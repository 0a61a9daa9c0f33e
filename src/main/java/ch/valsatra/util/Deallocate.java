package ch.valsatra.util;

/**
 * Interface to handle allocation and deallocation (a separate release from garbage collection).
 * 
 */
public interface Deallocate {
    /**
     * Is responsible to release all external and permanent resources. This is called
     * by the garbage collector for its finalize of this object, so it is possible 
     * to release resources myself or by an external order.
     */
    void _deallocate();
}
