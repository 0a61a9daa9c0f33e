/*
 * Modal Accept/Cancel dialog for building a linear gradient PColor from three colours, a cyclic
 * flag and a line edited in a GradientArea. Every control is seeded from the passed color, and the
 * area is also sized from the given component bounds. Clicking a colour button opens a
 * ColorSelectorDialog and, on acceptance, pushes all three current colours into the area. Changes
 * to the cyclic combo are forwarded to the area as they happen. Callers run doDialog, check
 * isAccepted and then read getColor, which builds a new PColor from the buttons, the combo and the
 * area's points and interval.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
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

/**
 * 
 * A gradient selector
 * 
 */
public class LinearGradientSelectorDialog extends ModalDialog implements Deallocate {

	private static final long serialVersionUID = 1381060653127439676L;
	
	private transient boolean deallocated;
	private transient Window frame;
	private transient ColorButton color1, color2, color3;
	private transient BrushedComboBox cyclic;
	private transient GradientArea gradient;
	
	public LinearGradientSelectorDialog(Window aFrame, PColor aColor, Rectangle2D aComponentBound) {
		// Two buttons: index 0 is labelled accept and index 1 cancel, which is what isAccepted
		// tests.
		super(aFrame, 2);
		frame = aFrame;
		setTitle(AppEnv.getLocalizedString("TITLE_LINEARGRADIENT"));
		setButtonText(0, AppEnv.getLocalizedString("BUTTON_ACCEPT"));
		setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));
		
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One listener serves all three buttons and tells them apart by the event source.
				// After a change, all three colours are read again so the area always gets the
				// full current set.
				ColorButton button = (ColorButton)e.getSource();
				ColorSelectorDialog dlg = new ColorSelectorDialog(frame, button.getColor().getSolidColor());
				dlg.doDialog();
				if (dlg.isAccepted()) {
					button.setColor(dlg.getColor());
					gradient.setGradientColors(
							color1.getColor().getSolidColor(),
							color2.getColor().getSolidColor(),
							color3.getColor().getSolidColor());
				}
				// The selector is disposed whether or not it was accepted.
				dlg.dispose();				
			}
		};	
		
		PropertyChangeListener iconColorChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			    if (evt.getPropertyName().equals("IconColor")) {
			    	handleIconColorChanged(evt.getSource(), (PColor)evt.getNewValue());
			    }
			}
		};
		
		MiddlePanel panel = getContentPanel();
		
		BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLOR1"));
		panel.add("left hfill", label);
		color1 = new ColorButton(aColor.getGradientColor(0));
		color1.setOpaque(true);
		color1.setPreferredSize(new Dimension(100, 20));
		color1.addActionListener(actionListener);
		color1.addPropertyChangeListener(iconColorChangeListener);
		panel.add("br left hfill", color1);
		
		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLOR2"));
		panel.add("br left hfill", label);
		color2 = new ColorButton(aColor.getGradientColor(1));
		color2.setOpaque(true);
		color2.setPreferredSize(new Dimension(100, 20));
		color2.addActionListener(actionListener);
		color2.addPropertyChangeListener(iconColorChangeListener);
		panel.add("br left hfill", color2);	
		
		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLOR3"));
		panel.add("br left hfill", label);
		color3 = new ColorButton(aColor.getGradientColor(2));
		color3.setOpaque(true);
		color3.setPreferredSize(new Dimension(100, 20));
		color3.addActionListener(actionListener);	
		color3.addPropertyChangeListener(iconColorChangeListener);
		panel.add("br left hfill", color3);	
		
		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_CYCLIC"));
		panel.add("br left hfill", label);
		cyclic = new BrushedComboBox(new String[] {
				AppEnv.getLocalizedString("ITEM_NO"),
				AppEnv.getLocalizedString("ITEM_YES")
		});
		// The index is set before the listener is attached, so no action event reaches the
		// gradient field while it is still null. Index 1 means cyclic.
		cyclic.setSelectedIndex(aColor.isCyclic() ? 1 : 0);
		cyclic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gradient.setGradientCyclic(cyclic.getSelectedIndex() == 1);
			}
		});
		panel.add("br left hfill", cyclic);	
		
		gradient = new GradientArea(aColor, aComponentBound);
		panel.add("br left hfill vfill", gradient);	
		panel.add("p",new JLabel());	
	}
	
	/**
	 * do the dialog
	 */
	public void doDialog() {
		pack();
		centerDialog();
		setVisible(true);
	}
	
	/**
	 * Return true if the dialog was validated
	 * @return
	 */
	public boolean isAccepted() {
		// Only the first button counts as acceptance; cancel or any other result returns false.
		if (getSelectedButton() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * return the gradient PColor
	 * @return
	 */
	public PColor getColor() {
		PColor newColor = new PColor();
		// Only each button's solid colour is used, and any combo index above 0 is taken as cyclic.
		newColor.setLinearGradient(new Color[] {
				color1.getColor().getSolidColor(),
				color2.getColor().getSolidColor(),
				color3.getColor().getSolidColor()
				}, 
				gradient.getGradientPoint(), 
				gradient.getGradientSize(),
				gradient.getGradientInterval(),
				cyclic.getSelectedIndex() > 0);
		return newColor;
	}
	
	public void _deallocate() {
		// Sets the flag on the first call; later calls do nothing.
		if (!deallocated) {
			deallocated = true;
		}
	}
	
    protected void finalize() throws Throwable {
        super.finalize();
       // Runs after the superclass finalizer, so the flag is set when the dialog is collected.
       _deallocate();
    }
    
    
	private void handleIconColorChanged(Object aSource, PColor aColor) {
		try {
			// gradient colors are reduced to their first color
			if (aColor.getType() > 1) {
				aColor = new PColor(aColor.getGradientColor(0));
			}
			((ColorButton)aSource).setColor(aColor);
		} catch (Throwable ex) {
			// Any failure, including a source that is not a ColorButton, is logged as a warning
			// and not passed back to the firing component.
			Logging.logWarning(ex);
		}			
	}

}
