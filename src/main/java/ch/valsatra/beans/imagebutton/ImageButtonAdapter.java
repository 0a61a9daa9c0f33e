package ch.valsatra.beans.imagebutton;

import ch.valsatra.util.Deallocate;
import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** 
 * Adapter class for a three state image button. The button provides additional
 * features:
 * 
 * - generate a ActionEvents
 * - provide a single shot push event
 * - provide a 3-state push state 
 * - provide a 3D border
 * - maintain image ratio
 * - provide pressed background color
 * - provide a popup menu
 * 
 */
public abstract class ImageButtonAdapter extends JComponent implements Deallocate {
    /**
     * Serial version number to satisfy the JVM.
     */
    private static final long serialVersionUID = -3466487347511832523L;

    /**
     * State pressed.
     */
    public static final int STATE_PRESSED = 1;

    /**
     * State released.
     */
    public static final int STATE_RELEASED = 2;

    /**
     * State latched.
     */
    public static final int STATE_LATCHED = 3;

    /**
     * State un latched.
     */
    public static final int STATE_UNLATCHED = 4;

    /**
     * Button pressed or released.
     */
    protected boolean buttonPressed;

    /**
     * Button latchable or not.
     */
    protected boolean buttonLatchable;

    /**
     * Button is in latched state.
     */
    protected boolean buttonLatched;

    /**
     * Flag for paint 3D border around button.
     */
    protected boolean border3D;

    /**
     * Background color for pressed state.
     */
    protected Color pressedBackgroundColor;

    /**
     * Status of slot State Latched.
     */
    protected boolean newLatchedState;

    /**
     * Horizontal Alignment, defaults to SwingConstants.CENTER
     * @see SwingConstants
     */
    protected int horizontalAlignment;
    
    /**
     * Vertical alignment, defaults to SwingConstants.CENTER
     * @see SwingConstants
     */
    protected int verticalAlignment;

    /**
     * List of the attached action listeners.
     */
    protected ArrayList<ActionListener> listenerList;

    /**
     * Event String passed to listeners
     */
    protected String eventName;

    /**
     * Event id passed to listeners
     */
    protected int eventId = 0;

    /**
     * if true maintain image ratio.
     */
    protected boolean maintainImageRatio;

    /**
     * Timeout in ms after wait in set pressed.
     */
    protected int timeout = 0;

    /**
     * Resource id of the button.
     */
    public transient long resourceId;

    /**
     * Popup menu for the button.
     */
    protected JPopupMenu menu;

    /**
     * Intialize the image button.
     */
    public ImageButtonAdapter() {
        // Without this mask processMouseEvent would not receive mouse events unless a
        // MouseListener were registered.
        listenerList = new ArrayList<ActionListener>();
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        horizontalAlignment = SwingConstants.CENTER;
        verticalAlignment = SwingConstants.CENTER;
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        maintainImageRatio = true;
    }

    /**
     * Compare two objects.
     * @param aObject the other object
     * @return result of the compare
     */
    public boolean equals(Object aObject) {
        if (aObject == this) {
            return true;
        }
        // Exact class match, so instances of different subclasses are never equal even with
        // identical settings.
        if ((aObject == null) || (aObject.getClass() != this.getClass())) {
            return false;
        }
        ImageButtonAdapter ib = (ImageButtonAdapter) aObject;
        // Only configuration fields are compared, not pressed or latched state, listeners, menu or
        // timeout. hashCode must use the same fields.
        if (buttonLatchable != ib.buttonLatchable || border3D != ib.border3D || horizontalAlignment != ib.horizontalAlignment
                || verticalAlignment != ib.verticalAlignment || !SystemUtility.equalObject(eventName, ib.eventName) || eventId != ib.eventId
                || maintainImageRatio != ib.maintainImageRatio || !SystemUtility.equalObject(pressedBackgroundColor, ib.pressedBackgroundColor))
            return false;
        else
            return true;
    }

    /**
     * Generate a hashcode for the object.
     * @return hashcode
     */
    public int hashCode() {
        // Uses exactly the fields compared in equals; add or remove fields in both places
        // together.
        int hash = 34;
        hash = HashCodeUtility.hash(hash, buttonLatchable);
        hash = HashCodeUtility.hash(hash, border3D);
        hash = HashCodeUtility.hash(hash, horizontalAlignment);
        hash = HashCodeUtility.hash(hash, verticalAlignment);
        hash = HashCodeUtility.hash(hash, eventName);
        hash = HashCodeUtility.hash(hash, eventId);
        hash = HashCodeUtility.hash(hash, maintainImageRatio);
        hash = HashCodeUtility.hash(hash, pressedBackgroundColor);
        return hash;
    }

    /**
     * Set Action String passed to all listeners.
     * @param aEventString Action String for event.
     */
    public void setEventString(String aEventString) {
        eventName = aEventString;
    }

