package ch.valsatra.allenium.gui.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreePath;

/**
 * Carries the path of a dragged tree node to a drop inside the same JVM.
 */
public class TreeNodeTransferable implements Transferable {

	/** The flavor of a tree path passed as a local object reference. */
	public static final DataFlavor TREE_PATH_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + TreePath.class.getName(), "TreePath");

	private final TreePath path;

	public TreeNodeTransferable(TreePath aPath) {
		path = aPath;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { TREE_PATH_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor aFlavor) {
		return TREE_PATH_FLAVOR.equals(aFlavor);
	}

	public Object getTransferData(DataFlavor aFlavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(aFlavor)) {
			throw new UnsupportedFlavorException(aFlavor);
		}
		return path;
	}
}
