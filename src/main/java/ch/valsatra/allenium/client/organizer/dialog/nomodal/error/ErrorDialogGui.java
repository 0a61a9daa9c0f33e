/*
 * Error window: a dialog panel whose middle area is a single editor pane showing one message. Its
 * inner model stores the window bounds under its own key, defaults to 400 by 200, and supplies the
 * title, icon and module type. Releasing the panel tells the owning ErrorDialog to drop its
 * reference.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal.error;

import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalEditorPane;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

public class ErrorDialogGui extends DialogPanel {
	
	private static final long serialVersionUID = -7001320893343419968L;

    protected BrushedMetalEditorPane label;

	protected ErrorDialog manager;

	public ErrorDialogGui(ErrorDialog aDialogManager) throws InstantiationException, IllegalAccessException {
        // The model is installed before setInitialFrameBounds runs, because that method calls back
        // into this panel's setFrameBounds.
        setModel(new ErrorDialogModel(this));

        manager = aDialogManager;
        
        // Uses stored bounds when they are available; otherwise it centers the window at the
        // default size.
        model.setInitialFrameBounds();

        label = new BrushedMetalEditorPane();
        setComponent(label);
        label.setBorder(new EmptyBorder(0, 5, 0, 5));
    }

	public void _deallocate() {
		manager.dialogClosed();
	}
	
	protected void finalize() {
		_deallocate();
		super.finalize();
	}
	
    public void setErrorText(String aText) {
        label.setText(aText);
        // Revalidates so the layout follows the new text.
        validate();
    }

    private class ErrorDialogModel extends DefaultDialogModel {
        public ErrorDialogModel(DialogPanel aDialog) throws InstantiationException, IllegalAccessException {
        	super(aDialog);
        }

		public void _deallocate() {
		}
        
        public int getMiddlePanelType() {
            return DialogModelInterface.TYPE_COMPONENT;
        }

        public String getModuleType() {
        	ModuleManager mm = (ModuleManager) AppEnv.getStateRepository().get("ModuleManager");
        	// Without a module manager, the module type is the empty string.
        	if (mm != null) {
        		return mm.getModuleType();
        	}
        	return ""; //TODO Need a localised version 
        }

		public ImageIcon getFrameIcon() {
			return SystemUtility.loadImageFromResource(ErrorDialogConstants.FRAME_IMAGE);
		}

        public String getFrameTitle() {
            return AppEnv.getLocalizedString("TITLE_ERROR");
        }
        
        /**
         * No button captions are supplied, and doButtonEngaged below accordingly does nothing.
         */
        public String[] getButtonText() {
            return new String[0];
        }

		public void doButtonEngaged(String aText) {
		}

		protected String getWorkingsetBoundsName() {
			return "error.bounds";
		}

		protected int getDefaultWidth() {
			return ErrorDialogConstants.WIDTH;
		}

		protected int getDefaultHeight() {
			return ErrorDialogConstants.HEIGHT;
		}

		public void setTabPanes(Class<?> [] aTabPaneList) {			
		}
    }
}
