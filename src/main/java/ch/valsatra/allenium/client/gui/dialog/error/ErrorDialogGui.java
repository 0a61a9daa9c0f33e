/*
 * Panel behind ErrorDialog: a DialogPanel whose model is the inner ErrorDialogModel and whose
 * single component is a BrushedMetalEditorPane holding the error text. The model supplies a
 * localized title, an icon loaded from ErrorDialogConstants, an empty button list, non-editable
 * content and a 400 by 200 frame centered on the screen. Deallocating the panel only tells the
 * owning ErrorDialog, through dialogClosed, to drop its reference so a later message creates a new
 * panel.
 */
package ch.valsatra.allenium.client.gui.dialog.error;

import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalEditorPane;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

public class ErrorDialogGui extends DialogPanel
{
	private static final long				serialVersionUID	= 7589375630471368395L;
	protected BrushedMetalEditorPane			label;
	protected ErrorDialog	manager;

	public ErrorDialogGui(ErrorDialog aDialogManager) throws InstantiationException, IllegalAccessException
	{
		// The model is installed before setInitialFrameBounds is called on it.
		setModel(new ErrorDialogModel());
		manager = aDialogManager;
		model.setInitialFrameBounds();
		label = new BrushedMetalEditorPane();
		setComponent(label);
		label.setBorder(new EmptyBorder(0, 5, 0, 5));
	}

	public void _deallocate()
	{
		// Only notifies the manager; the panel itself holds nothing else to release here.
		manager.dialogClosed();
	}

	protected void finalize()
	{
		_deallocate();
		super.finalize();
	}

	public void setErrorText(String aText)
	{
		label.setText(aText);
	}

	private class ErrorDialogModel implements DialogModelInterface
	{
		public ErrorDialogModel()
		{
		}
		public void _deallocate()
		{
		}

		public int getMiddlePanelType()
		{
			// Matches the outer constructor, which supplies the content through
			// setComponent(label).
			return DialogModelInterface.TYPE_COMPONENT;
		}

		public String getModuleType()
		{
			return "";
		}

		public ImageIcon getFrameIcon()
		{
			return SystemUtility.loadImageFromResource(ErrorDialogConstants.FRAME_IMAGE);
		}

		public String getFrameTitle()
		{
			return AppEnv.getLocalizedString("TITLE_ERROR");
		}

		public String[] getButtonText()
		{
			// An empty array, so the error dialog shows no buttons.
			return new String[0];
		}

		public void doButtonEngaged(String aText)
		{
		}

		protected int getDefaultWidth()
		{
			return ErrorDialogConstants.WIDTH;
		}

		protected int getDefaultHeight()
		{
			return ErrorDialogConstants.HEIGHT;
		}

		public void setTabPanes(Class<?>[] aTabPaneList)
		{
		}

		public void setEditable(boolean aFlag)
		{
		}

		public boolean isEditable()
		{
			return false;
		}

		public void frameBoundsChanged(int aX, int aY, int aWidth, int aHeight)
		{
		}

		public void setInitialFrameBounds()
		{
			int w = getDefaultWidth();
			int h = getDefaultHeight();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Example: on a 1920 by 1080 screen x = (1920 - 400) / 2 = 760 and y = (1080 - 200) /
			// 2 = 440; on a screen narrower than 400, Math.max clamps x to 0 so the frame is not
			// placed off the left edge.
			int x = Math.max((screen.width - w) / 2, 0);
			int y = Math.max((screen.height - h) / 2, 0);
			setFrameBounds(x, y, w, h);
		}
	}
}
