/*
 * Content area between the title and button rows, laid out with RiverLayout so callers add
 * components with constraint strings such as those MessageDialog uses.
 */
package ch.valsatra.allenium.client.gui.dialog.modal.core;

import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.gui.layout.RiverLayout;

public class MiddlePanel extends BrushedGrayMetalPanel
{
	private static final long	serialVersionUID	= -67174575507072992L;

	public MiddlePanel()
	{
		setLayout(new RiverLayout());
	}
}
