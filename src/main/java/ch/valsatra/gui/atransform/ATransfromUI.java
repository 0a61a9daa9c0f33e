/*
 * Draws a Swing component through an adjustable affine transform (rotation, shear, fit-to-size
 * scale) and routes mouse input back through the inverse transform. paint renders the clip region
 * into an opaque off-screen image whose graphics carry getTransform, and then copies that image to
 * the screen. eventDispatched takes mouse events and, through redispatch, maps their points into
 * the untransformed view, finds the deepest listening child, and dispatches rebuilt events to it.
 * Enter, exit and press targets are kept in fields between events, so events must arrive in their
 * normal order. The transform fields are shared by painting and hit-testing.
 */
package ch.valsatra.gui.atransform;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

public class ATransfromUI extends ComponentUI {
	
	private RenderingHints renderingHints;
	private final Set<JComponent> originalDoubleBuffered;
	/**
	 * Component that last got a synthesized MOUSE_ENTERED; on a change of target it gets the
	 * matching MOUSE_EXITED.
	 */
	private Component lastEnteredTarget;
	/**
	 * Component that got the last press; releases and drags go to it so a drag that leaves it
	 * still reaches it.
	 */
	private Component lastPressedTarget;
	/**
	 * Set while redispatch runs, so mouse events raised by its own synchronous dispatchEvent calls
	 * are dropped instead of redispatched again.
	 */
	private boolean reentrentDispatching;

	private double scale;
	private double rotation;
	private double shearX;
	private double shearY;
	private boolean preserveAspectRatio;
	/**
	 * Each setter raises this flag, and getTransform rebuilds the shared transform while it is
	 * set.
	 */
	private boolean transformChanged;

