package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;

/**
 * Brushed-metal text field used as the component of a table cell editor.
 */
public class TextFieldEditor extends BrushedMetalTextField {
	private static final long serialVersionUID = -6770838016404616432L;
}
