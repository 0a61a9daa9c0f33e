/*
 * Base for a dialog tab page: a borderless scroll pane that keeps a dirty flag, notifies its
 * listeners on every setDirty, and asks the dialog model about editability and acceptance.
 * initialize hands in the value repository, and DialogPanel.addTab sets the model.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import ch.valsatra.util.Deallocate;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public abstract class DialogTabPaneAdapter extends JScrollPane implements TabPaneInterface, Deallocate {

	private static final long serialVersionUID = -4213739656997367137L;
	private transient boolean dirty;
	protected transient DialogValueRepository valueRepository;
	private transient ArrayList<TabPaneChangeListener> changelistener = new ArrayList<TabPaneChangeListener>();
	private transient DialogModelInterface model; 

	public DialogTabPaneAdapter() {
		setBorder(new EmptyBorder(0,0,0,0));
	}

	public void initialize(DialogValueRepository aRepository) {
		valueRepository = aRepository;
	}

	public void addListener(TabPaneChangeListener aListener) {
		// Duplicates are ignored, so each listener is notified once per setDirty.
		if (changelistener.contains(aListener) == false) {
			changelistener.add(aListener);
		}
	}

	public void removeListener(TabPaneChangeListener aListener) {
		changelistener.remove(aListener);
	}

	public boolean isDirty() {
		return dirty;
	}
	
	public void setModel(DialogModelInterface aModel) {
		model = aModel;
	}

	/**
	 * Sets the dirty flag without notifying the listeners.
	 * 
	 * @param aFlag
	 */
	public void setDirtySilent(boolean aFlag) {
		dirty = aFlag;
	}

	/**
	 * Listeners are notified even when the flag does not change; setDirtySilent avoids the
	 * notification.
	 */
	public void setDirty(boolean aFlag) {
		dirty = aFlag;
		Iterator<TabPaneChangeListener> iter = changelistener.iterator();
		while (iter.hasNext()) {
			iter.next().tabContentChanged();
		}
	}
	
	/**
	 * Acts only when a model is set and the content is dirty. It signals the model with a null
	 * button text and leaves the dirty flag as it is.
	 */
	public void setAccepted() {
		if (model != null && isDirty()) {
			model.doButtonEngaged(null);
		}
	}
	
	/**
	 * False whenever no model has been set.
	 */
	public boolean isEditable(){
		if(model != null && model.isEditable()) {
			return true;
		}
		return false;
	}

}