	/**
	 * One instance, reset and rebuilt in place by getTransform; callers receive this same object
	 * rather than a copy.
	 */
	private final AffineTransform transform;
	public ATransfromUI() {
		renderingHints = new RenderingHints(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		originalDoubleBuffered = new HashSet<JComponent>();
		reentrentDispatching = false;
		scale = 1.0;
		rotation = 0.0;
		shearX = 0.0;
		shearY = 0.0;
		preserveAspectRatio = true;
		transformChanged = true;
		transform = new AffineTransform();
	}

	public void setScale(double aScale) {
		scale = aScale;
		transformChanged = true;
	}

	public void setRotations(double aRotation) {
		rotation = aRotation;
		transformChanged = true;
	}

	public void setShearX(double aShear) {
		shearX = aShear;
		transformChanged = true;
	}

	public void setShearY(double aShear) {
		shearY = aShear;
		transformChanged = true;
	}

	public double getScale() {
		return scale;
	}

	public double getRotation() {
		return rotation;
	}

	public double getShearX() {
		return shearX;
	}

	public double getShearY() {
		return shearY;
	}

	/**
	 * Returns the integer bounding box of the rectangle after the transform; for a rotated
	 * rectangle this box is larger than the rectangle itself.
	 */
	public final Rectangle transform(Rectangle aRectangle,
			ATransformContainer aContainer) {
		AffineTransform at = getTransform(aContainer);
		if (at == null) {
			return aRectangle;
		}
		Area area = new Area(aRectangle);
		area.transform(at);
		return area.getBounds();
	}

	/**
	 * Maps a point from container coordinates back into untransformed coordinates by changing
	 * aPoint in place; if the transform has no inverse, the exception is printed and the point is
	 * returned.
	 */
	public Point transformPoint(ATransformInterface aContainer, Point aPoint) {
		AffineTransform transform = this.getTransform(aContainer);
		if (transform != null) {
			try {
				transform.inverseTransform(aPoint, aPoint);
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
			}
		}

		return aPoint;
	}

	/**
	 * A null map is ignored, so the hints already set stay in use.
	 */
	public void setRenderingHints(Map<RenderingHints.Key, Object> aHints) {
		if (aHints != null) {
			renderingHints = new RenderingHints(aHints);
		}
	}

	/**
	 * Fits the rotated and sheared view inside the container: it sheets the view's bounds through
	 * transformNoScale about the container centre and then scales about that centre so the bounds
	 * fill the container. The scale field plays no part here. Example: container 200x200, view
	 * 100x100, rotation pi/4, no shear gives bounds of about 141.4x141.4, so both factors are
	 * about 1.414.
	 */
	public final AffineTransform getTransform(ATransformInterface aContainer) {
		JComponent view = aContainer.getTransformedComponent();
		if (transformChanged) {
			transform.setToIdentity();
			if (view != null) {
				int width = ((JComponent)aContainer).getWidth();
				int height = ((JComponent)aContainer).getHeight();
				// Even when aContainer is null, x and y stay 0 and the scale factors stay 0.
				double x = aContainer == null ? 0 : width / 2.0;
				double y = aContainer == null ? 0 : height / 2.0;

				AffineTransform nonScaledTransform = this.transformNoScale(x,
						y);
				Area area = new Area(new Rectangle2D.Double(0, 0,
						view.getWidth(), view.getHeight()));
				area.transform(nonScaledTransform);

				Rectangle2D bounds = area.getBounds2D();
				double scaleX = aContainer == null ? 0 : width
						/ bounds.getWidth();
				double scaleY = aContainer == null ? 0 : height
						/ bounds.getHeight();
				// Taking the smaller factor keeps the whole view visible: a 200x100 container with
				// a 100x100 unrotated view gives 2 and 1, and both become 1.
				if (preserveAspectRatio) {
					scaleX = scaleY = Math.min(scaleX, scaleY);
				}
				// Scaling between the two translations keeps the centre fixed; the scale is then
				// applied after the unscaled rotation and shear.
				transform.translate(x, y);
				transform.scale(scaleX, scaleY);
				transform.translate(-x, -y);
				transform.concatenate(nonScaledTransform);
			}
		}
		return transform;
	}

	/**
	 * Renders only the clip region. An opaque image of the clip's size is filled with the
	 * background colour, and its graphics are shifted by the clip origin, so drawing at
	 * (clipBounds.x, clipBounds.y) lands at (0,0) in the image. The image is then copied back at
	 * that same origin.
	 */
	public void paint(Graphics aGraphics, JComponent aComponent) {
		Graphics2D g2 = (Graphics2D) aGraphics;
		ATransformContainer container = (ATransformContainer) aComponent;
		Shape clip = g2.getClip();
		Rectangle clipBounds = g2.getClipBounds();
		BufferedImage buffer = container
				.getGraphicsConfiguration().createCompatibleImage(
				clipBounds.width, clipBounds.height, Transparency.OPAQUE);
		Graphics2D g3 = buffer.createGraphics();
		try {
			g3.setColor(this.getBackgroundColor(container));
			g3.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
			g3.translate(-clipBounds.x, -clipBounds.y);
			// The clip is set after the translation, so it is read in component coordinates, as g2
			// reported it.
			g3.setClip(clip);
			// The transform is applied after the clip, so the clip is not rotated or scaled.
			this.initializeGraphics(g3, container);
			this.paintContainer(g3, container);
		} finally {
			g3.dispose();
		}
		g2.drawImage(buffer, clipBounds.x, clipBounds.y, null);
	}

	/**
	 * Only mouse events are handled; any other AWT event is ignored.
	 */
	void eventDispatched(AWTEvent aEvent, ATransformInterface aContainer) {
		if (aEvent instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) aEvent;
			if (this.reentrentDispatching) {
				return;
			}
			this.reentrentDispatching = true;
			try {
				this.redispatch(mouseEvent, aContainer);
			} finally {
				this.reentrentDispatching = false;
			}
		}
	}

	/**
	 * Rotates and shears about the centre of aSize, then scales by the scale field about the same
	 * centre; a null size uses (0,0) as the centre.
	 */
	AffineTransform getPreferredTransform(Dimension aSize,
			ATransformContainer aContainer) {
		double x = aSize == null ? 0 : aSize.getWidth() / 2.0;
		double y = aSize == null ? 0 : aSize.getHeight() / 2.0;
		AffineTransform transform = this.transformNoScale(x, y);
		double scaleX = scale;
		double scaleY = scale;
		transform.translate(x, y);
		transform.scale(scaleX, scaleY);
		transform.translate(-x, -y);
		return transform;
	}

	/**
	 * Walks up from the view, or from the container when there is no view, to the first opaque
	 * ancestor and uses its background. If none is opaque, SystemColor.desktop is used.
	 */
	private Color getBackgroundColor(ATransformContainer aContainer) {
		Container colorProvider = aContainer.getTransformedComponent() == null ? (Container) aContainer
				: aContainer.getTransformedComponent();
		while ((colorProvider != null) && (!colorProvider.isOpaque())) {
			colorProvider = colorProvider.getParent();
		}
		return colorProvider == null ? SystemColor.desktop : colorProvider
				.getBackground();
	}

