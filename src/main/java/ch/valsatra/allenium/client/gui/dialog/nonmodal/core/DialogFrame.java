/*
 * Provides a non-modal, undecorated dialog owned by the client main window. Closing it through the
 * window system or decoratorEventClose hides it, lets a Deallocate content pane release its
 * resources, and then disposes the dialog once. The minimize, maximize and deiconify hooks do
 * nothing, and isMaximized is always false.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorFrameInterface;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.util.Deallocate;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

public class DialogFrame extends JDialog implements Deallocate,
		DecoratorFrameInterface {

	private static final long serialVersionUID = -4632437538871725303L;

	/**
	 * Makes dispose run at most once, whether it is reached from closing or from finalize.
	 */
	private boolean deallocated;

	public DialogFrame(ImageIcon aIcon, String aTitle) {
		super(ClientEnv.getClientMainWindow());
		setModal(false);
		setAlwaysOnTop(false);
		setUndecorated(true);
		setIconImage(aIcon.getImage());
		setTitle(aTitle);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				decoratorEventClose();
			}
		});
	}

	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			this.dispose();
		}
	}

	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	public void decoratorEventClose() {
		setVisible(false);
		// The content pane is released before this frame disposes itself. A DialogPanel content
		// pane also hides and disposes this frame, and the flag keeps the second disposal from
		// repeating.
		if (getContentPane() instanceof Deallocate) {
			((Deallocate) getContentPane())._deallocate();
		}
		_deallocate();
	}

	public void applicationEventDeiconify() {

	}

	public void decoratorEventMinimize() {
	}

	public void decoratorEventMaximize() {
	}

	public boolean isMaximized() {
		return false;
	}
}
