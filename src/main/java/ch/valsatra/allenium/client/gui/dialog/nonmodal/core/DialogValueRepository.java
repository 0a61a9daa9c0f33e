/*
 * Provides a string-keyed map of dialog values that notifies listeners with the key on every put.
 * The typed getters cast the stored value. The numeric and boolean getters return 0 or false for a
 * missing key or a null value, and a value of another type throws ClassCastException.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import ch.valsatra.piccolo.PColor;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogValueRepository extends HashMap<String, Object> {

	private static final long serialVersionUID = 286391384699144536L;
	private ArrayList<DialogValueChangeListener> listenerList = new ArrayList<DialogValueChangeListener>();


	public String getString(String aKey) {
		return (String) get(aKey);
	}

	public long getLong(String aKey) {
		// No conversion is done: an Integer stored under the key makes this cast throw
		// ClassCastException instead of widening.
		Long value = (Long) get(aKey);
		if (value == null) {
			return 0;
		}
		return value.longValue();
	}

	public int getInteger(String aKey) {
		Integer value = (Integer) get(aKey);
		if (value == null) {
			return 0;
		}
		return value.intValue();
	}

	public boolean getBoolean(String aKey) {
		Boolean value = (Boolean) get(aKey);
		if (value == null) {
			return false;
		}
		return value.booleanValue();
	}

	public double getDouble(String aKey) {
		Double value = (Double) get(aKey);
		if (value == null) {
			return 0.0;
		}
		return value.doubleValue();
	}

	public PColor getPColor(String aKey) {
		return (PColor) get(aKey);
	}

	/**
	 * 
	 * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(String aKey, Object aValue) {
		// Listeners are notified after the value is stored, even when it equals the old one;
		// remove and clear send no event.
		Object i = super.put(aKey, aValue);
		firePropertyChangedEvent(aKey);
		return i;
	}

	public void addPropertyChangeListener(DialogValueChangeListener aListener) {
		synchronized (listenerList) {
			if (listenerList.contains(aListener) == false) {
				listenerList.add(aListener);
			}
		}

	}

	public void removePropertyChangeListener(DialogValueChangeListener aListener) {
		synchronized (listenerList) {
			listenerList.remove(aListener);
		}

	}

	/**
	 * The listener list is copied under the lock, so callbacks run outside it and may add or
	 * remove listeners during notification without disturbing the loop.
	 */
	private void firePropertyChangedEvent(String aKey) {
		DialogValueChangeListener[] list = null;
		synchronized (listenerList) {
			list = new DialogValueChangeListener[listenerList.size()];
			list = (DialogValueChangeListener[]) listenerList.toArray(list);
		}
		for (int i = 0; i < list.length; i++) {
			list[i].dialogValueChanged(aKey);
		}
	}
	
	

}
