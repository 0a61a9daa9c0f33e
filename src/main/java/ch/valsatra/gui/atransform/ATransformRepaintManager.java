package ch.valsatra.gui.atransform;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A class to delegate repaint calls of an AffineTransformed component
 * to its parent container.
 */
public class ATransformRepaintManager extends RepaintManager
{
	/* @see javax.swing.RepaintManager#addDirtyRegion(javax.swing.JComponent, int, int, int, int) */
	@Override
	public void addDirtyRegion(JComponent aComponent, int aX, int aY, int aWidth, int aHeight)
	{
		// Regions of components that are not showing are dropped. getLocationOnScreen below throws
		// for a component that is not on screen.
		if (aComponent.isShowing())
		{
			ATransformContainer container = findAffineTransformContainer(aComponent);
			if (container == null)
			{
				super.addDirtyRegion(aComponent, aX, aY, aWidth, aHeight);
				return;
			}
			ATransfromUI transformUI = container.getAffineTransformUI();
			/* First: The component could have own translations, so add to new container coordinate system. */
			Point point = aComponent.getLocationOnScreen();
			SwingUtilities.convertPointFromScreen(point, container);
			/* Now second: Add the affine transformation. This can create rect of different size. */
			Rectangle r = transformUI.transform(new Rectangle(aX + point.x, aY + point.y, aWidth, aHeight), container);
			currentManager(container).addDirtyRegion(container, r.x, r.y, r.width, r.height);
		}
		else
		{
			/* The component is not visible. */
		}
	}

	/* @see javax.swing.RepaintManager#addInvalidComponent(javax.swing.JComponent) */
	@Override
	public void addInvalidComponent(JComponent aComponent)
	{
		ATransformContainer container = findAffineTransformContainer(aComponent);
		if (container == null)
		{
			super.addInvalidComponent(aComponent);
			return;
		}
		// Invalidation is forwarded to the container, so layout is validated from the container.
		currentManager(container).addInvalidComponent(container);
	}

	/** Finds an AffineTransformationContainer to use for the component.
	 * @param aComponent The component.
	 * @return The <code>AffineTransformationContainer</code>.
	 */
	private ATransformContainer findAffineTransformContainer(JComponent aComponent)
	{
		// null is returned when there is no ATransformContainer ancestor, so both overridden
		// methods then use the default handling.
		ATransformContainer container = (ATransformContainer) SwingUtilities.getAncestorOfClass(ATransformContainer.class, aComponent);
		if (container != null)
		{
			// This check is true for any non-null UI. A container with a null UI makes the search
			// continue upward.
			if (container.getAffineTransformUI() instanceof ATransfromUI)
			{
				return container;
			}
			else
			{
				return findAffineTransformContainer(container);
			}
		}
		else
		{
			return null;
		}
	}
}
