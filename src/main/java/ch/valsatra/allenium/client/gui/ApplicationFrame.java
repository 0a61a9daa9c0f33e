/*
 * Main application window built on an undecorated frame. It sets the icon and title, exits the JVM
 * when the window is closed, and copies its bounds into the PaperRegistry state entry each time it
 * moves or resizes. It answers the decorator's close, minimize and maximize events by reading and
 * rewriting the frame's extended-state bits. Close is handed to the client frame when ClientEnv
 * has one registered.
 */
package ch.valsatra.allenium.client.gui;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorFrameInterface;
import ch.valsatra.allenium.client.gui.brushed.frame.UndecoratedFrame;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;

public class ApplicationFrame extends UndecoratedFrame implements DecoratorFrameInterface {
// ------------------------------------------------------------------------------------------------
// Constants
// ------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = -6781124242816415341L;

// ------------------------------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------------------------------

	public ApplicationFrame() throws InstantiationException, IllegalAccessException {
		super();

		// Closing through the window system always ends the process with status 0, whether or not
		// a client frame is registered.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Clears the client frame's content pane, if one is registered, before the JVM exits.
				if (ClientEnv.getClientFrame() != null) {
					ClientEnv.getClientFrame().setContentPane(null);
				}

				System.exit(0);
			}
		});

		// save bounds of frame
		addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent e) {
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				// The shared PaperRegistry is looked up under the key "PaperRegistry" on every
				// move, so that entry must exist before the frame is first moved.
				PaperRegistry prefs = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");

				prefs.setFrameBounds(ApplicationFrame.this.getBounds());
			}

			@Override
			public void componentResized(ComponentEvent e) {
				// A resize records the new bounds the same way, so the registry holds both the
				// position and the size from the latest change.
				PaperRegistry prefs = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");

				prefs.setFrameBounds(ApplicationFrame.this.getBounds());
			}
		});

		ImageIcon icon = SystemUtility.loadImageFromResource("/resources/organizer/icon.jpg");
		setIconImage(icon.getImage());
		setTitle("Sample Organizer");
	}

// ------------------------------------------------------------------------------------------------
// Interface Implementation: DecoratorFrameInterface
// ------------------------------------------------------------------------------------------------

	@Override
	public boolean isMaximized() {
		int state = getExtendedState();

		// Either maximize bit is enough, so a frame maximized only horizontally also reports true.
		if ((state & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public void decoratorEventClose() {
		// With a client frame registered, closing is left entirely to it; only without one does
		// this frame hide, dispose and exit on its own.
		if (ClientEnv.getClientFrame() != null) {
			ClientEnv.getClientFrame().disposeApplicationFrame(true);
		} else {
			setVisible(false);
			dispose();

			System.exit(0);
		}
	}

	@Override
	public void decoratorEventMinimize() {
		int state = getExtendedState();
		// The iconified bit is ORed into the current state, so any maximize bits stay set while
		// the frame is minimized.
		state |= Frame.ICONIFIED;

		setExtendedState(state);
	}

	@Override
	public void decoratorEventMaximize() {
		int state = getExtendedState();

		// The two bits toggle as a pair: if either is set, both are cleared (MAXIMIZED_HORIZ alone
		// becomes a normal frame); otherwise both are set.
		if ((state & (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT)) != 0) {
			state &= ~(Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT);
		} else {
			state |= (Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT);
		}

		setExtendedState(state);
	}
}
