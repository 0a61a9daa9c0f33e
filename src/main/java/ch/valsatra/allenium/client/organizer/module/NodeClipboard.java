/*
 * Pairs a tree node with an int action in public fields.
 */
package ch.valsatra.allenium.client.organizer.module;

import javax.swing.tree.DefaultMutableTreeNode;

public class NodeClipboard
{
	public DefaultMutableTreeNode node;
	public int action;
}
