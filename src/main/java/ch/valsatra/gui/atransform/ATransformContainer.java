package ch.valsatra.gui.atransform;

import com.sun.java.swing.SwingUtilities3;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.RepaintManager;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** This class is a container to contain a <code>JPanel</code> or similar class which is able to be
 * AffineTransformed. It creates and handles the UI and the required event mechanisms. */
public final class ATransformContainer extends JComponent implements ATransformInterface, Scrollable, Accessible
{
	/** The serialVersionUID of this class. */
	private static final long				serialVersionUID			= -3289198881413663547L;

	/**
	 * transformedComponent is the only child this container ever holds. addImpl, remove and
	 * removeAll all throw.
	 */
	private JComponent						transformedComponent;
	private ATransfromUI					transformUI;
	private boolean							reentrentPainting;

	/**
	 * Creates a new instance of ATransformContainer.
	 * @param aComponent The component to transform.
	 */
	public ATransformContainer(JComponent aComponent)
	{
		// All containers share one ATransformLayout instance.
		super.setLayout(transformLayoutManager);
		transformedComponent = aComponent;
		// super.addImpl is used because this class's addImpl always throws. This is the only path
		// by which a child is added.
		super.addImpl(aComponent, null, getComponentCount());
		// The null check guards only the repaint delegation. The delegate is set on the child, so
		// the child's repaints and invalidations are redirected to this container.
		if (delegatePossible && aComponent != null)
		{
			SwingUtilities3.setDelegateRepaintManager(aComponent, transfromRepaintManager);
		}
		transformUI = new ATransfromUI();
		// super.setUI installs transformUI as the UI delegate. The field keeps it for the
		// accessors and for readObject.
		super.setUI(transformUI);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		// Registers with the controller, which keeps a weak reference and turns the global mouse
		// listener on while any container is reachable.
		transformEventController.updateAWTEventListener(this);
		revalidate();
		repaint();
	}

	/* @see ch.valsatra.gui.atransform.ATransformInterface#getTransformedComponent() */
	public JComponent getTransformedComponent()
	{
		return transformedComponent;
	}

	/* @see ch.valsatra.gui.atransform.ATransformInterface#getAffineTransformUI() */
	public ATransfromUI getAffineTransformUI()
	{
		return transformUI;
	}

	/** @see ATransfromUI#setScale(double). 
* @param aScale The scale.*/
	public void setScale(double aScale)
	{
		transformUI.setScale(aScale);
	}

	/** @see ATransfromUI#setRotations(double). 
* @param aRotation The rotation.*/
	public void setRotation(double aRotation)
	{
		transformUI.setRotations(aRotation);
	}

	/** @see ATransfromUI#setShearX(double). 
* @param aShear The shear factor.*/
	public void setShearX(double aShear)
	{
		transformUI.setShearX(aShear);
	}

	/** @see ATransfromUI#setShearY(double). 
* @param aShear The shear factor.*/
	public void setShearY(double aShear)
	{
		transformUI.setShearY(aShear);
	}

	/** @see ATransfromUI#getScale(). 
* @return The current scale.*/
	public double getScale()
	{
		return transformUI.getScale();
	}

	/** @see ATransfromUI#getRotation(). 
* @return The current rotation.*/
	public double getRotation()
	{
		return transformUI.getRotation();
	}

	/** @see ATransfromUI#getShearX(). 
* @return The current shear factor.*/
	public double getShearX()
	{
		return transformUI.getShearX();
	}

	/** @see ATransfromUI#getShearY(). 
* @return The current shear factor.*/
	public double getShearY()
	{
		return transformUI.getShearY();
	}

	/** The container adds only the <code>transformedComponent</code> to itself. So the
	 * <code>addImpl</code> method is modified to throw an exception when trying to add something else.
	 * @param aComponent The component to add.
	 * @param aConstraints The constraint.
	 * @param aIndex The index to add the component.
	 */
	@Override
	protected void addImpl(Component aComponent, Object aConstraints, int aIndex)
	{
		throw new UnsupportedOperationException();
	}

	/** The container adds only the <code>transformedComponent</code> to itself. So the
	 * <code>remove</code> method is modified to throw an exception when trying to remove something else.
	 * @param aComponent The component to remove.
	 */
	@Override
	public void remove(Component aComponent)
	{
		throw new UnsupportedOperationException();
	}

	/** The container adds only the <code>transformedComponent</code> to itself. So it is not allowed to
	 * remove all components. */
	@Override
	public void removeAll()
	{
		throw new UnsupportedOperationException();
	}

	/** Overwritten to delegate the call to <code>paintComponent</code> but guards it
	 * against re-entrant calls.
	 * @param aGraphics The graphics to paint on. 
	 */
	@Override
	public void paint(Graphics aGraphics)
	{
		// Only the outer call paints, through JComponent.paintComponent, which hands painting to
		// transformUI. A nested paint while the flag is set uses the normal JComponent.paint. This
		// class's own paintComponent is empty, so children are not painted by any other path of
		// this class.
		if (!reentrentPainting)
		{
			reentrentPainting = true;
			super.paintComponent(aGraphics);
			reentrentPainting = false;
		}
		else
		{
			super.paint(aGraphics);
		}
	}

	/** This method does intentionally nothing.
	 * @param aGraphics The graphics to paint on. 
	 */
	@Override
	protected void paintComponent(Graphics aGraphics)
	{
	}

