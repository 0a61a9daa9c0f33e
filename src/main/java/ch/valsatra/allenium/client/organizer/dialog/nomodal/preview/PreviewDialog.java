package ch.valsatra.allenium.client.organizer.dialog.nomodal.preview;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.DialogHandlerInterface;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.module.archive.ArchiveSlideManager;
import ch.valsatra.allenium.client.organizer.panel.tree.events.ShowPreviewEvent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Simple info dialog showing a preview
 *
 */
public class PreviewDialog extends DialogPanel {
	
	/**
	 * serial id
	 */
	private static final long serialVersionUID = -1941185037354162547L;
	
	/**
	 * flag to prevent dealloc in case finalize is called more than once
	 */
	private transient boolean deallocated;
	

	/**
	 * Simple constructor building the model
	 */
	public PreviewDialog() throws InstantiationException,IllegalAccessException {
		
		
		//Step 1: set the model
		setModel(new PreviewDialogModel(this));
		
		//Step2: set the initial size
		model.setInitialFrameBounds();

		// Step3: Show the dialog
		setVisible(true);
	}

	/**
	 * Deallocate expensive stuff (Threads, Message listeners, Timers)
	 * Also called by finalize().
	 */
	public void _deallocate() {
		// The flag makes this run once: an explicit close and a later finalize() both arrive here,
		// but superclass cleanup and the handler notice happen only the first time.
		if (!deallocated) {
			deallocated = true;
			super._deallocate();
			// Any failure in the handler lookup or notice is logged and swallowed, so deallocation
			// finishes even when called from finalize().
			try {
				// Notify the handler that the dialog was closed
				DialogHandlerInterface handler = (DialogHandlerInterface)AppEnv.getStateRepository().get("ACTION_PREVIEW");
				if (handler != null) {
					handler.dialogClosed();
				}
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		// Resources are released before the superclass finalizer; its Throwable is ignored because
		// nothing could act on it here.
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
			;//ok to ignore here
		}
	}
    
    /**
     * Model holding the data and listeners of the preview dialog
     */
    static class PreviewDialogModel extends DefaultDialogModel {
    	/**
    	 * Kept apart from the dialog's own flag; the model guards its listeners and timer on its
    	 * own.
    	 */
    	transient boolean deallocated;
		transient Timer previewClearTimer;
		transient ArchiveSlideManager manager= new ArchiveSlideManager();
    	/**
    	 * Id of the slide now shown; 0 means the preview is cleared.
    	 */
    	long currentId;
    	
    	
    	/** Listener to incoming preview requests */
    	private transient InfoBusListener previewListener = new InfoBusListener() {
	        
			public void processInfoBusEvent(InfoBusEvent evt) {
                // Events that arrive after deallocation are ignored.
                if (!deallocated) {
					if (dlg == null) {
						return;
					}
					
					ShowPreviewEvent sev = (ShowPreviewEvent)evt;

					// Avoid redoing the preview of the current slide
					if (currentId == sev.getNodeId()) {
						return;
					}
					currentId = sev.getNodeId();
					// An id of 0 is stored but not rendered; it only resets the repeat check.
					if (currentId != 0) {
						dlg.setSlide(currentId,manager);
						// Each shown preview is cleared after the personal preview time.
						if (previewClearTimer != null) {
							previewClearTimer.stop();
						}
						startPreviewTimer();
					}
                }
            }
        };
        
        private transient StateRepositoryListener settingsListener;
    	
        /**
         * Constructor
         * @param aDialog DialogPanel parent instance
         */
        public PreviewDialogModel(DialogPanel aDialog) throws InstantiationException,IllegalAccessException {
    		super(aDialog);
    		
    		AppEnv.infoBus.addInfoBusListener(ShowPreviewEvent.class,previewListener);
    		
    		// Any change under "PersonalSettings" restarts the clear timer with the current delay;
    		// the key is not examined.
    		settingsListener = new StateRepositoryListener() {
				public void repositoryChanged(String key) {
					if (deallocated) {
						return;
					}
					
					// The running timer is stopped and dropped first so it cannot also fire
					// alongside the new one.
					if (previewClearTimer != null) {
						previewClearTimer.stop();
						previewClearTimer = null;
					}
					
					startPreviewTimer();
				}
    		};
    		
    		AppEnv.getStateRepository().addRepositoryListener("PersonalSettings",settingsListener);
    	}
        
        /** 
         * Free all resources
         */
        public void _deallocate() {
            // Removes both listeners and stops the timer once; later calls do nothing.
            if (!deallocated) {
                deallocated = true;
				AppEnv.infoBus.removeInfoBusListener(ShowPreviewEvent.class,previewListener);
				AppEnv.getStateRepository().removeRepositoryListener("PersonalSettings",settingsListener);
				if (previewClearTimer != null) {
					previewClearTimer.stop();
				}
            }
        }
    	
    	/* (non-Javadoc)
    	 * @see java.lang.Object#finalize()
    	 */
    	protected void finalize() {
    		_deallocate();
    		try {
    			super.finalize();
    		} catch (Throwable e) {
    			;//ignore
    		}
    	}
	   
	    /** Return the middle panel type
	     * @return Integer
	     */
	    public int getMiddlePanelType() {
	        return DialogModelInterface.TYPE_SLIDE;
	    }
	    
	    /**
	     * This dialog has no buttons
	     * @return String[] array of button names
	     */
	    public String[] getButtonText() {
			// Empty array, so the dialog shows no buttons and doButtonEngaged has nothing to
			// handle.
			String[] buttonText = {};
	    	return buttonText;
	    }
	    
	    /**
	     * Button actions are ignored
	     * @param action String
	     */
	    public void doButtonEngaged(String action) {
	    	;
	    }
	
	    /* (non-Javadoc)
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel#getModuleType()
		 */
		public String getModuleType() {
			// Get the active module (if any)
			ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
			// With no ModuleManager in the repository the module type is the empty string.
			if (mm != null) {
				return mm.getModuleType();
			} else {
				return "";
			}
		}
	    
	    
	    /**
	     * Default icon, if any, shown in window
	     * @return the icon
	     */
	    public ImageIcon getFrameIcon() {
	        return SystemUtility.loadImageFromResource(PreviewDialogConstants.FRAME_IMAGE);
	    }
	    
	    /**
	     * Default window title
	     * @return the title
	     */
	    public String getFrameTitle() {
	    	return AppEnv.getLocalizedString("TITLE_PREVIEW");
	    }
	    
	    /**
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel#getWorkingsetBoundsName()
		 */
		protected String getWorkingsetBoundsName() {
			// Workingset name for storage of window bounds
			return "preview.bounds";
		}
		
		/**
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel#getDefaultWidth()
		 */
		protected int getDefaultWidth() {
			// Same values as PreviewDialogConstants: 300 wide, 400 high.
			return 300;
		}
		
		/**
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel#getDefaultHeight()
		 */
		protected int getDefaultHeight() {
			return 400;
		}	
		

		/**
		 * This dialog doesn't support panes
		 */
		public void setTabPanes(Class[] aTabPaneList) {
		}
		
		/**
		 * Instantiate preview clear timer, if desired
		 */
		final void startPreviewTimer() {
			// Retrieve the stored settings
			PersonalSettings ps = (PersonalSettings)AppEnv.getStateRepository().get("PersonalSettings");
			if (ps != null) {
				// Start the preview timer
				int delay = ps.getPreview();
				// The setting is taken as seconds: 5 gives a 5000 ms timer. Zero or less disables
				// clearing.
				if (delay > 0) {
					previewClearTimer = new Timer(
						delay*1000,
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if (dlg != null) {
									dlg.setSlide(0,manager);
									currentId = 0;
								}
							}
					});
					// One-shot: after the delay the slide is set to 0 once and currentId reset, so
					// any later request, even for the same slide, renders again.
					previewClearTimer.setRepeats(false);
					previewClearTimer.start();
				}
			}
			
		}

	}
}
