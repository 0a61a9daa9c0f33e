/*
 * Callback through which colour editors report a newly chosen colour.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector;

import java.awt.Color;

public interface ColorSelectorListener
{
	public void colorChanged(Color aColor);
}
