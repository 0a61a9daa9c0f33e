/*
 * Lets the user edit a radial gradient with three ColorButtons and a GradientArea, all seeded from
 * the passed PColor and component bounds. Clicking a button opens a ColorSelectorDialog on that
 * button's solid color and writes back the accepted choice. A pasted "IconColor" change goes
 * through handleIconColorChanged, which reduces a gradient to its first color. Callers construct
 * the dialog, call doDialog, then check isAccepted and read getColor. getColor builds a new radial
 * gradient from the three buttons and the area's point, size and interval.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector.ColorSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.ColorButton;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

public class RadialGradientSelectorDialog
	extends ModalDialog
	implements Deallocate
{
	/**
	 * Serial Id
	 */
	private static final long serialVersionUID = 7524692400938449177L;

	/**
	 * Only _deallocate sets this flag, so repeated calls do nothing after the first.
	 */
	private transient boolean 	deallocated;

	private ColorButton color1;
	private ColorButton color2;
	private ColorButton color3;

	private GradientArea gradient;

	/**
	 * Kept so the shared button listener can parent the ColorSelectorDialog it opens.
	 */
	private Window frame;

	/**
	 * RadialGradientSelectorDialog
	 */
	public RadialGradientSelectorDialog(Window 		aFrame,
			 							PColor 		aColor,
			 							Rectangle2D aComponentBound)
	{
		// Two buttons: index 0 is labelled Accept and index 1 Cancel below, and isAccepted relies
		// on index 0.
		super(aFrame, 2);

		frame = aFrame;

		setTitle(AppEnv.getLocalizedString("TITLE_RADIALGRADIENT")); //$NON-NLS-1$

		setButtonText(0, AppEnv.getLocalizedString("BUTTON_ACCEPT")); //$NON-NLS-1$
		setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL")); //$NON-NLS-1$

		// All three color buttons share this listener, which casts the event source to
		// ColorButton, so it must only be registered on ColorButtons.
		ActionListener actionListener = new ActionListener()
		{
			/** Select color */
			public void actionPerformed(ActionEvent e)
			{
				ColorButton button = (ColorButton)e.getSource();

				ColorSelectorDialog dlg = new ColorSelectorDialog(frame, button.getColor().getSolidColor());
				dlg.doDialog();
				// On cancel the button keeps its color; the selector is disposed in both cases.
				if (dlg.isAccepted())
				{
					button.setColor(dlg.getColor());
				}
				dlg.dispose();
			}
		};

		PropertyChangeListener iconColorChangeListener = new PropertyChangeListener()
		{
			/** Change color */
			public void propertyChange(PropertyChangeEvent evt)
			{
				// ColorButton's Paste menu item fires "IconColor" without setting its own color,
				// so this listener is what applies a pasted color; other property names are
				// ignored.
				if (evt.getPropertyName().equals("IconColor")) //$NON-NLS-1$
				{
					handleIconColorChanged(evt.getSource(), (PColor)evt.getNewValue());
				}
			}
		};

		MiddlePanel panel = getContentPanel();

		BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLOR1")); //$NON-NLS-1$
		panel.add("left hfill", label); //$NON-NLS-1$

		// Gradient colors 0, 1 and 2 go to color1, color2 and color3, and getColor reads them back
		// in the same order.
		color1 = new ColorButton(aColor.getGradientColor(0));
		color1.setOpaque(true);
		color1.setPreferredSize(new Dimension(100, 20));
		color1.addActionListener(actionListener);
		color1.addPropertyChangeListener(iconColorChangeListener);
		panel.add("br left hfill", color1); //$NON-NLS-1$

		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLOR2")); //$NON-NLS-1$
		panel.add("br left hfill", label); //$NON-NLS-1$

		color2 = new ColorButton(aColor.getGradientColor(1));
		color2.setOpaque(true);
		color2.setPreferredSize(new Dimension(100, 20));
		color2.addActionListener(actionListener);
		color2.addPropertyChangeListener(iconColorChangeListener);
		panel.add("br left hfill", color2); //$NON-NLS-1$

		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLOR3")); //$NON-NLS-1$
		panel.add("br left hfill", label); //$NON-NLS-1$

		color3 = new ColorButton(aColor.getGradientColor(2));
		color3.setOpaque(true);
		color3.setPreferredSize(new Dimension(100, 20));
		color3.addActionListener(actionListener);
		color3.addPropertyChangeListener(iconColorChangeListener);
		panel.add("br left hfill", color3); //$NON-NLS-1$

		// The area gets the same color and bounds; getColor later reads its point, size and
		// interval.
		gradient = new GradientArea(aColor, aComponentBound);
		panel.add("br left hfill vfill", gradient); //$NON-NLS-1$

		panel.add("p", new JLabel()); //$NON-NLS-1$
	}

	/**
	 * Do dialog
	 */
	public void doDialog()
	{
		// Packing before centering makes centerDialog use the final size.
		pack();
		centerDialog();
		setVisible(true);
	}

	/**
	 * Check is accept button
	 */
	public boolean isAccepted()
	{
		// Returns true only when button 0 (Accept) was the selected button.
		if (getSelectedButton() == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Get color
	 */
	public PColor getColor()
	{
		// A new PColor is built on each call, so the one passed to the constructor is not modified
		// here.
		PColor 	newColor = new PColor();

		newColor.setRadialGradient(new Color[] {
			color1.getColor().getSolidColor(),
			color2.getColor().getSolidColor(),
			color3.getColor().getSolidColor()}, 
			gradient.getGradientPoint(),
			gradient.getGradientSize(),
			gradient.getGradientInterval());

		return newColor;
	}

	/**
	 * Deallocate
	 */
	public void _deallocate()
	{
		// Only flips the flag; nothing else is released.
		if (!deallocated)
		{
			deallocated = true;
		}
	}

	/**
	 * Finalize
	 */
	 protected void finalize()
		throws Throwable
	 {
	 	super.finalize();
	 	_deallocate();
	 }

	/**
	 * Handle change color of component property
	 */
	private void handleIconColorChanged(Object 	aSource,
										PColor 	aColor)
	{
		try
		{
			// For a PColor type above 1, a new PColor is built from gradient color 0 alone, so
			// each button shows a single color.
			if (aColor.getType() > 1)
			{
				aColor = new PColor(aColor.getGradientColor(0));
			}
			((ColorButton)aSource).setColor(aColor);
		}
		catch (Throwable ex)
		{
			// A null color or a source that is not a ColorButton throws inside the try; the error
			// is logged and the button stays unchanged.
			Logging.logWarning(ex);
		}
	}
}
