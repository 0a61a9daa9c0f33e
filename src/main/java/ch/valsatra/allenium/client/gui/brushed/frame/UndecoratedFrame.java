/*
 * A JFrame whose platform title bar and border are removed as soon as it is constructed.
 */
package ch.valsatra.allenium.client.gui.brushed.frame;

import javax.swing.JFrame;

public class UndecoratedFrame extends JFrame {

	private static final long serialVersionUID = 4319355856848857017L;

	public UndecoratedFrame() {
		super();
		
		// Swing only accepts setUndecorated before the frame is displayable, which the constructor
		// guarantees.
		setUndecorated(true);
	}
	
	

}