	/**
	 * Turns off double buffering on the component and all its descendants, recording in
	 * originalDoubleBuffered the ones that had it on, so that they paint straight into the
	 * off-screen graphics.
	 */
	private void setToNoDoubleBuffering(Component aComponent) {
		if ((aComponent instanceof JComponent)) {
			JComponent jComp = (JComponent) aComponent;
			if (jComp.isDoubleBuffered()) {
				this.originalDoubleBuffered.add(jComp);
				jComp.setDoubleBuffered(false);
			}
		}
		if ((aComponent instanceof Container)) {
			Container container = (Container) aComponent;
			for (int index = 0; index < container.getComponentCount(); index++) {
				setToNoDoubleBuffering(container.getComponent(index));
			}

			return;
		}

	}

	/**
	 * When the view sits at a negative x or y, the view alone is painted, shifted by its offset,
	 * with double buffering turned off. In every other case the container paints itself normally.
	 */
	private final void paintContainer(Graphics2D aGraphics,
			ATransformContainer aContainer) {
		JComponent component = aContainer.getTransformedComponent();
		if ((component != null)
				&& ((component.getX() < 0) || (component.getY() < 0))) {
			try {
				this.setToNoDoubleBuffering(component);
				aGraphics.translate(component.getX(), component.getY());
				component.paint(aGraphics);
			} finally {
				// Runs in finally so the recorded components regain double buffering even if
				// painting throws; clearing the set readies it for the next paint.
				for (JComponent jComp : this.originalDoubleBuffered) {
					jComp.setDoubleBuffered(true);
				}
				this.originalDoubleBuffered.clear();
			}
		} else {
			aContainer.paint(aGraphics);
		}
	}

	private void initializeGraphics(Graphics2D aGraphics,
			ATransformContainer aContainer) {
		AffineTransform transform = this.getTransform(aContainer);
		if (transform != null) {
			aGraphics.transform(transform);
		}
		if (renderingHints != null) {
			aGraphics.setRenderingHints(this.renderingHints);
		}
	}

	/**
	 * Builds T(c)·R·Sh·T(-c): a point is moved so the centre is the origin, sheared, rotated, and
	 * moved back, so rotation and shear pivot on (aCenterX, aCenterY).
	 */
	private AffineTransform transformNoScale(double aCenterX, double aCenterY) {
		AffineTransform at = new AffineTransform();
		at.translate(aCenterX, aCenterY);
		at.rotate(rotation);
		at.shear(shearX, shearY);
		at.translate(-aCenterX, -aCenterY);
		return at;
	}

	/**
	 * Takes the event's point through screen coordinates into the container's space, then inverts
	 * the transform so it matches the layout of the untransformed view.
	 */
	private Point calculateTargetPoint(ATransformInterface aContainer,
			MouseEvent aEvent) {
		Point point = aEvent.getPoint();
		SwingUtilities.convertPointToScreen(point, aEvent.getComponent());
		SwingUtilities.convertPointFromScreen(point, (JComponent) aContainer);
		return this.transformPoint(aContainer, point);
	}

	/**
	 * Copies every field of the wheel event but gives it a new source and point.
	 */
	private MouseWheelEvent createMouseWheelEvent(MouseWheelEvent aEvent,
			Point aPoint, Component aComponent) {
		return new MouseWheelEvent(aComponent, aEvent.getID(),
				aEvent.getWhen(), aEvent.getModifiers(), aPoint.x, aPoint.y,
				aEvent.getClickCount(), aEvent.isPopupTrigger(),
				aEvent.getScrollType(), aEvent.getScrollAmount(),
				aEvent.getWheelRotation());
	}

	/**
	 * A null event, which transformMouseEvent returns when there is no target, is skipped.
	 */
	private void dispatchMouseEvent(MouseEvent mouseEvent) {
		if (mouseEvent != null) {
			Component target = mouseEvent.getComponent();
			target.dispatchEvent(mouseEvent);
		}
	}

	private Component findWheelListenerComponent(Component aComponent) {
		if (aComponent == null) {
			return null;
		}
		if (aComponent.getMouseWheelListeners().length == 0) {
			return findWheelListenerComponent(aComponent.getParent());
		}
		return aComponent;
	}

