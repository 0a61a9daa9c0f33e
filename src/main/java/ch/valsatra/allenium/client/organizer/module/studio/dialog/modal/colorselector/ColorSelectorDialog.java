/*
 * Modal colour picker that keeps three editors, an HSV, a preset and an RGB selector, and a
 * preview label on the same colour. Each editor's listener copies its colour into currentColor and
 * pushes it to the other two and the label, raising selfEvent so the events those updates trigger
 * are dropped instead of bouncing back. Callers construct it with a starting colour, call
 * doDialog, then read isAccepted and getColor.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector;

import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.runtime.AppEnv;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JLabel;

public class ColorSelectorDialog extends ModalDialog
{
	private static final long serialVersionUID = 2606144170052687681L;
	/**
	 * Shared by all three listeners; while one of them is propagating a colour, the others return
	 * immediately.
	 */
	private transient boolean selfEvent;

	private HSVSelector hsv;
	private PresetSelector preset;
	private RGBSelector rgb;
	private ColorLabel colorLabel;
	/**
	 * Follows every edit, so after a cancel getColor still returns the last colour edited; only
	 * isAccepted tells the two outcomes apart.
	 */
	private Color currentColor;

	public ColorSelectorDialog(Window aFrame, Color aColor)
	{
		super(aFrame, 2);

		currentColor = aColor;
		setTitle(AppEnv.getLocalizedString("TITLE_COLORSELECTOR"));

        MiddlePanel panel = getContentPanel();
		hsv = new HSVSelector(aColor);
		hsv.setUpdateOnlyOnChange(false);
		hsv.addColorSelectorListener(
			new ColorSelectorListener()
			{
				@Override
				public void colorChanged(Color aColor)
				{
					if(selfEvent)
					{
						return;
					}
					try
					{
						selfEvent = true;
						currentColor = hsv.getColor();
						colorLabel.setBackground(currentColor);
						rgb.setColor(currentColor);
						preset.setColor(currentColor);
					}
					finally
					{
						selfEvent = false;
					}
				}
			});

		panel.add("p left, hfill vfill", hsv);

		preset = new PresetSelector(0, currentColor);
		preset.addColorSelectorListener(
			new ColorSelectorListener()
			{
				@Override
				public void colorChanged(Color aColor)
				{
					if(selfEvent)
					{
						return;
					}
					try
					{
						selfEvent = true;
						currentColor = preset.getColor();
						hsv.setColor(currentColor);
						rgb.setColor(currentColor);
						colorLabel.setBackground(currentColor);
					}
					finally
					{
						selfEvent = false;
					}
				}
			});
		panel.add("br hfill", preset);

		rgb = new RGBSelector(currentColor);
        panel.add("br hfill", rgb);
		rgb.addColorSelectorListener(
			new ColorSelectorListener()
			{
				@Override
				public void colorChanged(Color aColor)
				{
					if(selfEvent)
					{
						return;
					}
					try
					{
						selfEvent = true;
						currentColor = rgb.getColor();
						hsv.setColor(currentColor);
						colorLabel.setBackground(currentColor);
						preset.setColor(currentColor);
					}
					finally
					{
						selfEvent = false;
					}
				}
			});

		colorLabel = new ColorLabel();
		colorLabel.setBackground(currentColor);
		colorLabel.setOpaque(true);
		colorLabel.setPreferredSize(new Dimension(50, 100));
        panel.add("right", colorLabel);
        panel.add("p", new JLabel());             //fuelle

        // Button 0 is the one isAccepted checks for; button 1 cancels.
        setButtonText(0, AppEnv.getLocalizedString("BUTTON_ACCEPT"));
        setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));
	}

	public void doDialog()
	{
		// pack runs first so the dialog has its final size when it is centred and shown.
		pack();
		centerDialog();
		setVisible(true);
	}

	public boolean isAccepted()
	{
		if(getSelectedButton() == 0)
		{
			return true;
		}
		return false;
	}

	public Color getColor()
	{
		return currentColor;
	}
}
