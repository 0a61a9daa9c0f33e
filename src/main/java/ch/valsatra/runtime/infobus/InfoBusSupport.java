/*
 * Delivers events to listeners registered for the exact class of each event, then forwards them to
 * delegate InfoBusSupport instances. fireInfoBusEvent copies the listener list under a lock and
 * calls the listeners outside it, skipping the sender and logging their exceptions. It then
 * recurses into each delegate with the same sender. The batch and invokeLater variants run the
 * same dispatch later, on a pool job or on the Swing event thread.
 */
package ch.valsatra.runtime.infobus;

import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

/**
 * Support for talking to the infobus
 */
public class InfoBusSupport {

    /**
     * The lists hold no duplicates. A list that becomes empty stays in the map.
     */
    private HashMap<Class,ArrayList<InfoBusListener>> listenerMap = new HashMap<Class,ArrayList<InfoBusListener>>();

    /**
     * clear() sets this to null, and after that fireInfoBusEvent no longer forwards to delegates.
     */
    private transient ArrayList<InfoBusSupport> delegates = new ArrayList<InfoBusSupport>();

    /**
     * Each new AsyncInfoBusSender increments this counter, which gives ids ending in 1, 2, and so
     * on.
     */
    private int asyncInfoBusSenderId;

    /**
     * If we are part of other infobus we must inherit the mesages of the other.
     */
    public void addDelegate(InfoBusSupport aDelegate) {
        synchronized (delegates) {
            delegates.add(aDelegate);
        }
    }

    public void removeDelegate(InfoBusSupport aDelegate) {
        synchronized (delegates) {
            delegates.remove(aDelegate);
        }
    }

    /*
    * @param listenerclass event class for listening
    * @param listener callback
    */
    public void addInfoBusListener(Class listenerclass, InfoBusListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (listenerMap) {
            // first check wich eventlisteners we already know
            ArrayList<InfoBusListener> list = listenerMap.get(listenerclass);
            if (list == null) {
                list = new ArrayList<InfoBusListener>();
                listenerMap.put(listenerclass,list);
            }
            // contains uses equals, so registering the same listener twice adds it once.
            if (!list.contains(listener)) {
                // only add infobuslistener once
                list.add(listener);
            }
        }
    }
    public void removeInfoBusListener(Class listenerclass,InfoBusListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listenerMap) {
            ArrayList<InfoBusListener> list = listenerMap.get(listenerclass);
            if (list != null) {
                if (list.contains(listener)) {
                    list.remove(listener);
                }
            }
        }
    }
    
    public void fireInfoBusEvent(InfoBusEvent evt, InfoBusListener sender) {
        InfoBusListener[] array = null;
        try {
            synchronized (listenerMap) {
                // The lookup uses the exact runtime class. A listener registered for a superclass
                // or interface of the event is not called.
                ArrayList<InfoBusListener> list = listenerMap.get(evt.getClass());
                if (list != null) {
                    // Listeners run on a copy of the list, so they can add or remove listeners
                    // during dispatch without a ConcurrentModificationException and without
                    // holding the lock.
                    array = new InfoBusListener[list.size()];
                    list.toArray(array);
                }
            }
        } catch (Throwable ex) {
            Logging.logException(ex);
        }
        if (array != null) {
            for (int i=0;i<array.length;i++) {
                InfoBusListener listener = array[i];
                // The sender is compared by reference, so it does not receive its own event. A
                // null sender means every listener is called.
                if (listener != sender) {
                    try {
                        listener.processInfoBusEvent(evt);
                    } catch (Throwable ex) {
                        // An exception from one listener is logged, and the remaining listeners
                        // are still called.
                        Logging.logException(ex);
                    }
                }
            }
        }

        if (delegates == null) {
            return;
        }
        InfoBusSupport[] delegate = null;
        try {
            synchronized (delegates) {
                if (delegates.size() > 0) {
                    delegate = new InfoBusSupport[delegates.size()];
                    delegate = delegates.toArray(delegate);
                }
            }
            if (delegate != null) {
                for (int i=0;i<delegate.length;i++) {
                    delegate[i].fireInfoBusEvent(evt,sender);
                }
            }
        } catch (Throwable ex) {
            Logging.logException(ex);
        }
    }

    public void fireBatchJobInfoBusEvent(InfoBusEvent evt) {
        // A null sender means every listener gets the event.
        AppEnv.addBatchJob(new AsyncInfoBusSender(evt,null));
    }

    public void fireBatchJobInfoBusEvent(InfoBusEvent evt, InfoBusListener sender) {
        AppEnv.addBatchJob(new AsyncInfoBusSender(evt,sender));
    }

    public void fireInvokeLaterInfoBusEvent(final InfoBusEvent evt) {

        // The dispatch runs later on the Swing event dispatch thread, so listeners are called
        // there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireInfoBusEvent(evt,null);
            }
        });               
    }

    public void clear() {
        // clear() swaps in a new empty map rather than clearing the old one.
        listenerMap = new HashMap<Class,ArrayList<InfoBusListener>>();
        delegates = null;
    }

    private class AsyncInfoBusSender extends ThreadPoolJobAdapter {

        private InfoBusEvent event;
        private InfoBusListener sender;
        private String id;

        public AsyncInfoBusSender(InfoBusEvent aEvent, InfoBusListener aSender) {
            // For example, the third sender built gets the id
            // "InfoBusSupport::AsyncInfoBusSender3".
            id = new StringBuilder("InfoBusSupport::AsyncInfoBusSender").append(++asyncInfoBusSenderId).toString();
            event = aEvent;
            sender = aSender;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void executeInBackground() {
            // The event is dispatched on the pool's background thread. executeInEventThread does
            // nothing.
            fireInfoBusEvent(event,sender);
        }

        @Override
        public void executeInEventThread() {
        }


    }

}
