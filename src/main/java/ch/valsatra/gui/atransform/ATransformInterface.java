package ch.valsatra.gui.atransform;

import javax.swing.JComponent;

/**
 * This class does nothing but define the interface for an AffineTransformed JComponent.
 */
interface ATransformInterface
{
	/**
	 * Gets the transformed <code>JComponent</code>.
	 * @return The <code>JComponent</code>.
	 */
	public JComponent getTransformedComponent();

	/**
	 * Gets the <code>ATransformUI</code> for this container.
	 * @return The <code>ATransformUI</code>.
	 */
	public ATransfromUI getAffineTransformUI();
}
