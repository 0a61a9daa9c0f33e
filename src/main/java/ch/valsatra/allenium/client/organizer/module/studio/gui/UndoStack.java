package ch.valsatra.allenium.client.organizer.module.studio.gui;

import talnora.protocol.node.AcpNodeRecord;

import java.util.Stack;

/**
 * Manages changes of a SlideLinked object.
 * 
 */
public final class UndoStack {
	private Stack<AcpNodeRecord> slideStack = new Stack<AcpNodeRecord>();   // Slide undo buffer
	/**
	 * Static and shared by all instances.
	 */
	private static int SLIDE_UNDO_BUFFER_SIZE = 20;

	/** 
	 * Pushes a SlideLinked undo.
	 * 
	 * @param aNode
	 */
	public void push(AcpNodeRecord aNode) {
		// prevent excessive buffer growth
  		if (slideStack.size() > SLIDE_UNDO_BUFFER_SIZE) {
  			// The check runs before the push, so the stack holds at most 21 records. At size 21
  			// the oldest one is dropped, then the new one makes 21 again.
  			slideStack.removeElementAt(0);
  		}
  	  
  		slideStack.push(aNode);
	}
	
	/**
	 * Return the last pushed record without removing it.
	 * 
	 * @return the topmost record
	 */
	public AcpNodeRecord peek() {
		// Throws EmptyStackException when the stack is empty, as does pop.
		return slideStack.peek();
	}
	
	/**
	 * Remove and return the last pushed record.
	 * 
	 * @return the topmost record
	 */
	public AcpNodeRecord pop() {
		return slideStack.pop();
	}
	
	/**
	 * Return the 1-based position where an object is on this stack. 
	 * If the object o occurs as an item in this stack, 
	 * this method returns the distance from the top of the stack of the occurrence 
	 * nearest the top of the stack; the topmost item on the stack is considered 
	 * to be at distance 1. The equals method is used to compare o to the items 
	 * in this stack. 
	 * 
	 * @param aNode
	 * @return 1 is the topmost item.
	 */
	public int search(AcpNodeRecord aNode) {
		// Returns -1 if the record is not on the stack.
		return slideStack.search(aNode);
	}

	/**
	 * Returns the number of stack elements in this undo stack.
	 * 
	 * @return number of elements
	 */
	public int size() {
		return slideStack.size();
	}
}
