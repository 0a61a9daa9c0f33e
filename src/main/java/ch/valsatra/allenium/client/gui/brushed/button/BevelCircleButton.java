/*
 * Round button painted only by BevelCircleButtonUI; setShapes stores glyph shapes that the UI
 * fills in place of the icon, and each new array is announced as a "shapes" property change.
 */
package ch.valsatra.allenium.client.gui.brushed.button;

import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;

public class BevelCircleButton extends JButton
{
	private static final long serialVersionUID = 4306261136224456971L;
	private Shape[] shapes;
	
	public BevelCircleButton()
	{
		super();
		this.setOpaque(false);
		super.setUI(BevelCircleButtonUI.createUI(this));
	}
	
	public Shape[] getShapes()
	{
		return this.shapes;
	}
	
	public void setShapes(Shape[] aShapes)
	{
		Shape[] oldShapes = this.shapes;
		this.shapes = aShapes;
		this.firePropertyChange("shapes", oldShapes, this.shapes);
		this.repaint();
	}
	
	@Override
	public void setUI(ButtonUI ui)
	{
		// Any other UI, such as the look-and-feel default that the JButton constructor installs,
		// is dropped without notice.
		if (ui instanceof BevelCircleButtonUI)
			super.setUI(ui);
	}

}
