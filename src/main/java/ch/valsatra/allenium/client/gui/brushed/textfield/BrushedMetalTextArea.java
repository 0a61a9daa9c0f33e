/*
 * A multi-line text area that reports edits, focus changes and Ctrl+Enter to registered
 * BrushedMetalTextListeners. Plain Enter keeps its usual meaning of a new line, so Ctrl+Enter is
 * the accept gesture, and Tab is redirected to move the focus instead of inserting a tab. The
 * constructor registers the area as its own focus and document listener, and each callback hands a
 * numeric code to one dispatcher that calls a copied snapshot of the listener list.
 */
package ch.valsatra.allenium.client.gui.brushed.textfield;

import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.util.Logging;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BrushedMetalTextArea extends JTextArea implements DocumentListener, FocusListener
{
	private static final long serialVersionUID = -3159521539030297683L;
	/**
	 * Guarded by synchronizing on the list itself; the add method keeps it free of duplicates.
	 */
	private ArrayList<BrushedMetalTextListener> listener = new ArrayList<BrushedMetalTextListener>();

	public BrushedMetalTextArea()
	{
		super();
		setOpaque(false);
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		setFont(GuiConstants.PLAIN_FONT);
		addFocusListener(this);
		getDocument().addDocumentListener(this);
	}

	public void addBrushedMetallTextListener(BrushedMetalTextListener aListener)
	{
		synchronized (listener)
		{
			// Membership is checked with equals, so a second add of the same listener is ignored.
			if (!(listener.contains(aListener)))
			{
				listener.add(aListener);
			}
		}
	}

	public void removeBrushedMetallTextListener(BrushedMetalTextListener aListener)
	{
		synchronized (listener)
		{
			listener.remove(aListener);
		}
	}

	/**
	 * Codes are 0 accepted, 1 contentChanged, 2 focusGained and 3 focusLost; any other code does
	 * nothing. Copying under the lock and calling outside it keeps the lock free while listeners
	 * run and lets them change the registrations safely for this loop.
	 */
	private void fireBrushedMetallTextEvent(int aAction)
	{
		BrushedMetalTextListener[] array = null;

		synchronized (listener)
		{
			if (listener.size() > 0)
			{
				array = new BrushedMetalTextListener[listener.size()];
				array = (BrushedMetalTextListener[]) listener.toArray(array);
			}
		}
		if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				try
				{
					switch (aAction)
					{
						case 0:
							array[i].accepted(this);
							break;
						case 1:
							array[i].contentChanged(this);
							break;
						case 2:
							array[i].focusGained(this);
							break;
						case 3:
							array[i].focusLost(this);
							break;
					}
				}

				catch (Throwable ex)
				{
					// Logged as a warning so that one broken listener cannot stop the rest from
					// being notified.
					Logging.logWarning(ex);
				}
			}
		}
	}

	// Ctrl+Enter accepts, Tab moves the focus on
	public boolean processKeyBinding(javax.swing.KeyStroke keyStroke, java.awt.event.KeyEvent e, int condition,
			boolean pressed)
	{
		// The keystroke built here is a key press, so the Ctrl+Enter release does not match and
		// falls through to super.
		if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK)))
		{
			fireBrushedMetallTextEvent(0);
			return true;
		} else if (pressed && (e.getKeyCode() == KeyEvent.VK_TAB))
		{
			// Acts on the press only; consuming the event stops the text area from also inserting
			// a tab character.
			e.getComponent().transferFocus();
			e.consume();
			return true;
		}

		return super.processKeyBinding(keyStroke, e, condition, pressed);
	}

	// -> DocumentListener
	public void changedUpdate(DocumentEvent e)
	{
		// Typing one character fires one insert, but replacing a selection fires a removal and
		// then an insertion, so listeners see two contentChanged calls.
		fireBrushedMetallTextEvent(1);
	}

	public void insertUpdate(DocumentEvent e)
	{
		fireBrushedMetallTextEvent(1);
	}

	public void removeUpdate(DocumentEvent e)
	{
		fireBrushedMetallTextEvent(1);
	}

	// <- DocumentListener
	// -> FocusListener

	public void focusGained(FocusEvent e)
	{
		fireBrushedMetallTextEvent(2);
	}

	public void focusLost(FocusEvent e)
	{
		fireBrushedMetallTextEvent(3);
	}
	// <- FocusListener

}
