package ch.valsatra.allenium.client.gui.brushed.button;

import javax.swing.ButtonModel;

/**
 * Toggle button UI: a BrushedMetalButtonUI that also keeps the pressed look while the button is
 * selected.
 */
public class BrushedMetalToggleButtonUI extends BrushedMetalButtonUI {

	public BrushedMetalToggleButtonUI() {}

	@Override
	protected boolean isPressed(ButtonModel aModel)
	{
		return super.isPressed(aModel) || aModel.isSelected();
	}
}
