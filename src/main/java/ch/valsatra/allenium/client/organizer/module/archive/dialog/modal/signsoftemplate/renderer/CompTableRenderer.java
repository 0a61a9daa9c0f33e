/*
 * Renders every cell of the component-table column with this one push button, labelled with the
 * localized COMP_TABLE text. The same instance is reconfigured and returned for each cell, and the
 * cell value is never read, so all cells look alike apart from focus and row height.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.renderer;

import ch.valsatra.allenium.client.gui.brushed.button.BrushedMetalPushButton;
import ch.valsatra.allenium.client.gui.brushed.table.IBrushedMetalTableModel;
import ch.valsatra.runtime.AppEnv;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer showing a button for the component table.
 * 
 * @concurrency not thread safe
 */
public class CompTableRenderer extends BrushedMetalPushButton implements
		TableCellRenderer
{

	private static final long serialVersionUID = 524824191000146956L;

	/** Optional table model used to adjust the row height. */
	private IBrushedMetalTableModel manager;

	public CompTableRenderer()
	{
		initialize();
	}

	public CompTableRenderer(IBrushedMetalTableModel aManager)
	{
		this.manager = aManager;
		initialize();
	}

	private void initialize()
	{

	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		try
		{
			String display = AppEnv.getLocalizedString("COMP_TABLE");
			this.setText(display);
			this.setPreferredSize(new Dimension(50,50));
			this.setSize(50, 50);
		}
		catch (Throwable e)
		{

		}
			// A focused cell keeps whatever border the button already has; only unfocused cells
			// get an empty border.
			if (!hasFocus)
				this.setBorder(new EmptyBorder(0, 0, 0, 0));

		// If a table model was given, it may resize the row to fit this button; without one, the
		// button is simply enabled.
		if (manager != null)
		{
			manager.adjustRowHeight(table, this, row, column);
		}
		else
		{
			this.setEnabled(true);
		}

		return this;
	}
}
