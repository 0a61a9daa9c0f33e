package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.beans.imagebutton.PictureButton;
import ch.valsatra.runtime.AppEnv;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;

/**
 * Scrollable preset color list with two step buttons. Selection, listeners and property changes
 * all come from the inner ColorList.
 */
public class PresetSelector extends javax.swing.JComponent {
	private static final long serialVersionUID = -213750164511705070L;
	private PictureButton up;
	private PictureButton down;
	private ColorList colorList;
	private int orientation;

	/**
	 * The default constructor.
	 * 
	 * @param aOrientation
	 *            The request orientation (SwingConstants.HORIZONTAL or
	 *            SwingConstants.VERTICAL).
	 */
	public PresetSelector(int aOrientation, java.awt.Color aColor) {
		// Any value other than HORIZONTAL is treated as vertical by the button handlers and the
		// layout.
		this.orientation = aOrientation;

		// Set the layout
		setLayout(new java.awt.BorderLayout());

		// Initialize up button
		this.up = new PictureButton();
		// Each step scrolls a quarter of the visible extent. For example, a visible width of 200
		// scrolls 50 pixels.
		this.up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (PresetSelector.this.orientation == SwingConstants.HORIZONTAL) {
					// Left
					int delta = PresetSelector.this.colorList.getVisibleRect().width / 4;

					PresetSelector.this.colorList.getHorizontalScrollBar()
							.setValue(PresetSelector.this.colorList.getHorizontalScrollBar().getValue() - delta);
				} else {
					int delta = PresetSelector.this.colorList.getVisibleRect().height / 4;

					PresetSelector.this.colorList.getVerticalScrollBar()
							.setValue(PresetSelector.this.colorList.getVerticalScrollBar().getValue() - delta);
				}
			}
		});

		// Initialize color list
		this.colorList = new ColorList(aOrientation);
		add(this.colorList, java.awt.BorderLayout.CENTER);
		// Property changes are re-fired from this component so callers can listen here instead of
		// on the inner list.
		colorList.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Forward the event
				PresetSelector.this.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		});

		// Initialize down button
		this.down = new PictureButton();
		this.down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (PresetSelector.this.orientation == SwingConstants.HORIZONTAL) {
					// Right
					int delta = PresetSelector.this.colorList.getVisibleRect().width / 4;

					PresetSelector.this.colorList.getHorizontalScrollBar()
							.setValue(PresetSelector.this.colorList.getHorizontalScrollBar().getValue() + delta);
				} else {
					int delta = PresetSelector.this.colorList.getVisibleRect().height / 4;

					PresetSelector.this.colorList.getVerticalScrollBar()
							.setValue(PresetSelector.this.colorList.getVerticalScrollBar().getValue() + delta);
				}
			}
		});

		if (aOrientation == SwingConstants.HORIZONTAL) {
			add(this.up, java.awt.BorderLayout.WEST);
			add(this.down, java.awt.BorderLayout.EAST);
			this.up.setNormalImage(Icon21Resource
					.getIcon("/resources/organizer/images/icon21/icon_scrollbar_left_21.gif"));
			this.down.setNormalImage(Icon21Resource
					.getIcon("/resources/organizer/images/icon21/icon_scrollbar_right_21.gif"));
		} else {
			add(this.up, java.awt.BorderLayout.NORTH);
			add(this.down, java.awt.BorderLayout.SOUTH);
			this.up.setNormalImage(Icon21Resource
					.getIcon("/resources/organizer/images/icon21/icon_scrollbar_up_21.gif"));
			this.down.setNormalImage(Icon21Resource
					.getIcon("/resources/organizer/images/icon21/icon_scrollbar_down_21.gif"));
		}
		// The presets are loaded before the initial selection is applied.
		this.colorList.setColors(getPresetColors());
		this.colorList.setColor(aColor);
	}

	/**
	 * Returns the currently defined preset colors.
	 * 
	 * @return The current defined preset colors.
	 */
	private java.util.ArrayList<Color> getPresetColors() {
		// A SettingsManager must be registered under this key before construction. Otherwise sm is
		// null and this throws.
		SettingsManager sm = (SettingsManager) AppEnv.getStateRepository().get("SettingsManager");

		return sm.getPresetColorList();
	}

	/**
	 * Defines the new selected color.
	 * 
	 * @param aColor
	 *            The new selected color.
	 */
	public void setColor(java.awt.Color aColor) {
		this.colorList.setColor(aColor);
	}

	/**
	 * Returns the currently seleted color.
	 * 
	 * @return The selected color.
	 */
	public java.awt.Color getColor() {
		return this.colorList.getColor();
	}

	/**
	 * Adds a listner to the color selector. Will be signaled whenever the
	 * seleted color changes.
	 * 
	 * @param aListener
	 *            The listner.
	 */
	public void addColorSelectorListener(ColorSelectorListener aListener) {
		this.colorList.addColorSelectorListener(aListener);
	}

	/**
	 * Removes a listner of the color selector. Will be signaled whenever the
	 * seleted color changes.
	 * 
	 * @param aListener
	 *            The listner.
	 */
	public void removeColorSelectorListener(ColorSelectorListener aListener) {
		this.colorList.removeColorSelectorListener(aListener);
	}
}
