/*
 * The Boolean field state is the model: true and false mirror the inner JCheckBox's selection, and
 * null is drawn by the box's paintComponent override as a centred rectangle. Box and label sit
 * side by side in contentContainer, which GridBagLayout anchors inside this panel. A click on the
 * box fires its action listener, which turns false into true and moves on from true or null
 * according to the two user flags, then calls the client listener. One shared mouse listener
 * presses and arms the box's model from the label and container too, so clicks there act on the
 * box.
 */
package ch.valsatra.allenium.client.gui.brushed.checkbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A checkbox with a label and a third, indeterminate state (<code>null</code>), which is shown as a filled rectangle
 * in the middle of the box.
 */
public class BrushedThreeStateCheckbox extends JPanel
{
	public static enum TSCBOrientation
	{
		NORTHWEST, NORTH, NORTHEAST, WEST, CENTER, EAST, SOUTHWEST, SOUTH, SOUTHEAST
	};

	private static final long serialVersionUID = 1L;
	public static final Color DEFAULT_COLOR_OF_INDETERMINATE_STATE = new Color(0x222222);
	public static final Color DEFAULT_COLOR_OF_INDETERMINATE_STATE_WHENDISABLED = new Color(0x7F222222, true);
	public static final int DEFAULT_SIZE_OF_INDETERMINATERECTANGLE = 8;
	public static final int MIN_SIZE_OF_INDETERMINATERECTANGLE = 2;
	/**
	 * Maps each orientation to its GridBagConstraints anchor; the constructor falls back to CENTER
	 * when the lookup gives nothing.
	 */
	private static final Map<TSCBOrientation, Integer> GBC_ORIENTATION = new HashMap<TSCBOrientation, Integer>();
	static
	{
		GBC_ORIENTATION.put(TSCBOrientation.NORTHWEST, GridBagConstraints.NORTHWEST);
		GBC_ORIENTATION.put(TSCBOrientation.NORTH, GridBagConstraints.NORTH);
		GBC_ORIENTATION.put(TSCBOrientation.NORTHEAST, GridBagConstraints.NORTHEAST);
		GBC_ORIENTATION.put(TSCBOrientation.WEST, GridBagConstraints.WEST);
		GBC_ORIENTATION.put(TSCBOrientation.CENTER, GridBagConstraints.CENTER);
		GBC_ORIENTATION.put(TSCBOrientation.EAST, GridBagConstraints.EAST);
		GBC_ORIENTATION.put(TSCBOrientation.SOUTHWEST, GridBagConstraints.SOUTHWEST);
		GBC_ORIENTATION.put(TSCBOrientation.SOUTH, GridBagConstraints.SOUTH);
		GBC_ORIENTATION.put(TSCBOrientation.SOUTHEAST, GridBagConstraints.SOUTHEAST);
	}

	// views
	/**
	 * Panel holding the checkbox and the label, so that the layout can position both without enlarging the
	 * checkbox's control area.
	 */
	private final JPanel contentContainer;
	private final JCheckBox checkBox;
	private final JLabel label;
	private String text = null;

	// MVC elements
	private Boolean state;
	private Boolean previousState;
	/**
	 * When true, clicking a selected box leads to the indeterminate state; when false, it leads to
	 * unselected.
	 */
	private boolean userCanEffectIndeterminateState;
	/**
	 * When true, clicking an indeterminate box leads to unselected; when false, the box stays
	 * indeterminate.
	 */
	private boolean userCanAffectIndeterminateState;
	/**
	 * Called after each click-driven change; setState alone never calls it.
	 */
	private ActionListener clientCode = null;
	private final Color colorOfIndeterminateRectangle;
	private final Color colorOfIndeterminateRectangleWhenDisabled;
	private final int widthOfIndeterminateRectangle;
	private final int heightOfIndeterminateRectangle;
	/**
	 * Kept separately from the Component flag because setEnabled below never calls
	 * super.setEnabled, and isEnabled reads only this field.
	 */
	private boolean enabled = true;	// so it is enabled even after constructor call

	public BrushedThreeStateCheckbox()
	{
		this(
				null,
				false,
				false,
				true,	// Users can leave the indeterminate state
				null,
				null,
				null,
				null,
				false,
				false,
				TSCBOrientation.CENTER,
				false,
				null
				);
	}

