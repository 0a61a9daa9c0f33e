/*
 * Lets a tree ask, per node, whether it is disabled or selectable.
 */
package ch.valsatra.allenium.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public interface TreeFilterInterface {

	public boolean isDisabled(DefaultMutableTreeNode node);
	
	public boolean isSelectable(DefaultMutableTreeNode node);

}
