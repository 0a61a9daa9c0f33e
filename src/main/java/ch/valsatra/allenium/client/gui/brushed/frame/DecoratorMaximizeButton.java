/*
 * Provides the maximize/restore toggle for an undecorated frame. The constructor loads all four
 * images once and keeps them in fields. The button shows either the maximize pair or the restore
 * pair, chosen from the frame's isMaximized answer. That choice is made once at construction and
 * again after each qualifying click has called decoratorEventMaximize. The tooltip uses one key
 * for both states and follows TooltipsUpdateEvent messages, through a bus listener that the
 * constructor registers and _deallocate removes.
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

import javax.swing.ImageIcon;

public class DecoratorMaximizeButton extends PictureButton implements Deallocate {

	private static final long serialVersionUID = -8376286105979934862L;
	private final transient DecoratorFrameInterface frame;
	private transient InfoBusListener tooltipListener;	
	/**
	 * Kept in fields so that toggling only swaps image references and never loads resources again.
	 */
	private final transient ImageIcon maximize;
	private final transient ImageIcon maximizePressed;
	private final transient ImageIcon restore;
	private final transient ImageIcon restorePressed;
	
	private transient boolean deallocated;
	
	public DecoratorMaximizeButton(DecoratorFrameInterface aFrame) {
		super();
		
		frame = aFrame;
				
		maximize =  SystemUtility.loadImageFromResource(FrameConstants.BUTTON_MAXIMIZE);
		maximizePressed = SystemUtility.loadImageFromResource(FrameConstants.BUTTON_MAXIMIZE_PRESSED);
	
		restore = SystemUtility.loadImageFromResource(FrameConstants.BUTTON_RESTORE);
		restorePressed = SystemUtility.loadImageFromResource(FrameConstants.BUTTON_RESTORE_PRESSED);	
		
		
		/**
		 * Tooltip-Unterstuetzung
		 */
		tooltipListener = new InfoBusListener() {
			public void processInfoBusEvent(InfoBusEvent evt) {
				
				TooltipsUpdateEvent t = (TooltipsUpdateEvent) evt;	
				updateToolTips(t.isEnabled());
				
			}
		};
		
		/**
		 * Abgleich des aktuellen Zustands der Frame
		 */
		if (frame.isMaximized()) {
			// Because the constructor calls isMaximized directly, aFrame must not be null. A frame
			// that is already maximized starts with the restore images.
			setNormalImage(restore);
			setPressedImage(restorePressed);			
		} else {
			setNormalImage(maximize);
			setPressedImage(maximizePressed);			
		}			
		
		setMaintainImageRatio(true);		
		
		/**
		 * ActionListener
		 */
		addActionListener(new ActionListener() {			

			public void actionPerformed(ActionEvent e) {
				
					//
					//	Nur Events mit gesetztem Modifier-Bit 2 werden verarbeitet
					//
					
					if ((e.getModifiers() & 2) != 0) {
						
						// Reached only when modifiers & 2 is nonzero: 3 & 2 = 2 toggles, while 1 &
						// 2 = 0 leaves both frame and icons unchanged.
						if (frame != null) {
						
							frame.decoratorEventMaximize();
							
							// isMaximized is read after the toggle request, so the icon pair
							// matches whatever state the frame reports once it has handled the
							// event.
							if (frame.isMaximized()) {
								setNormalImage(restore);
								setPressedImage(restorePressed);
							} else {
								setNormalImage(maximize);
								setPressedImage(maximizePressed);
							}
						}
						
					}	
			}
		});
		
		AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
		// Starts with the tooltip shown, because no bus event has arrived yet.
		updateToolTips(true);		
	}
	
	
	/* (non-Javadoc)
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		
		// The superclass cleanup runs on every call, before the guard; only the listener removal
		// below happens once.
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
			setToolTipText(AppEnv.getLocalizedString("TOOLTIP_MAXIMIZE_RESTORE"));
		} else {
			setToolTipText(null);
		}
				
	}

}
