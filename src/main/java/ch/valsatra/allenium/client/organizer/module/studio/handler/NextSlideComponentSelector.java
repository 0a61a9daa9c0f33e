package ch.valsatra.allenium.client.organizer.module.studio.handler;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.SlideTemplate;

import edu.umd.cs.piccolo.PNode;

import java.util.Iterator;

/**
 * Select the next node on a slide.
 * 
 */
public class NextSlideComponentSelector {
	/**
	 * Get the next selectable node on a slide. Iterates over all active
	 * components on a slide.
	 * 
	 * @param aSlide
	 * @param aCurrent
	 * @param aUp
	 * @return the next selectable node, or aSlide
	 */
	public static PNode getNextSelectableNode(PNode aSlide, PNode aCurrent, boolean aUp) {
		if (aCurrent == null) {
			return aSlide;
		}

		PNode s = null;
		boolean siblings = false;

		// Starting from the slide itself, take its first child in the chosen direction.
		if (aCurrent == aSlide) {
			// slide node has been passed in
			s = first(aCurrent, aUp);
		} else {
			// top node was a component already, get the next
			s = next(aCurrent, aUp);
		}

		// Coming back to aCurrent means nothing else is selectable, and the slide is returned.
		while (s != aCurrent) {
			if (s == null) {
				// end has been hit... if we are in a template start iterating over top component
				if (aCurrent.getParent() instanceof SlideTemplate) {
					// Inside a template on a SlideLinked, continue with the template's siblings.
					// If none remain, keep aCurrent while the template is not pickable.
					if (aCurrent.getParent().getParent() instanceof SlideLinked) {
						s = siblings ? null : next(aCurrent.getParent(), aUp);
						siblings = true;
						if (s == null) {
							// return top node, only if it is not pickable 
							if (!aCurrent.getParent().getPickable()) {
								return aCurrent;
							}
							// iteration over master children done ... select transparent node
							return aSlide;
						}
					} else {
						// iteration over nodes done ... select transparent node
						return aSlide;
					}
				} else {
					// iteration over nodes done ... select transparent node
					return aSlide;
				}
			}
			
			// check for selectable s or iterate until we hit aCurrent/null
			if (s.getPickable()) {
				// finished, return node
				return s;
			} else {
				// a slide template, check for pickable childs recursively
				if (s instanceof SlideTemplate) {
					PNode masterchild;
					// check first master-child
					masterchild = first(s, aUp);
					
					// A template without children yields the slide.
					if (masterchild == null) {
						// a template without a child ... deliver transparent slide node
						return aSlide;
					}
					
					// Searches from the first template child across its siblings.
					masterchild = pickable(masterchild, aUp);
					if (masterchild != null) {
						return masterchild;
					}
					//TODO prevent infinity loop when after a slide template 
					// iteration over the master childs is continued (probably there were no pickables)
					// store last selected template child and check for it!
					s = next(s, aUp);
					continue;
				}
				
				// Null when no pickable sibling follows, which leads to the end-of-list branch.
				s = pickable(s, aUp);
			}			
		}

		// we have hit the end, pass the slide
		return aSlide;
	}


	/**
	 * Retrieve the first child.
	 * 
	 * @param aNode
	 * @param aUp
	 * @return PNode or null
	 */
	private static PNode first(PNode aNode, boolean aUp) {
		PNode parent = aNode;
		
		if (parent == null || parent.getChildrenCount() == 0) {
			return null;
		}
		
		int n = parent.getChildrenCount();
		// aUp walks from index 0 upward, otherwise from the last index downward.
		if (aUp) {
			// bottom -> up (going to the top)
			return parent.getChild(0);
		} else {
			// top -> bottom
			return parent.getChild(n-1);
		}
	}
	
	/**
	 * Retrieve the next child.
	 * 
	 * @param aNode
	 * @param aUp
	 * @return PNode or null
	 */
	private static PNode next(PNode aNode, boolean aUp) {
		int n;
		boolean found = false;
		Iterator iter;

		PNode parent = aNode.getParent();
		if (parent == null) {
			return null;
		}

		// find index of aNode
		if (parent instanceof SlideInterface) {
			n = 0;
			iter = parent.getChildrenIterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				// Matched by identity, not equals.
				if (o == aNode) {
					found = true;
					break;
				}
				n++;
			}
			
			if (!found) {
				return null;
			}
			
			// select the neighbouring node
			if (aUp) {
				n++;
				if (n >= parent.getChildrenCount()) {
					return null;
				}
			} else {
				n--;
				if (n < 0) {
					return null;
				}
			}
			
			return parent.getChild(n);
		}
		
		return null;
	}
	
	/**
	 * Retrieve the next pickable child.
	 * 
	 * @param aNode
	 * @param aUp
	 * @return PNode or null
	 */
	private static PNode pickable(PNode aNode, boolean aUp) {
		PNode next = aNode;
		do {
			// aNode itself is checked before its siblings.
			if (next.getPickable()) {
				return next;
			}
			next = next(next, aUp);
		} while (next != null && next != aNode);
		
		return null;
	}

}