	//
	// Methods implementing 'Scrollable' interface
	//

	/** @return The preferred size of the viewport.*/
	public Dimension getPreferredScrollableViewportSize()
	{
		// Each Scrollable method forwards to the child when the child is Scrollable. Otherwise it
		// uses a fallback.
		if (transformedComponent instanceof Scrollable)
		{
			return ((Scrollable) transformedComponent).getPreferredScrollableViewportSize();
		}
		else
		{
			return this.getPreferredSize();
		}
	}

	/** @param aVisibleRect The <code>Rectangle</code> to use to calculate the distance.
	 * @param aOrientation The orientation.
	 * @param aDirection The direction.
	 * @return The distance to the next block.*/
	public int getScrollableBlockIncrement(Rectangle aVisibleRect, int aOrientation, int aDirection)
	{
		if (transformedComponent instanceof Scrollable)
		{
			return ((Scrollable) transformedComponent).getScrollableBlockIncrement(aVisibleRect, aOrientation, aDirection);
		}
		else
		{
			// The fallback block increment is one full visible extent. For example, a visible
			// rectangle 300 high scrolls 300 pixels vertically.
			return (aOrientation == SwingConstants.VERTICAL) ? aVisibleRect.height : aVisibleRect.width;
		}
	}

	/** @return <code>true</code> if the viewport is tracking the height. */
	public boolean getScrollableTracksViewportHeight()
	{
		if (transformedComponent instanceof Scrollable)
		{
			return ((Scrollable) transformedComponent).getScrollableTracksViewportHeight();
		}
		else if (this.getParent() instanceof JViewport)
		{
			// Without a Scrollable child, the height is tracked only when the viewport is taller
			// than the preferred height. For example, viewport 500 and preferred 400 gives true.
			// Outside a viewport the result is false.
			return (((JViewport) this.getParent()).getHeight() > getPreferredSize().height);
		}
		else
		{
			return false;
		}
	}

	/** @return <code>true</code> if the viewport is tracking the width.*/
	public boolean getScrollableTracksViewportWidth()
	{
		if (transformedComponent instanceof Scrollable)
		{
			return ((Scrollable) transformedComponent).getScrollableTracksViewportWidth();
		}
		else if (this.getParent() instanceof JViewport)
		{
			// The same rule applies to width. For example, viewport 300 and preferred 400 gives
			// false.
			return (((JViewport) this.getParent()).getWidth() > getPreferredSize().width);
		}
		else
		{
			return false;
		}
	}

	/** @param aVisibleRect The <code>Rectangle</code> to use to calculate the distance.
	 * @param aOrientation The orientation.
	 * @param aDirection The direction.
	 * @return The distance to the next unit.*/
	public int getScrollableUnitIncrement(Rectangle aVisibleRect, int aOrientation, int aDirection)
	{
		if (transformedComponent instanceof Scrollable)
		{
			return ((Scrollable) transformedComponent).getScrollableUnitIncrement(aVisibleRect, aOrientation, aDirection);
		}
		else
		{
			// The fallback unit increment is one pixel.
			return 1;
		}
	}

	/** A custom read method to init the <code>transformUI</code> and to update the
	 * <code>AWTEventListener</code>.
	 * @param aStream The stream to read the data from.
	 * @throws IOException Thrown on i/o error.
	 * @throws ClassNotFoundException Thrown if class could not be found.
	 */
	private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException
	{
		// The UI is reinstalled when present after default deserialization. Registration is
		// repeated because the static controller list is not restored from the stream.
		aStream.defaultReadObject();
		if (getAffineTransformUI() != null)
		{
			setUI(getAffineTransformUI());
		}
		transformEventController.updateAWTEventListener(this);
	}

	/** Returns the accessible context of this component, created lazily
	 *  as an <code>AccessibleJComponent</code> with the role panel.
	 * @return The accessible context for this class.
	 */
	public AccessibleContext getAccessibleContext()
	{
		if (accessibleContext == null)
		{
			accessibleContext = new AccessibleJComponent()
			{
				/** The serialVersionUID of this class. */
				private static final long	serialVersionUID	= -4124805842646933712L;

				/* @see javax.accessibility.Accessible#getAccessibleRole() */
				@Override
				public AccessibleRole getAccessibleRole()
				{
					return AccessibleRole.PANEL;
				}
			};
		}
		else
		{
			/* The accessibleContext is already set. */
		}
		return accessibleContext;
	}

	/** A single instance of the <code>ATransformLayout</code> shared by all containers. */
	private static final ATransformLayout			transformLayoutManager		= new ATransformLayout();

	/** The global <code>ATransformEventController</code> to handle all AffineTransformed containers. */
	private final static ATransformEventController	transformEventController	= new ATransformEventController();

	/** The <code>ATransformRepaintManager</code> to delegate repaint for Swing components that are affine transformed. */
	private final static RepaintManager				transfromRepaintManager		= new ATransformRepaintManager();

	/**
	 * Whether <code>SwingUtilities3.setDelegateRepaintManager</code> is available. Checked by
	 * reflection.
	 */
	private final static boolean delegatePossible;

	static
	{
		boolean value;

		try
		{
			SwingUtilities3.class.getMethod("setDelegateRepaintManager", JComponent.class, RepaintManager.class);
			value = true;
		}
		catch (Throwable t)
		{
			value = false;
		}
		delegatePossible = value;
	}
}
