package ch.valsatra.allenium.client.organizer.dialog.nomodal.property;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.DialogHandlerInterface;
import ch.valsatra.runtime.AppEnv;

/**
 * Modeless dialog for storing property setting information,
 * mostly folder properties
 *
 */
public class PropertyDialog extends DialogPanel {

	/**
	 * serial id
	 */
	private static final long serialVersionUID = 2757362284641911459L;
	
	private boolean deallocated;

	public PropertyDialog() throws InstantiationException,IllegalAccessException {

		
		// Step1: Set the model
		setModel(new PropertyDialogModel(this));
		
		// Step2: Determine the initial frame size
		model.setInitialFrameBounds();

		// Step3: Show the dialog
		setVisible(true);
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel#_deallocate()
	 */
	public void _deallocate() {
		// Runs once, so an explicit close followed by finalize() notifies the handler a single
		// time.
		if (!deallocated) {
			deallocated = true;
			super._deallocate();
			// Notify the handler that the dialog was closed
			DialogHandlerInterface handler = (DialogHandlerInterface)AppEnv.getStateRepository().get("ACTION_PROPERTY");
			if (handler != null) {
				handler.dialogClosed();
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		// Resources are released before the superclass finalizer.
		_deallocate();
		super.finalize();
	}

	/**
	 * Sets the window title from the given name and passes the panes to the model
	 */
	public void setTabPanes(Class[] aTabPaneList, String aName) {
		// Title is "<name> - <localized title>", or only the localized title when the name is null
		// or empty.
		StringBuffer sb = new StringBuffer();
		if (aName != null && aName.length() > 0) {
			sb.append(aName);
			sb.append(" - "); //$NON-NLS-1$
		}
		sb.append(AppEnv.getLocalizedString("TITLE_PROPERTY")); //$NON-NLS-1$
		top.setTitle(sb.toString());
		model.setTabPanes(aTabPaneList);
	}

	/**
	 * Passes the editable flag to the model
	 */
	public void setEditable(boolean aFlag) {
		model.setEditable(aFlag);
	}

}
