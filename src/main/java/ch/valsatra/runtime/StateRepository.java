/*
 * Keyed store of shared objects that notifies per-key listeners when a key is set or removed.
 * Stored values that implement Deallocate are released when they are replaced, removed, or when
 * the store itself is released. Listener registration and event dispatch lock the listener map,
 * while the value map is read and written without a lock. The listener passed as the source of a
 * change is skipped for that change, so a component does not hear its own updates.
 */
package ch.valsatra.runtime;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StateRepository
    implements Deallocate
 {
  /**
   * Makes _deallocate run its release loop at most once, whether called directly or from finalize.
   */
  private transient boolean deallocated;

  public void _deallocate()
   {
    HashMap<String,Object>               map;
    Iterator                   iter;
    Map.Entry                   entry;

    if (!deallocated)
     {
      deallocated = true;

      try
       {
        // Iterates a copy, so a value whose _deallocate changes this repository cannot disturb the
        // loop.
        map = new HashMap<String,Object>(repository);
        iter = map.entrySet().iterator();

        while (iter.hasNext())
         {
          entry = (Map.Entry)iter.next();
          if (entry.getValue() instanceof Deallocate)
           {
            try
             {
              ((Deallocate)entry.getValue())._deallocate();
             }
            catch (Throwable ex)
             {
              // One failing value is logged and does not stop the rest from being released.
              Logging.logWarning(ex);
             }
           }
         }

        // Only values are cleared; registered listeners stay in place.
        repository.clear();

       }
      catch (Throwable ex)
       {
        Logging.logWarning(ex);
       }
     }
   } // _deallocate()

  protected void finalize()
   {
    _deallocate();

    try
     {
      super.finalize();
     }
    catch (Throwable ex)
     {
      throw(new RuntimeException());
     }
   } // finalize()

  public void set(String aKey, Object aValue, StateRepositoryListener aSource)
   {
    // Listeners are told before the replaced value is deallocated, so during their callback the
    // new value is already readable; an event fires on every set, even when the value is
    // unchanged.
    Object old = repository.put(aKey, aValue);

    fireStateRepositoryEvent(aKey, aSource);

    if (old instanceof Deallocate)
     {
      ((Deallocate)old)._deallocate();
     }
   } // set()

  public void remove(String aKey, StateRepositoryListener aSource)
   {
    Object removed = repository.remove(aKey);

    // Removing an absent key fires nothing, and so does removing a key stored with a null value,
    // because the removed value is null.
    if (removed != null)
     {
      fireStateRepositoryEvent(aKey, aSource);
     }

    if (removed instanceof Deallocate)
     {
      ((Deallocate)removed)._deallocate();
     }
   } // remove()

  public Object get(String aKey)
   {
    return(repository.get(aKey));
   } // get()

  public boolean contains(String aKey)
   {
    return(repository.containsKey(aKey));
   } // contains()

  public void addRepositoryListener(String aKey, StateRepositoryListener aListener)
   {
    ArrayList<StateRepositoryListener>	list;

    synchronized (listener)
     {
      list = listener.get(aKey);
      if (list == null)
       {
       	list = new ArrayList<StateRepositoryListener>();
       	listener.put(aKey, list);
       }

      // A listener registered twice for the same key is kept once, so it is called once per
      // change.
      if (!list.contains(aListener))
       {
       	list.add(aListener);
       }
     }
   } // addRepositoryListener()

  public void removeRepositoryListener(String aKey, StateRepositoryListener aListener)
   {
    ArrayList<StateRepositoryListener>	list;

    synchronized (listener)
     {
      list = listener.get(aKey);
      if (list != null)
       {
        list.remove(aListener);
        // Empty lists are dropped so keys without listeners do not stay in the map.
        if (list.size() == 0)
         {
        	listener.remove(aKey);
         }
       }
     }
   } // removeRepositoryListener()

  public void fireStateRepositoryEvent(String aKey, StateRepositoryListener aSource)
   {
    ArrayList<StateRepositoryListener>	list;
    StateRepositoryListener[]           array;
    StateRepositoryListener             listener;

    array = null;

    // Copies the listeners under the lock and calls them outside it, so a callback can add or
    // remove listeners and a slow callback does not block registration.
    synchronized (this.listener)
     {
      list = this.listener.get(aKey);
      if (list != null)
       {
        array = new StateRepositoryListener[list.size()];
        array = list.toArray(array);
       }
     }

    if (array != null)
     {
    	for (int i = 0; i < array.length; i++)
       {
        listener = array[i];

      	// Identity comparison: only the source instance is skipped, and a null source excludes
      	// nobody.
      	if (listener != aSource)
         {
 	        try
           {
            listener.repositoryChanged(aKey);
           }
 	        catch (Throwable ex)
 	         {
 	        	Logging.logWarning(ex);
 	         }
         }
       }
     }
   } // fireStateRepositoryEvent()


  private HashMap<String, Object>                                          repository  = new HashMap<String, Object>();
  private HashMap<String, ArrayList<StateRepositoryListener>>              listener    = new HashMap<String, ArrayList<StateRepositoryListener>>();

 } // class StateRepository