	public BrushedThreeStateCheckbox(String text)
	{
		this(
				text,
				false,
				false,
				true,	// Users can leave the indeterminate state
				null,
				null,
				null,
				null,
				false,
				false,
				TSCBOrientation.CENTER,
				false,
				null
				);
	}

	public BrushedThreeStateCheckbox(
			String text,
			Boolean initialState,	// null is a valid "state not set (yet)" value
			boolean userCanEffectIndeterminateState,	// clicking the selected box leads to the indeterminate state
			boolean userCanAffectIndeterminateState,	// clicking the indeterminate box leads to the not selected state
			Color colorOfIndeterminateRectangle,
			Color colorOfIndeterminateRectangleWhenDisabled,
			Integer widthOfIndeterminateRectangle,
			Integer heightOfIndeterminateRectangle,
			boolean reactAcrossFullWidth,
			boolean reactAcrossFullHeight,
			TSCBOrientation orientationInAvailableSpace,
			boolean leaveGapBetweenBoxAndLabel,
			ActionListener clientCode
	)
	{
		super();
		this.setLayout(new GridBagLayout());
		// model
		this.state = initialState;
		// previousState starts equal to the initial state, so getPreviousState reports that value
		// until the first change.
		this.previousState = this.state;
		this.userCanEffectIndeterminateState = userCanEffectIndeterminateState;
		this.userCanAffectIndeterminateState = userCanAffectIndeterminateState;
		if (colorOfIndeterminateRectangle == null)
		{
			this.colorOfIndeterminateRectangle = DEFAULT_COLOR_OF_INDETERMINATE_STATE;
		}
		else
		{
			this.colorOfIndeterminateRectangle = colorOfIndeterminateRectangle;
		}
		if (colorOfIndeterminateRectangleWhenDisabled == null)
		{
			this.colorOfIndeterminateRectangleWhenDisabled = DEFAULT_COLOR_OF_INDETERMINATE_STATE_WHENDISABLED;
		}
		else
		{
			this.colorOfIndeterminateRectangleWhenDisabled = colorOfIndeterminateRectangleWhenDisabled;
		}
		if (widthOfIndeterminateRectangle == null)
		{
			this.widthOfIndeterminateRectangle = DEFAULT_SIZE_OF_INDETERMINATERECTANGLE;
		}
		else
		{
			// Sizes below 2 are raised to 2, and a null size gives 8.
			this.widthOfIndeterminateRectangle =
					Math.max(MIN_SIZE_OF_INDETERMINATERECTANGLE, widthOfIndeterminateRectangle);
		}
		if (heightOfIndeterminateRectangle == null)
		{
			this.heightOfIndeterminateRectangle = DEFAULT_SIZE_OF_INDETERMINATERECTANGLE;
		}
		else
		{
			this.heightOfIndeterminateRectangle =
					Math.max(MIN_SIZE_OF_INDETERMINATERECTANGLE, heightOfIndeterminateRectangle);
		}
		// HashMap.get(null) returns null, so a null orientation also falls back to CENTER.
		Integer orientation = GBC_ORIENTATION.get(orientationInAvailableSpace);
		if (orientation == null)
		{
			orientation = GBC_ORIENTATION.get(TSCBOrientation.CENTER);
		}
		this.clientCode = clientCode;
		// view
		this.label = new JLabel();
		this.checkBox =
				new JCheckBox() {
					@Override
					protected void paintComponent(Graphics g)
					{
						super.paintComponent(g);
						if (BrushedThreeStateCheckbox.this.state == null)
						{
							// Example: a 19x18 box with an 8x8 setting gives centerX = 9, centerY
							// = 9, rwHalf = rhHalf = 4, rw = 9 and rh = 8. The rectangle then
							// spans x 5..13 and y 5..12, leaving 5 pixels free on every side,
							// because the odd-size term keeps the margins equal.
							int w = this.getWidth();
							int h = this.getHeight();
							int wOdd = w % 2;	// 1 if w is odd, 0 otherwise
							int hOdd = h % 2;	// 1 if h is odd, 0 otherwise
							int centerX = w / 2;
							int centerY = h / 2;
							// Odd settings round down: a width of 7 gives rwHalf = 3, so the drawn
							// width is 6 or 7 depending on whether the box width is even or odd.
							int rwHalf = Math.max(1, BrushedThreeStateCheckbox.this.widthOfIndeterminateRectangle / 2);
							int rhHalf = Math.max(1, BrushedThreeStateCheckbox.this.heightOfIndeterminateRectangle / 2);
							int rw = 2 * rwHalf + wOdd;
							int rh = 2 * rhHalf + hOdd;
							if (this.isEnabled())
							{
								g.setColor(BrushedThreeStateCheckbox.this.colorOfIndeterminateRectangle);
							}
							else
							{
								g.setColor(BrushedThreeStateCheckbox.this.colorOfIndeterminateRectangleWhenDisabled);
							}
							g.fillRect(
									centerX - rwHalf,
									centerY - rhHalf,
									rw,
									rh);
						}
					}
				};
		int gap;
		if (leaveGapBetweenBoxAndLabel)
		{
			// The box's own icon-text gap becomes the horizontal gap of the BorderLayout; without
			// this flag, box and label touch.
			gap = this.checkBox.getIconTextGap();
		}
		else
		{
			gap = 0;
		}
		this.contentContainer = new JPanel(new BorderLayout(gap, 0));	// horizontal gap pixels between checkbox and label

		// view setup
		this.setOpaque(false);

		// 1. checkbox preset and panel with checkbox and label
		if (initialState != null && initialState.booleanValue())
		{
			this.checkBox.setSelected(true);
		}
		// Goes through setText, so blank text is stored as null.
		this.setText(text);
		this.contentContainer.add(this.checkBox, BorderLayout.WEST);
		this.contentContainer.add(this.label, BorderLayout.CENTER);
		// 2. panel with box and label added to holding panel
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = orientation.intValue();
		// Horizontal fill stretches contentContainer, so the label in the BorderLayout centre
		// takes the extra width and clicks across the full width land on it.
		if (reactAcrossFullWidth)
		{
			gbc.fill = GridBagConstraints.HORIZONTAL;
		}
		// give the contentContainer all the space we have - it will act correctly per its layout manager
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		this.add(this.contentContainer, gbc);

		// setup interaction
		// 1. control
		ActionListener checkBoxListener =
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e)
					{
						// While disabled, a click changes no state and the client listener is not
						// called.
						if (!BrushedThreeStateCheckbox.this.enabled)
						{
							return;
						}
						// By the time this runs, the toggle model has already flipped the box's
						// selection; setState then re-syncs the selection from the new state.
						if (BrushedThreeStateCheckbox.this.state == null)
						{
							if (BrushedThreeStateCheckbox.this.userCanAffectIndeterminateState)
							{
								BrushedThreeStateCheckbox.this.setState(Boolean.FALSE);
							}
							else
							{
								BrushedThreeStateCheckbox.this.setState(null);
							}
						}
						else if (BrushedThreeStateCheckbox.this.state == false)
						{
							BrushedThreeStateCheckbox.this.setState(true);
						}
						else
						{
							if (BrushedThreeStateCheckbox.this.userCanEffectIndeterminateState)
							{
								BrushedThreeStateCheckbox.this.setState(null);
							}
							else
							{
								BrushedThreeStateCheckbox.this.setState(false);
							}
						}
						BrushedThreeStateCheckbox.this.callClientCode();
					}
				};
		this.checkBox.addActionListener(checkBoxListener);
		// 2. press reaction
		MouseListener labelAndPanelListener =
				new MouseAdapter() {
					// Shared by the box, label, container and optionally this panel; lmbIsDown
					// lets mouseEntered re-arm the model while the left button is still held.
					private final ButtonModel model;
					private boolean lmbIsDown;	// Default: false

					{
						this.model = BrushedThreeStateCheckbox.this.checkBox.getModel();
					}

					@Override
					public void mousePressed(MouseEvent e)
					{
						if (e.getButton() == MouseEvent.BUTTON1)
						{
							this.lmbIsDown = true;
							this.model.setPressed(true);
							this.model.setArmed(true);
						}
					}

					@Override
					public void mouseReleased(MouseEvent e)
					{
						if (e.getButton() == MouseEvent.BUTTON1)
						{
							this.lmbIsDown = false;
							// Unpressing while still armed is what makes the default button model
							// fire the action, so pressed is cleared before armed. A release after
							// mouseExited has disarmed the model fires nothing.
							this.model.setPressed(false);
							this.model.setArmed(false);
						}
					}

					@Override
					public void mouseEntered(MouseEvent e)
					{
						// Re-arms only if the left button went down on one of the listened
						// components and has not been released since.
						this.model.setArmed(this.lmbIsDown);
					}

					@Override
					public void mouseExited(MouseEvent e)
					{
						this.model.setArmed(false);
					}
				};
		this.checkBox.addMouseListener(labelAndPanelListener);
		this.label.addMouseListener(labelAndPanelListener);
		this.contentContainer.addMouseListener(labelAndPanelListener);
		// Without this flag only contentContainer's area reacts, and the rest of this panel's
		// height ignores clicks.
		if (reactAcrossFullHeight)
		{
			this.addMouseListener(labelAndPanelListener);
		}
	}

	@Override
	public void setEnabled(boolean newValue)
	{
		// Repeating the current value does nothing. Otherwise only the field and the three
		// children change; super.setEnabled is not called.
		if (newValue == this.enabled)
		{
			return;
		}
		this.enabled = newValue;
		// Guards against calls that arrive before the constructor has built the children.
		if (this.contentContainer != null)
		{
			this.checkBox.setEnabled(newValue);
			this.label.setEnabled(newValue);
			this.contentContainer.setEnabled(newValue);
		}
	}

	@Override
	public boolean isEnabled()
	{
		return this.enabled;
	}

	@Override
	public void setBackground(Color aNonTransparentColor)
	{
		// A null colour is ignored entirely, so the current background stays.
		if (aNonTransparentColor == null)
		{
			return;
		}
		if (this.contentContainer != null)
		{
			this.checkBox.setBackground(aNonTransparentColor);
			this.label.setBackground(aNonTransparentColor);
			this.contentContainer.setBackground(aNonTransparentColor);
		}
		super.setBackground(aNonTransparentColor);
	}

	@Override
	public void setOpaque(boolean becomeOpaque)
	{
		// Calls can arrive before contentContainer exists, for instance while JPanel's constructor
		// installs its UI. After that, the box, label and container follow this panel's opacity.
		if (this.contentContainer != null)
		{
			this.checkBox.setOpaque(becomeOpaque);
			this.label.setOpaque(becomeOpaque);
			this.contentContainer.setOpaque(becomeOpaque);
		}
		super.setOpaque(becomeOpaque);
	}

	public JPanel getCenterContainer()
	{
		// Returns the inner panel that holds box and label, not this outer panel.
		return this.contentContainer;
	}

	public JCheckBox getJCheckBox()
	{
		return this.checkBox;
	}

	public JLabel getJLabel()
	{
		return this.label;
	}

	public boolean canUserEffectIndeterminateState()
	{
		return this.userCanEffectIndeterminateState;
	}

	public void setUserCanEffectIndeterminateState(boolean userCanEffectIndeterminateState)
	{
		this.userCanEffectIndeterminateState = userCanEffectIndeterminateState;
	}

	public boolean canUserAffectIndeterminateState()
	{
		return this.userCanAffectIndeterminateState;
	}

	public void setUserCanAffectIndeterminateState(boolean userCanAffectIndeterminateState)
	{
		this.userCanAffectIndeterminateState = userCanAffectIndeterminateState;
	}

	public void setState(Boolean newState)
	{
		// Selection is synced before the equality check, so the box's own toggle from a click is
		// undone even when state stays the same, such as an indeterminate box whose users may not
		// leave that state.
		this.checkBox.setSelected(newState != null && newState);
		// The comparison is by reference; autoboxed true and false share the cached Boolean.TRUE
		// and Boolean.FALSE instances.
		if (newState == this.state)
		{
			return;
		}
		// previousState moves only on an actual change, so repeated identical calls keep the
		// earlier value.
		this.previousState = this.state;
		this.state = newState;
		// The repaint draws or clears the indeterminate rectangle.
		this.checkBox.repaint();
	}

	public Boolean getState()
	{
		return this.state;
	}

	public Boolean getPreviousState()
	{
		return this.previousState;
	}

	public void setClientCode(ActionListener clientCode)
	{
		this.clientCode = clientCode;
	}

	public ActionListener getClientCode()
	{
		return this.clientCode;
	}

	public void callClientCode()
	{
		// setState does not call this. The event has this panel as its source, id 0 and a null
		// command.
		if (this.clientCode != null)
		{
			this.clientCode.actionPerformed(new ActionEvent(this, 0, null));
		}
	}

	public void setText(String newText)
	{
		// Blank or whitespace-only text is stored as null, so getText returns null and the label
		// shows no text.
		if (newText != null && !newText.trim().isEmpty())
		{
			this.text = newText;
		}
		else
		{
			this.text = null;
		}
		this.label.setText(this.text);
	}

	public String getText()
	{
		return this.text;
	}

}
