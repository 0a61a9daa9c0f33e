package ch.valsatra.gui.atransform;

import com.sun.java.swing.SwingUtilities3;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * This class is the base class for an AffineTransform component. It contains the AffineTransformUI
 * and the required event mechanism.
 */
public abstract class ATransformComponent extends JComponent implements ATransformInterface, Accessible
{
	/** The serialVersionUID of this class. */
	private static final long	serialVersionUID			= 4238413374304172552L;

	private ATransfromUI		transformUI;
	private boolean				reentrentPainting;

	/**
	 * Creates a new instance of ATransformComponent. The ATransformComponent contains the
	 * AffineTransformUI plus the required handling of events.
	 */
	public ATransformComponent()
	{
		// The delegate repaint manager is installed only when the static check found
		// SwingUtilities3.setDelegateRepaintManager. Otherwise repaints go through the normal
		// manager.
		if (delegatePossible)
		{
			SwingUtilities3.setDelegateRepaintManager(this, transfromRepaintManager);
		}
		transformUI = new ATransfromUI();
		// super.setUI installs transformUI as the UI delegate. The field keeps it so the scale,
		// rotation and shear accessors can reach it.
		super.setUI(transformUI);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		// Registers with the controller shared by this class, which holds only a weak reference.
		// Its global mouse listener stays active while any registered component is still
		// reachable.
		transformEventController.updateAWTEventListener(this);
		revalidate();
		repaint();
	}

	/* @see ch.valsatra.gui.atransform.ATransformInterface#getAffineTransformUI() */
	public ATransfromUI getAffineTransformUI()
	{
		return transformUI;
	}

	/* @see ch.valsatra.gui.atransform.ATransformInterface#getTransformedComponent() */
	public JComponent getTransformedComponent()
	{
		return this;
	}

	/**
	 * @see ATransfromUI#setScale(double).
	 * @param aScale The scale.
	 */
	public void setScale(double aScale)
	{
		transformUI.setScale(aScale);
	}

	/**
	 * @see ATransfromUI#setRotations(double).
	 * @param aRotation The rotation.
	 */
	public void setRotation(double aRotation)
	{
		transformUI.setRotations(aRotation);
	}

	/**
	 * @see ATransfromUI#setShearX(double).
	 * @param aShear The shearing factor.
	 */
	public void setShearX(double aShear)
	{
		transformUI.setShearX(aShear);
	}

	/**
	 * @see ATransfromUI#setShearY(double).
	 * @param aShear The shearing factor.
	 */
	public void setShearY(double aShear)
	{
		transformUI.setShearY(aShear);
	}

	/**
	 * @see ATransfromUI#getScale().
	 * @return The scale.
	 */
	public double getScale()
	{
		return transformUI.getScale();
	}

	/**
	 * @see ATransfromUI#getRotation().
	 * @return The rotation.
	 */
	public double getRotation()
	{
		return transformUI.getRotation();
	}

	/**
	 * @see ATransfromUI#getShearX().
	 * @return The shearing factor.
	 */
	public double getShearX()
	{
		return transformUI.getShearX();
	}

	/**
	 * @see ATransfromUI#getShearY().
	 * @return The shearing factor.
	 */
	public double getShearY()
	{
		return transformUI.getShearY();
	}

	/** Overwritten and guarded against reentrant paint calls.
	 * @param aGraphics The <code>Graphics</code> to paint on. 
	 */
	@Override
	public void paint(Graphics aGraphics)
	{
		// Only the outer paint call goes to JComponent.paintComponent, which hands painting to the
		// UI delegate. A nested paint while the flag is set falls through to the normal
		// JComponent.paint.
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

	/** A custom read method to init the <code>transformUI</code> and to update the
	 * <code>AWTEventListener</code>.
	 * @param aStream The stream to read the data from.
	 * @throws IOException Thrown on i/o error.
	 * @throws ClassNotFoundException Thrown if class could not be found.
	 */
	private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException
	{
		// After default deserialization the UI is installed again when present. The component is
		// registered again because the controller's list is static and is not restored by the
		// stream.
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
	@Override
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

	/** The global <code>ATransformEventController</code> to handle all AffineTransformed containers. */
	private final static ATransformEventController	transformEventController	= new ATransformEventController();

	/** The <code>ATransformRepaintManager</code> to delegate repaint for Swing components that are affine transformed. */
	private final static RepaintManager				transfromRepaintManager		= new ATransformRepaintManager();

	/**
	 * Whether <code>SwingUtilities3.setDelegateRepaintManager</code> is available. Checked by
	 * reflection.
	 */
	private final static boolean delegatePossible;

	/**
	 * Any Throwable, including a missing class or method, leaves delegatePossible false instead of
	 * failing class initialization.
	 */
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