    /**
     * Get Action String passed with event.
     * @return Action String
     */
    public String getEventString() {
        return eventName;
    }

    /**
     * Set Action Id passed with event.
     * @param aEventId event id
     */
    public void setEventId(int aEventId) {
        eventId = aEventId;
    }

    /**
     * Get the action id passed with events.
     * @return Action Id
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * Draw a 3D border when set.
     * @param enable true to enable 3D border
     */
    public void set3DBorder(boolean enable) {
        border3D = enable;
    }

    /**
     * Draw a 3D border when set.
     * @return true if 3D border is enabled
     */
    public boolean is3DBorder() {
        return border3D;
    }

    /**
     * Properties to maintain a quadratic image
     * @param flag true image is quadratic
     */
    public void setMaintainImageRatio(boolean flag) {
        maintainImageRatio = flag;
    }

    /**
     * Check the set image state
     * @return true if the image is kept quadratic
     */
    public boolean isMaintainImageRatio() {
        return maintainImageRatio;
    }

    /**
     * Check if Button is latchable.
     * @return true if he button is latchable
     */
    public boolean isLatchable() {
        return buttonLatchable;
    }

    /**
     * Return current button state.
     * @return true is the button is latched
     */
    public boolean getLatched() {
        return buttonLatched;
    }

    /**
     * Calculate the minimum size of button.
     * @return minimum size
     */
    public Dimension getMinumumSize() {
        return new Dimension(14, 14);
    }

    /**
     * Return current button state.
     * @return true is button is pressed.
     */
    public boolean getPressed() {
        return buttonPressed;
    }

    /**
     * Calculate image bounds.
     * @return Bounds of a button image
     */
    protected Rectangle calcImageBounds() {
        // The result always has y = 0.
        Rectangle bounds = new Rectangle(0, 0, 0, 0);
        int width = getWidth();
        int height = getHeight();

        if (maintainImageRatio) {
            // Square image: 60x40 gives side 40, x = 10 for CENTER, x = 20 for RIGHT, and x stays
            // 0 for any other alignment.
            int side = Math.min(width, height);
            bounds.width = side;
            bounds.height = side;

            switch (horizontalAlignment) {
            case SwingConstants.CENTER:
                bounds.x = (width - bounds.width) / 2;
                break;
            case SwingConstants.RIGHT:
                bounds.x = width - bounds.width;
                break;
            }
        } else {
            bounds.width = width;
            bounds.height = height;
        }
        return bounds;
    }

    /**
     * Set latchable flag for the button.
     * @param latchable true makes the button latchable
     */
    public void setLatchable(boolean latchable) {
        buttonLatchable = latchable;
    }

    /**
     * Entry point for a client application to program the button
     * state.
     * @param latched true set the button to latched state
     */
    public void setLatched(boolean latched) {
        // Setting the current value again is a no-op, so listeners never get a repeated LATCHED or
        // UNLATCHED.
        if (buttonLatched == latched) {
            return;
        }
        // Fields are updated before the event, so a listener calling getLatched already sees the
        // new state.
        boolean oldValue = buttonLatched;
        buttonLatched = latched;
        newLatchedState = latched;

        // deliver event always after state changed
        if (oldValue && !latched) {
            fireActionEvent(STATE_UNLATCHED);
        } else if (!oldValue && latched) {
            fireActionEvent(STATE_LATCHED);
        }
        repaint();
    }

    /**
     * Switch the state bit and generate an event.
     */
    public void togglePressed() {
        // Press and wait
        setPressed(true);
        // Paints synchronously, because a plain repaint would be coalesced and the pressed look
        // would never show before the release below.
        paintImmediately(0, 0, getWidth(), getHeight());
        if (timeout > 0) {
            // wait needs the monitor of this object. The calling thread is blocked for up to
            // timeout ms, which freezes the UI when called on the event dispatch thread.
            synchronized (this) {
                try {
                    wait(timeout);
                } catch (Throwable ex) {
                    Logging.logWarning(ex);
                }
            }
        }
        // Still runs after an interrupted or failed wait, so the button never stays pressed and
        // RELEASED always follows PRESSED.
        setPressed(false);
        paintImmediately(0, 0, getWidth(), getHeight());
    }

    /**
     * Set a color used for pressed state e.g. when
     * the popup menu is activ.
     * 
     * @param c pressed bgColor
     */
    public void setPressedBackgroundColor(Color c) {
        pressedBackgroundColor = c;
        repaint();
    }

    /**
     * Get color of the pressed color.
     * @return color of the pressed color
     */
    public Color getPressedBackgroundColor() {
        return pressedBackgroundColor;
    }