	/**
	 * A change of target sends MOUSE_EXITED to the old one and MOUSE_ENTERED to the new one; a
	 * null on either side yields a null event, which dispatchMouseEvent skips.
	 */
	private void generateEnterExitEvents(ATransformInterface aContainer,
			MouseEvent aEvent, Component aComponent, Point aPoint) {
		if (this.lastEnteredTarget != aComponent) {
			this.dispatchMouseEvent(this.transformMouseEvent(aContainer,
					aEvent, this.lastEnteredTarget, aPoint,
					MouseEvent.MOUSE_EXITED));
			this.lastEnteredTarget = aComponent;
			this.dispatchMouseEvent(this.transformMouseEvent(aContainer,
					aEvent, this.lastEnteredTarget, aPoint,
					MouseEvent.MOUSE_ENTERED));
		}
	}

	/**
	 * Climbs to the nearest ancestor holding a listener for the event's kind; event ids not listed
	 * get null.
	 */
	private Component getListeningComponent(MouseEvent aEvent,
			Component aComponent) {
		switch (aEvent.getID()) {
		case MouseEvent.MOUSE_CLICKED:
		case MouseEvent.MOUSE_PRESSED:
		case MouseEvent.MOUSE_RELEASED:
		case MouseEvent.MOUSE_ENTERED:
		case MouseEvent.MOUSE_EXITED:
			return getMouseListeningComponent(aComponent);
		case MouseEvent.MOUSE_MOVED:
		case MouseEvent.MOUSE_DRAGGED:
			return getMouseMotionListeningComponent(aComponent);
		case MouseWheelEvent.MOUSE_WHEEL:
			return getMouseWheelListeningComponent(aComponent);
		}
		return null;
	}

	private Component getMouseListeningComponent(Component aComponent) {
		if (aComponent.getMouseListeners().length > 0) {
			return aComponent;
		}
		Container parent = aComponent.getParent();
		if (parent != null) {
			return getMouseListeningComponent(parent);
		}
		return null;
	}

	/**
	 * Motion events also stop at components with plain mouse listeners.
	 */
	private Component getMouseMotionListeningComponent(Component aComponent) {
		if ((aComponent.getMouseMotionListeners().length > 0)
				|| (aComponent.getMouseListeners().length > 0)) {
			return aComponent;
		}
		Container parent = aComponent.getParent();
		if (parent != null) {
			return getMouseMotionListeningComponent(parent);
		}
		return null;
	}

	private Component getMouseWheelListeningComponent(Component aComponent) {
		if (aComponent.getMouseWheelListeners().length > 0) {
			return aComponent;
		}
		Container parent = aComponent.getParent();
		if (parent != null) {
			return getMouseWheelListeningComponent(parent);
		}
		return null;
	}

	/**
	 * Converts the container point into the view's coordinates and returns the deepest child of
	 * the view under it.
	 */
	private Component getTarget(ATransformInterface aContainer, Point aPoint) {
		Component component = aContainer.getTransformedComponent();
		if (component == null) {
			return null;
		}
		Point viewPoint = SwingUtilities.convertPoint(
				(JComponent) aContainer, aPoint, component);
		return SwingUtilities.getDeepestComponentAt(component,
				viewPoint.x, viewPoint.y);
	}

