/*
 * Places every child of a container on the same rectangle, the container's size less its insets,
 * so the children overlap. The preferred size is the largest child preference plus the insets. The
 * minimum size is the insets alone.
 */
package ch.valsatra.allenium.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * AlleniumResizeLayout<br>
 * Stretches the children over the whole area inside the container's insets.
 */
public class AlleniumResizeLayout implements LayoutManager
{
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	/** preferredLayoutSize<br> the largest preferred size of the children plus the insets */
	public Dimension preferredLayoutSize(Container parent)
	{
		Insets insets = parent.getInsets();
		Dimension size = new Dimension(0, 0);
		// Width and height are maxed separately, so children of 100x20 and 40x60 ask for 100x60
		// before insets.
		for (Component component : parent.getComponents())
		{
			Dimension preferred = component.getPreferredSize();
			size.width = Math.max(size.width, preferred.width);
			size.height = Math.max(size.height, preferred.height);
		}
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;
		return size;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		Insets insets = parent.getInsets();
		return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
	}

	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		// Every child gets these same bounds, so on a 200x100 container with 5-pixel insets each
		// child sits at (5,5) sized 190x90.
		int width = parent.getWidth() - insets.left - insets.right;
		int height = parent.getHeight() - insets.top - insets.bottom;
		for (Component component : parent.getComponents())
			component.setBounds(insets.left, insets.top, width, height);
	}
}
