/*
 * Undecorated, always-on-top modal JDialog built from three parts: a TopPanel holding the title
 * and close button, a MiddlePanel for content and a BottomPanel of buttons. Title and button calls
 * are forwarded to those panels; subclasses fill getContentPanel and read getSelectedButton after
 * the dialog closes. A window-close request goes through decoratorEventClose, which hides the
 * dialog, deallocates any parts implementing Deallocate and disposes the window. Minimize,
 * maximize and deiconify do nothing, and two helpers convert between string arrays and
 * newline-separated text.
 */
package ch.valsatra.allenium.client.gui.dialog.modal.core;

import ch.valsatra.allenium.client.gui.brushed.frame.DecoratorFrameInterface;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.JDialog;

public class ModalDialog extends JDialog implements DecoratorFrameInterface
{
	private static final long	serialVersionUID	= -874223732337994926L;
	private TopPanel			topPanel;
	private BottomPanel			bottomPanel;
	private MiddlePanel			middlePanel;


	public ModalDialog(int aButtonCount)
	{
		// Uses the client's main frame as owner.
		this(ClientEnv.getClientFrame().getMainFrame(), aButtonCount);
	}
	
	public ModalDialog(Window aParent, int aButtonCount)
	{
		super(aParent);
		// Being modal, setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		setUndecorated(true);
		setAlwaysOnTop(true);
		// Routes window-close requests through decoratorEventClose, so cleanup matches the
		// explicit close path.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				decoratorEventClose();
			}
		});
		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		topPanel = new TopPanel(this);
		container.add(topPanel, BorderLayout.NORTH);
		bottomPanel = new BottomPanel(this, aButtonCount);
		container.add(bottomPanel, BorderLayout.SOUTH);

		middlePanel = new MiddlePanel();
		// JDialog.add forwards to the content pane, so the middle panel fills the CENTER region of
		// the same BorderLayout.
		this.add(middlePanel, BorderLayout.CENTER);
	}

	public void dispose()
	{
		super.dispose();
	}

	protected void centerDialog()
	{
		// With no owner the dialog is centered on the screen instead.
		if (getParent() != null)
			SystemUtility.centerOnComponent(getParent(), this);
		else
			SystemUtility.centerOnScreen(this);
	}

	public void setTitle(String aTitle)
	{
		topPanel.setTitle(aTitle);
	}

	public MiddlePanel getContentPanel()
	{
		return middlePanel;
	}

	public void setContentPanel(MiddlePanel aPanel)
	{
	}
	
	public BottomPanel getButtonPanel()
	{
		return bottomPanel;
	}

	public void setButtonText(int aIndex, String aText)
	{
		bottomPanel.setButtonText(aIndex, aText);
	}

	public void setButtonText(int aIndex, String aText, ActionListener aListener)
	{
		bottomPanel.setButtonText(aIndex, aText, aListener);
	}

	public void setButtonEnabled(int aIndex, boolean aValue)
	{
		bottomPanel.setEnableButton(aIndex, aValue);
	}

	public int getSelectedButton()
	{
		return bottomPanel.getSelectedButton();
	}


	protected String stringListToText(String[] aList)
	{
		StringBuffer sb = new StringBuffer();
		// A null list yields an empty string; {"a", "b"} yields "a\nb" with no trailing newline.
		for (int i = 0; aList != null && i < aList.length; i++)
		{
			if (i > 0)
				sb.append('\n');
			sb.append(aList[i]);
		}
		return sb.toString();
	}

	protected String[] textToStringList(String aText)
	{
		// StringTokenizer skips empty tokens, so "a\n\nb" gives {"a", "b"} and a round trip
		// through stringListToText loses blank lines.
		StringTokenizer tokens = new StringTokenizer(aText, "\n");
		String[] strings = new String[tokens.countTokens()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = tokens.nextToken();
		return strings;
	}
	
	
//	------------------------------------------------------------
//	      Decorator frame Interface
//	------------------------------------------------------------
	public void decoratorEventClose()
	{
		setVisible(false);
		// Hide first, then deallocate the content pane and the TopPanel if they implement Deallocate,
		// then release the window.
		if (getContentPane() instanceof Deallocate)
			((Deallocate)getContentPane())._deallocate();
		if (topPanel instanceof Deallocate)
			((Deallocate)topPanel)._deallocate();
		this.dispose();
	}

	public void applicationEventDeiconify()
	{
	}
	
	public void decoratorEventMinimize()
	{
	}

	public void decoratorEventMaximize()
	{
	}

	public boolean isMaximized()
	{
		// Always false, matching the no-op maximize above.
		return false;
	}

}
