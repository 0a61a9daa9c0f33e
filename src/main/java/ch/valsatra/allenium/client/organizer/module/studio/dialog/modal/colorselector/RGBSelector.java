/*
 * Lets the user edit a color as four channels (red, green, blue, alpha), each in the range 0–255
 * and each shown both in a text field and in a slider. The four int fields hold the color.
 * setColor writes them and pushes them into both kinds of control. A user edit in either control
 * goes through processTextFieldChanged or processSliderValueChanged, which updates the fields,
 * refreshes the other control and notifies the registered ColorSelectorListeners. A selfEvent flag
 * marks updates the class makes itself, so the change callbacks they cause are ignored rather than
 * fed back into the same handlers.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RGBSelector extends javax.swing.JComponent {
	private static final long serialVersionUID = 4462113872456301339L;
	/**
	 * Set while the class is writing its own values into the controls. Both process methods return
	 * at once while it is true, so a callback triggered by that writing is not handled as a user
	 * edit.
	 */
	private transient boolean selfEvent;
	private transient ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener textListener;
	/**
	 * Guarded by synchronizing on the list itself. Adding skips any listener that the list already
	 * contains by equals.
	 */
	private transient java.util.ArrayList<ColorSelectorListener> listener = new ArrayList<ColorSelectorListener>();
	private ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField redField;
	private ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField greenField;
	private ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField blueField;
	private ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField alphaField;
	private JSlider redSlider;
	private JSlider greenSlider;
	private JSlider blueSlider;
	private JSlider alphaSlider;
	/**
	 * The current channel values, kept within 0–255 by the slider range and by clamping in
	 * processTextFieldChanged. getColor is built from these values.
	 */
	private int currentRed;
	private int currentGreen;
	private int currentBlue;
	private int currentAlpha;

	public RGBSelector(java.awt.Color aColor) {
		// Initialize text listener
		this.textListener = new ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener() {
			// Both accepting the entry and leaving the field commit the typed value. focusGained
			// and contentChanged do nothing, so typing alone does not change the color.
			public void accepted(Object aSource) {
				processTextFieldChanged(aSource);
			}

			public void focusGained(Object aSource) {
			}

			public void focusLost(Object aSource) {
				processTextFieldChanged(aSource);
			}

			public void contentChanged(Object aSource) {
			}
		};

		// Initialize slider listener
		ChangeListener changeListener = new ChangeListener() {
			// One listener serves all four sliders. processSliderValueChanged uses the event
			// source to tell which channel moved.
			public void stateChanged(ChangeEvent ev) {
				processSliderValueChanged(ev.getSource());
			}
		};

		// Initialize sizes
		Dimension prefFieldSize = new Dimension(50, 20);
		Dimension prefLabelSize = new Dimension(20, 20);
		Dimension prefSliderSize = new Dimension(100, 20);

		// Initialize layout
		setLayout(new ch.valsatra.gui.layout.RiverLayout());
		JLabel colorLabel;

		// Initialize red field
		this.redField = new ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField();
		this.redField.setPreferredSize(prefFieldSize);
		this.redField.addBrushedMetallTextListener(this.textListener);
		this.add("left", this.redField);

		colorLabel = new JLabel("R");
		colorLabel.setPreferredSize(prefLabelSize);
		colorLabel.setBackground(java.awt.Color.red);
		colorLabel.setForeground(java.awt.Color.lightGray);
		colorLabel.setOpaque(true);
		colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.add("tab", colorLabel);

		// Initialize red slider
		this.redSlider = new JSlider();
		this.redSlider.setPreferredSize(prefSliderSize);
		// The 0–255 range matches the channel range that java.awt.Color accepts in getColor.
		this.redSlider.setMaximum(255);
		this.redSlider.setMinimum(0);
		this.redSlider.addChangeListener(changeListener);
		add("tab hfill", this.redSlider);

		// Initialize green field
		this.greenField = new ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField();
		this.greenField.setPreferredSize(prefFieldSize);
		this.greenField.addBrushedMetallTextListener(this.textListener);
		this.add("br left", this.greenField);

		colorLabel = new JLabel("G");
		colorLabel.setPreferredSize(prefLabelSize);
		colorLabel.setBackground(java.awt.Color.green);
		colorLabel.setForeground(java.awt.Color.lightGray);
		colorLabel.setOpaque(true);
		colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.add("tab", colorLabel);

		// Initialize green slider
		this.greenSlider = new JSlider();
		this.greenSlider.setPreferredSize(prefSliderSize);
		this.greenSlider.setMaximum(255);
		this.greenSlider.setMinimum(0);
		this.greenSlider.addChangeListener(changeListener);
		this.add("tab hfill", this.greenSlider);

		// Initialize blue field
		this.blueField = new ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField();
		this.blueField.setPreferredSize(prefFieldSize);
		this.blueField.addBrushedMetallTextListener(this.textListener);
		this.add("br left", this.blueField);

		colorLabel = new JLabel("B");
		colorLabel.setPreferredSize(prefLabelSize);
		colorLabel.setBackground(java.awt.Color.blue);
		colorLabel.setForeground(java.awt.Color.lightGray);
		colorLabel.setOpaque(true);
		colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.add("tab", colorLabel);

		// Initialize blue slider
		this.blueSlider = new JSlider();
		this.blueSlider.setPreferredSize(prefSliderSize);
		this.blueSlider.setMaximum(255);
		this.blueSlider.setMinimum(0);
		this.blueSlider.addChangeListener(changeListener);
		this.add("tab hfill", this.blueSlider);

		// Initialize alpha field
		this.alphaField = new ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField();
		this.alphaField.setPreferredSize(prefFieldSize);
		this.alphaField.addBrushedMetallTextListener(this.textListener);
		this.add("br left", this.alphaField);

		colorLabel = new JLabel(Icon21Resource
				.getIcon("/resources/organizer/images/icon21/icon_alpha_21.gif"));
		colorLabel.setPreferredSize(prefLabelSize);
		colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.add("tab", colorLabel);

		// Initialize alpha slider
		this.alphaSlider = new JSlider();
		this.alphaSlider.setPreferredSize(prefSliderSize);
		this.alphaSlider.setMaximum(255);
		this.alphaSlider.setMinimum(0);
		this.alphaSlider.addChangeListener(changeListener);
		this.add("tab hfill", this.alphaSlider);

		// This call must come last, because setColor fills the fields and sliders created above.
		// It dereferences aColor, so the constructor needs a non-null color.
		setColor(aColor);
	}

	/**
	 * Updates the selector with the given color.
	 * 
	 * @param aColor
	 *            The new selected color.
	 */
	public void setColor(java.awt.Color aColor) {
		// The flag makes the slider change events caused by setValue return early. The finally
		// block clears it even if a control throws. No listener is notified from here.
		try {
			this.selfEvent = true;

			this.currentRed = aColor.getRed();
			this.currentGreen = aColor.getGreen();
			this.currentBlue = aColor.getBlue();
			this.currentAlpha = aColor.getAlpha();

			// Rewrites all eight controls from the four stored values.
			updateTextField();
			updateSliderValue();
		} finally {
			this.selfEvent = false;
		}
	}

	/**
	 * Returns the selected color.
	 * 
	 * @return The new selected color.
	 */
	public java.awt.Color getColor() {
		// Builds a new Color on each call, so callers never share a mutable state.
		return new java.awt.Color(this.currentRed, this.currentGreen,
				this.currentBlue, this.currentAlpha);
	}

	/**
	 * Updates all text fields.
	 */
	private void updateTextField() {
		this.redField.setText(Integer.toString(this.currentRed));
		this.greenField.setText(Integer.toString(this.currentGreen));
		this.blueField.setText(Integer.toString(this.currentBlue));
		this.alphaField.setText(Integer.toString(this.currentAlpha));
	}

	/**
	 * Updates all sliders value.
	 */
	private void updateSliderValue() {
		this.redSlider.setValue(this.currentRed);
		this.greenSlider.setValue(this.currentGreen);
		this.blueSlider.setValue(this.currentBlue);
		this.alphaSlider.setValue(this.currentAlpha);
	}

	/**
	 * A listener to activities on one of the text fields.
	 * 
	 * @param aSource
	 *            The affected text field.
	 */
	private void processTextFieldChanged(Object aSource) {
		// Ignores the callback when it comes from updateTextField or setColor.
		if (this.selfEvent)
			return;

		boolean changed = false;
		try {
			this.selfEvent = true;
			if (aSource == this.alphaField) {
				// Clamps the parsed value. For example, "300" becomes 255 and "-4" becomes 0.
				// Non-numeric text throws NumberFormatException before any field is assigned, so
				// changed stays false.
				int value = Math.max(0, Math.min(255, Integer.parseInt(this.alphaField.getText())));

				if (value != this.currentAlpha) {
					this.currentAlpha = value;
					changed = true;
				}
			} else if (aSource == this.redField) {
				int value = Math.max(0, Math.min(255, Integer.parseInt(this.redField.getText())));

				if (value != this.currentRed) {
					this.currentRed = value;
					changed = true;
				}
			} else if (aSource == this.greenField) {
				int value = Math.max(0, Math.min(255, Integer.parseInt(this.greenField.getText())));

				if (value != this.currentGreen) {
					this.currentGreen = value;
					changed = true;
				}
			} else if (aSource == this.blueField) {
				int value = Math.max(0, Math.min(255, Integer.parseInt(this.blueField.getText())));

				if (value != this.currentBlue) {
					this.currentBlue = value;
					changed = true;
				}
			}
			// Rewrites every field from the stored values, so a clamped entry such as 300 is shown
			// as 255.
			updateTextField();
		} catch (Throwable ex) {
			// Any failure, such as the text "abc", is reported as a status message on the info
			// bus. The fields are then reset to the last valid values.
			AppEnv.infoBus
					.fireInvokeLaterInfoBusEvent(new ch.valsatra.runtime.status.StatusMessageExceptionEvent(
							ex));

			updateTextField();
		} finally {
			this.selfEvent = false;
		}
		// This runs after selfEvent has been cleared, so updateSliderValue fires
		// processSliderValueChanged. That call finds each slider equal to its stored value, leaves
		// changed false and does not notify a second time.
		if (changed) {
			updateSliderValue();
			signalColorSelectorListener(getColor());
		}
	}

	/**
	 * A listener that processes slider change values.
	 * 
	 * @param aSource
	 *            The affected slider.
	 */
	private void processSliderValueChanged(Object aSource) {
		if (this.selfEvent)
			return;

		boolean changed = false;
		try {
			this.selfEvent = true;
			if (aSource == this.alphaSlider) {
				// Each branch compares the slider with the stored value before it sets changed. A
				// slider moved to a value it already matches therefore never notifies listeners.
				if (this.currentAlpha != this.alphaSlider.getValue()) {
					this.currentAlpha = this.alphaSlider.getValue();
					changed = true;
				}
			} else if (aSource == this.redSlider) {
				if (this.currentRed != this.redSlider.getValue()) {
					this.currentRed = this.redSlider.getValue();
					changed = true;
				}
			} else if (aSource == this.greenSlider) {
				if (this.currentGreen != this.greenSlider.getValue()) {
					this.currentGreen = this.greenSlider.getValue();
					changed = true;
				}
			} else if (aSource == this.blueSlider) {
				if (this.currentBlue != this.blueSlider.getValue()) {
					this.currentBlue = this.blueSlider.getValue();
					changed = true;
				}
			}
		} catch (Throwable ex) {
			AppEnv.infoBus
					.fireInvokeLaterInfoBusEvent(new ch.valsatra.runtime.status.StatusMessageExceptionEvent(
							ex));

			// Puts every slider back to the stored values after a failure.
			updateSliderValue();
		} finally {
			this.selfEvent = false;
		}
		if (changed) {
			// Refreshes the text fields only when a channel really changed, then notifies the
			// listeners once with the new color.
			updateTextField();
			signalColorSelectorListener(getColor());
		}
	}

	/**
	 * Adds a listner to the color selector. Will be signaled whenever the
	 * seleted color changes.
	 * 
	 * @param aListener
	 *            The listner.
	 */
	public void addColorSelectorListener(ColorSelectorListener aListener) {
		// A duplicate add is ignored, so a listener is called at most once per change.
		synchronized (this.listener) {
			if (!this.listener.contains(aListener))
				this.listener.add(aListener);
		}
	}

	/**
	 * Removes a listner of the color selector. Will be signaled whenever the
	 * seleted color changes.
	 * 
	 * @param aListener
	 *            The listner.
	 */
	public void removeColorSelectorListener(ColorSelectorListener aListener) {
		synchronized (this.listener) {
			this.listener.remove(aListener);
		}
	}

	/**
	 * Copies the listeners to an array while holding the lock, then calls them after the lock is
	 * released. A listener may add or remove listeners during notification without changing the
	 * ongoing loop. With no listeners, the array stays null and nothing is called.
	 */
	protected void signalColorSelectorListener(java.awt.Color aColor) {
		ColorSelectorListener[] array = null;

		synchronized (this.listener) {
			if (this.listener.size() > 0) {
				array = new ColorSelectorListener[this.listener.size()];

				array = (ColorSelectorListener[]) this.listener.toArray(array);
			}
		}
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				array[i].colorChanged(aColor);
			}
		}
	}
}
