package ch.valsatra.gui.atransform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;

/** The layout of an <code>ATransformContainer</code>. Its child gets its preferred size at the
 * origin; the container asks for the size of the child under the preferred transform of the UI. */
public class ATransformLayout implements LayoutManager
{
	/** Nothing to do, the container holds only its transformed component.
	 * @param aName The name.
	 * @param aComponent The component. */
	public void addLayoutComponent(String aName, Component aComponent)
	{
	}

	/** Nothing to do, the container holds only its transformed component.
	 * @param aComponent The component. */
	public void removeLayoutComponent(Component aComponent)
	{
	}

	/** @param aParent The container.
	 * @return The bounds size of the child's preferred size under the preferred transform. */
	public Dimension preferredLayoutSize(Container aParent)
	{
		JComponent view = ((ATransformContainer) aParent).getTransformedComponent();
		return transformedSize((ATransformContainer) aParent, view == null ? new Dimension() : view.getPreferredSize());
	}

	/** @param aParent The container.
	 * @return The bounds size of the child's minimum size under the preferred transform. */
	public Dimension minimumLayoutSize(Container aParent)
	{
		JComponent view = ((ATransformContainer) aParent).getTransformedComponent();
		return transformedSize((ATransformContainer) aParent, view == null ? new Dimension() : view.getMinimumSize());
	}

	/** Sizes the child to its preferred size, at the origin where the UI transforms it from.
	 * @param aParent The container. */
	public void layoutContainer(Container aParent)
	{
		JComponent view = ((ATransformContainer) aParent).getTransformedComponent();
		if (view != null)
		{
			view.setBounds(new Rectangle(view.getPreferredSize()));
		}
	}

	/** The size of the bounds of a child of size <code>aSize</code> under the preferred transform. */
	private Dimension transformedSize(ATransformContainer aContainer, Dimension aSize)
	{
		Rectangle bounds = aContainer.getAffineTransformUI().getPreferredTransform(aSize, aContainer)
				.createTransformedShape(new Rectangle(aSize)).getBounds();
		return bounds.getSize();
	}
}
