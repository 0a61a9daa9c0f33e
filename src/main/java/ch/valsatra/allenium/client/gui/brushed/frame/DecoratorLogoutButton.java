/*
 * Provides a logout control as an image button with normal and pressed pictures. Unlike the other
 * decorator buttons, it holds no frame reference. On a qualifying click it fires an
 * ApplicationFrameEvent built with 1 onto the application info bus, and the bus delivers it to
 * whoever listens. The tooltip follows TooltipsUpdateEvent messages through a bus listener that
 * the constructor adds and _deallocate removes.
 */
package ch.valsatra.allenium.client.gui.brushed.frame;

import ch.valsatra.allenium.client.gui.events.ApplicationFrameEvent;
import ch.valsatra.allenium.client.gui.events.TooltipsUpdateEvent;
import ch.valsatra.beans.imagebutton.PictureButton;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DecoratorLogoutButton extends PictureButton implements Deallocate {
	
	private static final long serialVersionUID = 4546151756458033868L;
	/**
	 * Null only if construction stopped before this assignment, since finalize can run on a partly
	 * built object; the null check in _deallocate covers that case.
	 */
	private final transient InfoBusListener tooltipListener;
	
	private transient boolean deallocated;
	
	public DecoratorLogoutButton() {
		super();
		
		setNormalImage(SystemUtility.loadImageFromResource(FrameConstants.BUTTON_LOGOUT));
		setPressedImage(SystemUtility.loadImageFromResource(FrameConstants.BUTTON_LOGOUT_PRESSED));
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
				
				// Handled only when modifiers & 2 is nonzero. The second argument is null, and no
				// frame is called directly; the outcome depends entirely on the bus listeners.
				AppEnv.infoBus.fireInfoBusEvent(new ApplicationFrameEvent(1), null);
			
			}						
			}
		});
		
		AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
		// Sets the initial tooltip, because no TooltipsUpdateEvent has been received yet.
		updateToolTips(true);
	}
	
	/* (non-Javadoc)
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		
		// The superclass cleanup is repeated on each call; the flag only keeps the bus removal
		// from happening twice.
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
	private void updateToolTips(final boolean aEnabled) {
		if (aEnabled) {
			setToolTipText(AppEnv.getLocalizedString("TOOLTIP_LOGOUT"));
		} else {
			setToolTipText(null);
		}				
	}
}