    /**
     * Set the button state, repaint it immediately and wait for the
     * timeout before the event is delivered.
     * @param pOn true force button pressed, false button released
     */
    private void setRepaintedPressed(boolean pOn) {
        // Paints and waits even when pOn equals the current state; only the event depends on a
        // real change.
        boolean oldValue = buttonPressed;
        buttonPressed = pOn;

        // deliver new state
        paintImmediately(0, 0, getWidth(), getHeight());
        if (timeout > 0) {
            synchronized (this) {
                try {
                    wait(timeout);
                } catch (Throwable ex) {
                }
            }
        }

        // deliver event always after release or pressed
        if (oldValue && !pOn) {
            // The event fires only after the paint and the timeout wait.
            fireActionEvent(STATE_RELEASED);
        } else if (!oldValue && pOn) {
            fireActionEvent(STATE_PRESSED);
        }
    }

    /**
     * Set the component state to pressed or released and
     * notify the listeners on a change.
     * @param pOn true force button pressed, false button released
     */
    public void setPressed(boolean pOn) {
        // Unlike setRepaintedPressed this neither paints nor waits; callers repaint themselves.
        boolean oldValue = buttonPressed;
        buttonPressed = pOn;
        if (oldValue && !pOn) {
            fireActionEvent(STATE_RELEASED);
        } else if (!oldValue && pOn) {
            fireActionEvent(STATE_PRESSED);
        }
    }

    /**
     * Set the timeout.
     * @param t timeout in ms
     */
    public void setTimeout(int t) {
        timeout = t;
    }

    /**
     * Add a action listener to the notification list.
     * @param aListener reference to the listener
     */
    public void addActionListener(ActionListener aListener) {
        // A listener added twice is kept once and so notified once.
        if (!listenerList.contains(aListener)) {
            listenerList.add(aListener);
        }
    }

    /**
     * Remove a action listener from the notification list.
     * @param listener reference to the listener
     */
    public void removeActionListener(ActionListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Notify all event listener when something has changed.
     * @param state STATE_PRESSED, STATE_RELEASED, STATE_LATCHED, STATE_UNLATCHED
     */
    private void fireActionEvent(int state) {
        // Listeners are called from a copy, so a listener may add or remove listeners during
        // dispatch without disturbing the loop.
        ActionListener[] list = new ActionListener[listenerList.size()];
        list = (ActionListener[]) listenerList.toArray(list);
        // The STATE_ constant travels in the modifiers slot; listeners read it with
        // getModifiers(), while getID() gives eventId and getActionCommand() gives eventName.
        ActionEvent event = new ActionEvent(this, eventId, eventName, state);

        // call all listeners
        for (int i = 0; i < list.length; ++i) {
            ActionListener listener = list[i];
            listener.actionPerformed(event);
        }
    }

    /**
     * Repaint button stuff for mouse events.
     * @param ev mouse event
     */
    public void processMouseEvent(MouseEvent ev) {
        // Called first, so registered MouseListeners get every event, also while the button is
        // disabled.
        super.processMouseEvent(ev);
        // check enabled
        if (!isEnabled()) {
            return;
        }
        switch (ev.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // BUTTON1 is tested first, so a press with both buttons acts as a left press and opens
            // no menu.
            if ((ev.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                // button m1 pressed
                setRepaintedPressed(true);
            } else if ((ev.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                // button m3 pressed
                if (menu != null) {
                    // A new listener is added on every right press; each one only repaints.
                    menu.addPopupMenuListener(new PopupMenuListener() {
                        public void popupMenuWillBecomeVisible(PopupMenuEvent e){
                            repaint();
                        }
                        public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
                            repaint();
                        }
                        public void popupMenuCanceled(PopupMenuEvent e){
                            repaint();
                        }
                    });
                    // Copied into finals so the deferred Runnable can use them.
                    final int mouseX = ev.getX();
                    final int mouseY = ev.getY();
                    // show the menu later on the event dispatch thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            menu.show(ImageButtonAdapter.this, mouseX, mouseY);
                        }
                    });
                }
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            // Only a press that began on this button and did not leave it counts as a click.
            if (buttonPressed) {
                // The latch flips on each click: unlatched becomes latched and back.
                newLatchedState = !buttonLatched;

                // latchable buttons are toggling the latch state
                if (buttonLatchable) {
                    // Order matters: listeners get RELEASED first, then LATCHED or UNLATCHED.
                    setPressed(false);
                    setLatched(newLatchedState);
                    repaint();
                } else
                    setRepaintedPressed(false);
            }
            break;
        case MouseEvent.MOUSE_EXITED:
            // reset the pressed bit if it has been set
            if (buttonPressed) {
                // Cleared directly, so no RELEASED is sent and the later release outside counts as
                // no click. Listeners may thus see PRESSED with no matching RELEASED.
                buttonPressed = false;
                repaint();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Connect a popup menu for the button.
     * 
     * @param aMenu menu
     */
    public void setMenu(JPopupMenu aMenu) {
        menu = aMenu;
    }
}