	/**
	 * Consumes the original event and sends a rebuilt copy to the component under the
	 * inverse-transformed point. Releases and drags use lastPressedTarget instead of the component
	 * under the pointer. Enter and exit only produce synthesized enter/exit pairs, and wheel
	 * events take their own path, so newEvent stays null for those three cases.
	 */
	private void redispatch(MouseEvent originalEvent,
			ATransformInterface aContainer) {
		if (aContainer.getTransformedComponent() == null)
			return;
		originalEvent.consume();
		MouseEvent newEvent = null;
		Point realPoint = this.calculateTargetPoint(aContainer, originalEvent);
		Component realTarget = getTarget(aContainer, realPoint);
		if (realTarget != null) {
			realTarget = this.getListeningComponent(originalEvent, realTarget);
		}

		switch (originalEvent.getID()) {
		case MouseEvent.MOUSE_CLICKED:
			newEvent = this.transformMouseEvent(aContainer, originalEvent,
					realTarget, realPoint);
			break;
		case MouseEvent.MOUSE_PRESSED:
			newEvent = transformMouseEvent(aContainer, originalEvent,
					realTarget, realPoint);
			if (newEvent != null) {
				this.lastPressedTarget = newEvent.getComponent();
			}
			break;
		case MouseEvent.MOUSE_RELEASED:
			newEvent = this.transformMouseEvent(aContainer, originalEvent,
					this.lastPressedTarget, realPoint);
			// Cleared after a release, so a drag with no press before it finds no target and sends
			// nothing.
			this.lastPressedTarget = null;
			break;
		case MouseEvent.MOUSE_MOVED:
			newEvent = this.transformMouseEvent(aContainer, originalEvent,
					realTarget, realPoint);
			this.generateEnterExitEvents(aContainer, originalEvent, realTarget,
					realPoint);
			break;
		case MouseEvent.MOUSE_ENTERED:
			this.generateEnterExitEvents(aContainer, originalEvent, realTarget,
					realPoint);
			break;
		case MouseEvent.MOUSE_EXITED:
			this.generateEnterExitEvents(aContainer, originalEvent, realTarget,
					realPoint);
			break;
		case MouseEvent.MOUSE_DRAGGED:
			newEvent = this.transformMouseEvent(aContainer, originalEvent,
					this.lastPressedTarget, realPoint);
			this.generateEnterExitEvents(aContainer, originalEvent, realTarget,
					realPoint);
			break;
		case MouseWheelEvent.MOUSE_WHEEL:
			this.redispatchMouseWheelEvent((MouseWheelEvent) originalEvent,
					realTarget, aContainer);
		}

		dispatchMouseEvent(newEvent);
	}

	/**
	 * The wheel path does not use the inverse-transformed point; it converts the event's raw point
	 * into the target.
	 */
	private void redispatchMouseWheelEvent(MouseWheelEvent aEvent,
			Component aComponent, ATransformInterface aContainer) {
		MouseWheelEvent newEvent = this.transformMouseWheelEvent(aEvent,
				aComponent, aContainer);
		this.processMouseWheelEvent(newEvent, aContainer);
	}

	private MouseEvent transformMouseEvent(ATransformInterface aContainer,
			MouseEvent aEvent, Component aComponent, Point aPoint) {
		return this
				.transformMouseEvent(aContainer, aEvent, aComponent, aPoint, aEvent.getID());
	}

	/**
	 * Turns the container-space point into the target's coordinates through screen coordinates.
	 * aId lets synthesized enter/exit events reuse the other fields of the source event.
	 */
	private MouseEvent transformMouseEvent(ATransformInterface aContainer,
			MouseEvent aEvent, Component aComponent, Point aPoint, int aId) {
		if (aComponent == null) {
			return null;
		}
		Point newPoint = new Point(aPoint);
		SwingUtilities.convertPointToScreen(newPoint, (JComponent) aContainer);
		SwingUtilities.convertPointFromScreen(newPoint, aComponent);
		return new MouseEvent(aComponent, aId, aEvent.getWhen(),
				aEvent.getModifiers(), newPoint.x, newPoint.y,
				aEvent.getClickCount(), aEvent.isPopupTrigger(),
				aEvent.getButton());
	}

	/**
	 * With no listening target, the container itself becomes the source of the new event.
	 */
	private MouseWheelEvent transformMouseWheelEvent(MouseWheelEvent aEvent,
			Component aComponent, ATransformInterface aContainer) {
		if (aComponent == null) {
			aComponent = (Component) aContainer;
		}
		Point point = SwingUtilities.convertPoint(aEvent.getComponent(),
				aEvent.getPoint(), aComponent);
		MouseWheelEvent newEvent = this.createMouseWheelEvent(aEvent, point,
				aComponent);
		return newEvent;
	}

	/**
	 * Sends the wheel event to the nearest ancestor with wheel listeners, or else to the
	 * container's parent, with its point converted into that component's space.
	 */
	private void processMouseWheelEvent(MouseWheelEvent aEvent,
			ATransformInterface aContainer) {
		if (!aEvent.isConsumed()) {
			aEvent.consume();
			Component target = aEvent.getComponent();
			Component newTarget = this.findWheelListenerComponent(target);
			if (newTarget == null) {
				newTarget = ((Component) aContainer).getParent();
			}
			Point point = SwingUtilities.convertPoint(aEvent.getComponent(),
					aEvent.getPoint(), newTarget);
			newTarget.dispatchEvent(this.createMouseWheelEvent(aEvent,
					point, newTarget));
		}
	}
}
