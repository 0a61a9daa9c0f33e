/*
 * A read-only HTML pane that reports its own document edits, focus changes and the Ctrl+Enter
 * keystroke to registered BrushedMetalTextListeners. The constructor registers the pane as its own
 * focus and document listener, and every callback funnels into one private dispatcher with a
 * numeric action code. Listeners live in a list guarded by its own monitor, and the dispatcher
 * copies that list before calling out.
 */
package ch.valsatra.allenium.client.gui.brushed.textfield;

import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.util.Logging;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BrushedMetalEditorPane extends JEditorPane implements DocumentListener, FocusListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Registered text listeners, guarded by synchronizing on the list itself and kept free of
	 * duplicates by the add method.
	 */
	private ArrayList<BrushedMetalTextListener> listener = new ArrayList<BrushedMetalTextListener>();

	public BrushedMetalEditorPane()
	{
		super();
		setOpaque(false);
		setEditable(false);
		// Must come before the document listener registration below, because switching the content
		// type installs a fresh document from the new editor kit, and a listener attached to the
		// old document would never fire.
		setContentType("text/html");
		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		setFont(GuiConstants.PLAIN_FONT);
		addFocusListener(this);
		getDocument().addDocumentListener(this);
	}

	public void addBrushedMetallTextListener(BrushedMetalTextListener aListener)
	{
		synchronized (listener)
		{
			// contains uses equals, so adding an already registered listener again changes
			// nothing.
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
	 * Action codes are 0 accepted, 1 contentChanged, 2 focusGained and 3 focusLost; any other code
	 * notifies nobody. The list is copied under the lock and the listeners are called outside it,
	 * so a listener may add or remove listeners while it is being notified without disturbing this
	 * loop.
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
					// A failing listener is only logged as a warning, and the remaining listeners
					// still receive the event.
					Logging.logWarning(ex);
				}
			}
		}
	}

	// Ctrl+Enter accepts, Tab moves the focus on
	public boolean processKeyBinding(javax.swing.KeyStroke keyStroke, java.awt.event.KeyEvent e, int condition,
			boolean pressed)
	{
		// getKeyStroke(code, modifiers) describes a key press, so only the press of Ctrl+Enter
		// matches here and the release goes on to the default handling.
		if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK)))
		{
			fireBrushedMetallTextEvent(0);
			return true;
		} else if (pressed && (e.getKeyCode() == KeyEvent.VK_TAB))
		{
			// Only the press is handled, and it is consumed so the component's own Tab handling
			// does not run as well.
			e.getComponent().transferFocus();
			e.consume();
			return true;
		}

		return super.processKeyBinding(keyStroke, e, condition, pressed);
	}

	// -> DocumentListener
	public void changedUpdate(DocumentEvent e)
	{
		// Inserts, removals and attribute changes all map to contentChanged, so a single
		// replacement of the text can notify listeners more than once.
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
