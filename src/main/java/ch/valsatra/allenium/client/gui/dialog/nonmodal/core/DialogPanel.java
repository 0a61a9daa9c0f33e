/*
 * Assembles a non-modal dialog. setModel creates a DialogFrame, places the title, middle and
 * button panels in this panel and makes it the frame's content pane. Frame moves and resizes are
 * reported to the model. A listener on the "PersonalSettings" state entry switches a sticky mode
 * on or off; while it is on, the dialog follows the application frame when that frame moves. Tab,
 * slide, tree and component calls go to the middle panel. _deallocate detaches the listeners,
 * disposes the frame and releases the model and child panels, once.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import ch.valsatra.allenium.client.gui.dialog.DialogBehviorSettings;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.ClientFrameAdapter;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DialogPanel extends JPanel implements Deallocate {

	private static final long serialVersionUID = 8167608805181549627L;
	/**
	 * Created for each panel and handed out by getCurrentValueRepository; this class neither fills
	 * nor reads it.
	 */
	protected DialogValueRepository currentValueRepository = new DialogValueRepository();
	protected DialogModelInterface model;
	protected DialogFrame frame;
	protected TopPanel top;
	protected BottomPanel bottom;
	protected MiddlePanel middle;
	private transient boolean deallocated;
	/**
	 * Non-null exactly while sticky mode is active and this listener is registered on the client
	 * frame.
	 */
	private transient ComponentListener applicationFrameListener;
	private transient StateRepositoryListener personalListener;

	public DialogPanel(DialogModelInterface aModel)
			throws InstantiationException, IllegalAccessException {
		setLayout(new BorderLayout());
		setModel(aModel);
	}

	/**
	 * A subclass using this constructor must call setModel before any method that touches frame,
	 * top, middle or bottom.
	 */
	protected DialogPanel() {
		setLayout(new BorderLayout());
	}

	public DialogValueRepository getCurrentValueRepository() {
		return currentValueRepository;
	}
	
	public void centerDialog() {
		// Packing first gives the frame its preferred size, which the centering then uses.
		frame.pack();
		ClientFrameAdapter clientFrame = ClientEnv.getClientFrame();
		if(clientFrame != null && clientFrame.isApplication()) {
			SystemUtility.centerOnComponent(clientFrame.getMainFrame(), frame);
		} else {
			SystemUtility.centerOnScreen(frame);
		}
	}

	protected void setModel(DialogModelInterface aModel)
			throws InstantiationException, IllegalAccessException {

		this.model = aModel;
		frame = new DialogFrame(model.getFrameIcon(), model.getFrameTitle());
		// Read before the settings listener is registered, and used at the end of this method to
		// apply the initial sticky state.
		DialogBehviorSettings ps = (DialogBehviorSettings) AppEnv.getStateRepository().get("PersonalSettings");

		top = new TopPanel(frame, model.getFrameTitle());
		add(top, BorderLayout.NORTH);

		bottom = new BottomPanel(frame, aModel);
		add(bottom, BorderLayout.SOUTH);

		middle = new MiddlePanel(aModel.getMiddlePanelType(),
				aModel.getModuleType());
		add(middle, BorderLayout.CENTER);

		// From here on, closing the frame reaches this panel's _deallocate, because DialogFrame
		// releases a Deallocate content pane.
		frame.setContentPane(this);

		// Both moves and resizes report the full bounds, so the model receives position and size
		// in one call.
		frame.addComponentListener(new ComponentListener() {

			public void componentResized(ComponentEvent e) {
				if (model != null) {
					model.frameBoundsChanged(frame.getX(), frame.getY(), frame
							.getWidth(), frame.getHeight());
				}

			}

			public void componentMoved(ComponentEvent e) {
				if (model != null) {
					model.frameBoundsChanged(frame.getX(), frame.getY(), frame
							.getWidth(), frame.getHeight());
				}
			}

			public void componentShown(ComponentEvent e) {
			}

			public void componentHidden(ComponentEvent e) {
			}

		});
		
		personalListener = new StateRepositoryListener(){
			// Re-reads the settings entry on each change instead of using the key argument, and
			// ignores the change while the entry is missing.
			public void repositoryChanged(String key) {
				DialogBehviorSettings ps = (DialogBehviorSettings) AppEnv.getStateRepository().get("PersonalSettings");
				if(ps != null) {
				updateStickyListener(ps.isSticky());
				}
			}};

		AppEnv.getStateRepository().addRepositoryListener("PersonalSettings", personalListener);
		if(ps != null) {
		updateStickyListener(ps.isSticky());
		}

	}
	
	/**
	 * Repeated calls are harmless: switching on twice registers one listener, and switching off
	 * without one does nothing. Without a client frame, neither branch acts.
	 */
	private void updateStickyListener(boolean isSticky) {
		ClientFrameAdapter clientFrame = ClientEnv.getClientFrame();
		if (isSticky) {
			if (clientFrame != null && applicationFrameListener == null) {
				applicationFrameListener = new AppliationBoundsListener();
				clientFrame.addComponentListener(applicationFrameListener);
			}
		} else {
			if (clientFrame != null && applicationFrameListener != null) {
				clientFrame.removeComponentListener(applicationFrameListener);
				applicationFrameListener = null;
			}
		}

	}

	public DialogModelInterface getModel() {
		return model;
	}

	public int getSelectedTab() {
		return middle.getSelectedTab();
	}

	public void setSelectedTab(int aIndex) {
		middle.setSelectedTab(aIndex);
	}

	/**
	 * Sets the behavior to editable or not
	 * 
	 * @param aFlag
	 */
	public void setEditable(boolean aFlag) {
		model.setEditable(aFlag);
	}
	
	

	/**
	 * The tab gets the dialog's model before it is inserted, so its isEditable and setAccepted
	 * consult this model.
	 */
	public void addTab(TabPaneInterface aPanel, int aIndex) {
		aPanel.setModel(model);
		middle.addTab(aPanel, aIndex);
	}

	public void removeTab(int aIndex) {
		middle.removeTab(aIndex);
	}

	/**
	 * Returns 0 before setModel has built the middle panel.
	 */
	public int getTabCount() {
		if(middle != null) {
		return middle.getTabCount();
		}
		return 0;
	}

	public TabPaneInterface getTab(int aIndex) {
		return middle.getTab(aIndex);
	}

	public void setSlide(long aSlideId, SlideManagerInterface aSlideManager) {
		middle.setSlide(aSlideId, aSlideManager);
	}

	public void setTree(JScrollPane aTree) {
		middle.setTree(aTree);
	}

	public void setComponent(JComponent aTree) {
		middle.setComponent(aTree);
	}

	/**
	 * Enables or disables the model buttons in the bottom panel.
	 */
	public void setContentDirty(boolean aFlag) {
		bottom.setContentDirty(aFlag);
	}

	/**
	 * The listeners are detached first, so no further application moves or settings changes reach
	 * a dialog being torn down. After that the frame is hidden and disposed, and the model and
	 * child panels are released. The flag makes repeated calls, such as one from DialogFrame
	 * closing and one from finalize, do nothing.
	 */
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			
			ClientFrameAdapter clientFrame = ClientEnv.getClientFrame();
			if (clientFrame != null && applicationFrameListener != null) {
				clientFrame.removeComponentListener(applicationFrameListener);
				applicationFrameListener = null;
			}
			
			if(personalListener != null) {
				AppEnv.getStateRepository().removeRepositoryListener("PersonalSettings", personalListener);
				personalListener = null;
			}
			
			if (frame != null) {
				frame.setVisible(false);
				frame.dispose();
			}
			if (model != null) {
				model._deallocate();
			}

			if (top != null) {
				((Deallocate) top)._deallocate();
			}

			if (bottom instanceof Deallocate) {
				((Deallocate) bottom)._deallocate();
			}

			if (middle != null) {
				((Deallocate) middle)._deallocate();
			}

		}
	}

	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	/**
	 * 
	 * @see java.awt.Container#setVisible(boolean)
	 * @see javax.swing.JDialog#setVisible(boolean)
	 */
	public void setVisible(boolean aValue) {
		// Without a frame, which happens only before setModel, the call acts on this panel itself.
		if (frame != null) {
			frame.setVisible(aValue);
		} else {
			super.setVisible(aValue);
		}
	}

	/**
	 * 
	 * @see java.awt.Component#setBounds(int, int, int, int)
	 */
	public void setFrameBounds(int x, int y, int w, int h) {
		if (frame != null) {
			frame.setBounds(x, y, w, h);
		} else {
			setBounds(x, y, w, h);
		}
	}

	public void setTabTooltipText(int aIndex, String aText) {
		middle.setTabToolTipText(aIndex, aText);
	}

	/**
	 * Updates the title of the top panel from the model's frame title.
	 */
	public void updateFrameTitle() {
		if (top != null) {
			top.setTitle(model.getFrameTitle());
		}

	}

	/**
	 * Moves the dialog frame along with the application frame when the
	 * application frame is moved.
	 */
	private class AppliationBoundsListener implements ComponentListener {

		/**
		 * Last application frame position that was applied; each accepted move shifts the dialog
		 * by the difference from it.
		 */
		private int lastAppX;
		private int lastAppY;
		private long frameModifyTime;

		/**
		 * Seeding with the current position makes the first move event apply only the real
		 * displacement.
		 */
		public AppliationBoundsListener() {
			Rectangle r = ClientEnv.getClientFrame().getFrameBounds();
			lastAppX = r.x;
			lastAppY = r.y;
		}

		public void componentResized(ComponentEvent e) {
		}

		public void componentMoved(ComponentEvent e) {
			long currentTime = System.currentTimeMillis();

			// An event within 5 ms of the last accepted one is dropped without updating lastAppX
			// and lastAppY, so the next accepted event applies the accumulated movement.
			if (Math.abs(currentTime - frameModifyTime) < 5) {
				// at least a delay of 5 ms between two inner frame move set.
				return;
			}
			frameModifyTime = currentTime;

			Rectangle r = ClientEnv.getClientFrame().getFrameBounds();
			int newX = r.x;
			int newY = r.y;
			
			if (newX != lastAppX || newY != lastAppY) {
				// Example: the application frame moves from (100,50) to (130,40), giving dx 30 and
				// dy -10, so a dialog at (400,200) moves to (430,190).
				int dx = newX - lastAppX;
				int dy = newY - lastAppY;
				lastAppX = newX;
				lastAppY = newY;
				frame.setLocation(frame.getX() + dx, frame.getY() + dy);
			}
		}

		public void componentShown(ComponentEvent e) {
		}

		public void componentHidden(ComponentEvent e) {
		}
	}

}
