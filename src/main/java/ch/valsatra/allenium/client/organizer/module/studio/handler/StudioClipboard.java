/*
 * Keeps one private clone of a slide component plus an integer action code; setting a new one
 * deallocates the old clone, and createComponent gives callers a fresh clone each time.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.PNode;

public class StudioClipboard implements Deallocate {
	private SlideInterface component = null;
	private int action = 0;
	
	public StudioClipboard() {
		
	}
	
	public void setClipboardComponent(int aAction, SlideInterface aComponent) {
		if (component != null) {
			component._deallocate();
		}
		// The cast requires aComponent to also be a PNode, otherwise a ClassCastException is
		// thrown.
		component = (SlideInterface)((PNode)aComponent).clone();
		action = aAction;
	}
	
	public int getAction() {
		return action;
	}
	
	public boolean hasComponent() {
		if (component != null) {
			return true;
		}
		return false;
	}
	
	public SlideInterface createComponent() {
		if (component != null) {
			// Cloning again keeps the stored copy unshared across pastes.
			return (SlideInterface)((PNode)component).clone();
		} else {
			return null;
		}
	}
	
	/**
	 * @see ch.valsatra.util.Deallocate#_deallocate()
	 */
	public void _deallocate() {
		// Any Throwable during release is swallowed.
		try {
			if (component != null) {
				component._deallocate();
				component = null;
			}
		} catch (Throwable throwable) {
		}
	}
	
	protected void finalize() throws Throwable {
		_deallocate();
		super.finalize();
	}
}
