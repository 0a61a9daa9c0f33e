/*
 * Provides the minimize control for an undecorated frame. It is an image button with a normal and
 * a pressed picture, and a qualifying click calls decoratorEventMinimize on the frame given to the
 * constructor. A TooltipsUpdateEvent listener on the application info bus switches the tooltip on
 * or off. The constructor registers that listener, and _deallocate unregisters it, whether called
 * directly or through finalize.
 */
package ch.valsatra.allenium.client.gui.brushed.frame;

import ch.valsatra.allenium.client.gui.events.TooltipsUpdateEvent;
import ch.valsatra.beans.imagebutton.PictureButton;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DecoratorMinimizeButton extends PictureButton implements Deallocate {

	private static final long serialVersionUID = 8066518934432852017L;
	/**
	 * Used only inside the click handler and never null-checked, so a null frame fails on the
	 * first qualifying click.
	 */
	private final transient DecoratorFrameInterface frame;
	private final transient InfoBusListener tooltipListener;
	
	private transient boolean deallocated;
	
	public DecoratorMinimizeButton(DecoratorFrameInterface aFrame) {
		super();
		
		frame = aFrame;
		
		setNormalImage(SystemUtility.loadImageFromResource(FrameConstants.BUTTON_MINIMIZE));
		setPressedImage(SystemUtility.loadImageFromResource(FrameConstants.BUTTON_MINIMIZE_PRESSED));
		setMaintainImageRatio(true);
	
		/**
		 * Tooltip-Unterstuetzung
		 */
		tooltipListener = new InfoBusListener() {
			public void processInfoBusEvent(InfoBusEvent evt) {
								
				TooltipsUpdateEvent t = (TooltipsUpdateEvent) evt;	
				updateToolTips(t.isEnabled());
				
			}
		};
		
		addActionListener(new ActionListener() {			

			public void actionPerformed(ActionEvent e) {
				
					//
					//	Nur Events mit gesetztem Modifier-Bit 2 werden verarbeitet
					//
				
					if ((e.getModifiers() & 2) != 0) {
						// For example, modifiers 2 or 3 pass the & 2 test and minimize the frame,
						// while 0 or 1 yield 0 and are ignored.
						frame.decoratorEventMinimize();		
					}
			}
		});		
		
		AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
		// Shows the tooltip from the start, because the bus has not yet reported a tooltip
		// setting.
		updateToolTips(true);
		
	}
	
	/* (non-Javadoc)
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		
		// Runs the superclass cleanup each time; the deallocated flag guards only the bus removal.
		super._deallocate();
		
		if (deallocated == false) {
			
			deallocated = true;
			
			if (tooltipListener != null) {
				AppEnv.infoBus.removeInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
			}
			
		}		
		
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		
		_deallocate();
		super.finalize();
		
	}
	
	/**
	 * Aktualisiert den Tooltip-Status
	 */
	private void updateToolTips(boolean aEnabled) {
		
		if (aEnabled) {
			setToolTipText(AppEnv.getLocalizedString("TOOTLIP_MINIMIZE"));
		} else {
			setToolTipText(null);
		}
				
	}

}
