/*
 * Base model for non-modal dialogs that remembers each dialog's window bounds in the shared paper
 * registry, keyed by a name that each subclass supplies. frameBoundsChanged stores the bounds
 * passed in, and setInitialFrameBounds either restores them or centers the window at the
 * subclass's default size.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

public abstract class DefaultDialogModel implements DialogModelInterface {
	// Parents dialog panel
	public DialogPanel dlg;
	
	protected boolean editable;

	public DefaultDialogModel(DialogPanel aDialog) {
		dlg = aDialog;
	}

	public void setEditable(boolean aFlag) {
		editable = aFlag;
	}

	public boolean isEditable() {
		return editable;
	}

	public void frameBoundsChanged(int aX, int aY, int aWidth, int aHeight) {
		// Any failure, including a missing registry, is logged and swallowed, so a bounds change
		// is never passed on to the caller as an error.
		try {
			PaperRegistry registry = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
			registry.setDialogBounds(getWorkingsetBoundsName(), new Rectangle(aX, aY, aWidth, aHeight));
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	public void setInitialFrameBounds() {
		PaperRegistry registry = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");

		try {
			// Stored bounds are used only when the client frame runs as an application. A missing
			// registry makes getDialogBounds throw here; this is logged and falls through to
			// centering.
			if ((ClientEnv.getClientFrame()).isApplication()) {
				Rectangle bounds = registry.getDialogBounds(getWorkingsetBoundsName());
				if (bounds != null) {
					// Validate that the bounds is not outside the screen
					SystemUtility.validateScreenBounds(bounds);
					dlg.setFrameBounds(bounds.x, bounds.y, bounds.width,
							bounds.height);
					return;
				}
			}
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}

		// No stored bounds for this dialog, so center it with its default size
		int w = getDefaultWidth();
		int h = getDefaultHeight();

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 1920 by 1080 screen and a 400 by 200 default give x 760 and y 440, and a
		// dialog larger than the screen is pinned to 0.
		int x = Math.max((screen.width - w) / 2, 0);
		int y = Math.max((screen.height - h) / 2, 0);
		dlg.setFrameBounds(x, y, w, h);
	}

	protected abstract String getWorkingsetBoundsName();
	protected abstract int getDefaultWidth();
	protected abstract int getDefaultHeight();
}
