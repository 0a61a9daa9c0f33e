/*
 * Provides the close control for a frame drawn without platform decorations. It is an image button
 * with a normal and a pressed picture, and a qualifying click calls decoratorEventClose on the
 * DecoratorFrameInterface passed to the constructor. The tooltip follows TooltipsUpdateEvent
 * messages from the application info bus. The constructor registers that bus listener, and
 * _deallocate removes it, whether called directly or from finalize.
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

public class DecoratorCloseButton extends PictureButton implements Deallocate {

	private static final long serialVersionUID = -7294723930632019336L;
	/**
	 * Read only when the button is clicked and never null-checked, so a null frame fails at the
	 * first qualifying click rather than at construction.
	 */
	private transient DecoratorFrameInterface frame;
	private transient InfoBusListener tooltipListener;
	
	/**
	 * Guards the bus removal so that repeated _deallocate calls, such as an explicit one followed
	 * by the one from finalize, unregister the listener only once.
	 */
	private transient boolean deallocated;
	
	public DecoratorCloseButton(DecoratorFrameInterface aFrame) {
		super();
		
		frame = aFrame;
		
		setNormalImage(SystemUtility.loadImageFromResource(FrameConstants.BUTTON_CLOSE));
		setPressedImage(SystemUtility.loadImageFromResource(FrameConstants.BUTTON_CLOSE_PRESSED));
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
					// For example, modifiers 3 gives 3 & 2 = 2 and closes the frame, while
					// modifiers 1 gives 0 and the click is ignored.
					frame.decoratorEventClose();
				}						
			}
		});
		
		AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
		// No bus event has arrived yet at construction, so the tooltip starts out enabled.
		updateToolTips(true);
		
	}
	
	/* (non-Javadoc)
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		
		// The superclass cleanup runs on every call; only the listener removal below depends on
		// the flag.
		super._deallocate();
		
		if (deallocated == false) {
			
			deallocated = true;
			
			/**
			 * InfoBus entfernen
			 */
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
			setToolTipText(AppEnv.getLocalizedString("TOOLTIP_CLOSE"));
		} else {
			setToolTipText(null);
		}
				
	}

}
