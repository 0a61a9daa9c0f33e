package ch.valsatra.gui.atransform;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;

/** This class handles the events of AffineTransformed container. It implements an internal <code>AWTEventListener</code>
 * and so it can catch all events before they reach their target. This allows the transformation of event coordinates
 * on method <code>eventDispatched(java.awt.AWTEvent)</code>.
 * Every AffineTransform container in the parent chain of an event source gets the event.*/
class ATransformEventController implements AWTEventListener
{
	/** A list of ATransformContainers which need to be evaluated. */
	private ArrayList<WeakReference<ATransformInterface>>	transformContainerList	= new ArrayList<WeakReference<ATransformInterface>>();

	/** The current event mask of the assigned AWTEventListener.*/
	private long											currentEventMask;

	/* @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent) */
	public void eventDispatched(AWTEvent aEvent)
	{
		// The loop walks from the event source up through every parent. Nested transform
		// containers and components each get the event, innermost first.
		Object objectEvent = aEvent.getSource();
		if (objectEvent instanceof Component)
		{
			Component sourceComponent = (Component) objectEvent;
			while (sourceComponent != null)
			{
				if (sourceComponent instanceof ATransformInterface)
				{
					ATransformInterface container;
					container = (ATransformInterface) sourceComponent;
					ATransfromUI transformUI = container.getAffineTransformUI();
					// Only mouse event ids are forwarded. A container without a UI is skipped, but
					// the walk still continues to its parents.
					if (transformUI != null && isEventEnabled(aEvent.getID()))
					{
						transformUI.eventDispatched(aEvent, container);
					}
					else
					{
						/* No ATransformUI attached or the event is not enabled. So the event is not evaluated. */
					}
				}
				else
				{
					/* Not a transformable container. */
				}
				sourceComponent = sourceComponent.getParent();
			}
		}
		else
		{
			/* Not a Component which would allow to get a parent from an ATransformContainer. */
		}
	}

	/** Checks if the <code>transformContainerList</code> contains the container.
	 * @param aContainer The container to search.
	 * @return <code>True</code> if the container is contained.*/
	private boolean containerListContains(ATransformInterface aContainer)
	{
		boolean containerFound = false;
		for (WeakReference<ATransformInterface> containerWeakReference : transformContainerList)
		{
			// Entries are compared by identity. A cleared reference yields null, so it never
			// matches a registered container.
			if (containerWeakReference.get() == aContainer)
			{
				containerFound = true;
				break;
			}
			else
			{
				/* Continue search. */
			}
		}
		return containerFound;
	}

	/** Updates the <code>AWTEventListener</code> depending of the added <code>aContainer</code>.
	 * @param aContainer The container to add.
	 */
	void updateAWTEventListener(ATransformInterface aContainer)
	{
		// A container already in the list is not added again, so repeated registration, as after
		// deserialization, keeps one entry.
		if (!containerListContains(aContainer))
		{
			transformContainerList.add(new WeakReference<ATransformInterface>(aContainer));
		}
		else
		{
			/* The container is contained. */
		}
		// The mask is recomputed from the live entries, and cleared references are dropped along
		// the way. Every live container contributes the same three mouse masks, so the result is
		// either 0 or that fixed union.
		long newEventMask = 0L;
		Iterator<WeakReference<ATransformInterface>> iterator = transformContainerList.iterator();
		while (iterator.hasNext())
		{
			ATransformInterface currentContainer;
			currentContainer = iterator.next().get();
			if (currentContainer != null)
			{
				newEventMask |= AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK;
			}
			else
			{
				iterator.remove();
			}
		}
		// With no live container left, the global listener is removed.
		if (newEventMask == 0)
		{
			removeAWTEventListener();
			transformContainerList.clear();
		}
		else
		{
			// The listener is removed and added again only when the mask changes.
			if (currentEventMask != newEventMask)
			{
				removeAWTEventListener();
				addAWTEventListener(newEventMask);
			}
			else
			{
				/* All set. Nothing to do. */
			}
		}
	}

	/** Adds the AWTEventListener.
	 * @param aEventMask The event mask to init the <code>AWTEventListener</code>.
	 */
	private void addAWTEventListener(final long aEventMask)
	{
		// The Toolkit listener calls run inside doPrivileged so that a security manager checks
		// this code's permissions rather than the caller's.
		AccessController.doPrivileged(new PrivilegedAction<Void>()
		{
			/* @see java.security.PrivilegedAction#run() */
			public Void run()
			{
				Toolkit.getDefaultToolkit().addAWTEventListener(ATransformEventController.this, aEventMask);
				return null;
			}
		});
		currentEventMask = aEventMask;
	}

	/** Removes the AWTEventListener. */
	private void removeAWTEventListener()
	{
		AccessController.doPrivileged(new PrivilegedAction<Void>()
		{
			/* @see java.security.PrivilegedAction#run() */
			public Void run()
			{
				Toolkit.getDefaultToolkit().removeAWTEventListener(ATransformEventController.this);
				return null;
			}
		});
		currentEventMask = 0;
	}

	/** Checks if the event is enabled or not. Only mouse events are enabled.
	 * @param aId The id of the event (<code>AWTEvent.id</code>)
	 * @return <code>True</code> if the event is enabled.
	 */
	private boolean isEventEnabled(int aId)
	{
		if (aId >= MouseEvent.MOUSE_FIRST && aId <= MouseEvent.MOUSE_LAST)
		{
			return true;
		}
		return false;
	}
}
