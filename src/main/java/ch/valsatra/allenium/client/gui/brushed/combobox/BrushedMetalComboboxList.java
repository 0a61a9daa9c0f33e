package ch.valsatra.allenium.client.gui.brushed.combobox;

import javax.swing.ComboBoxModel;
import javax.swing.JList;

/**
 * List for brushed combo box.
 *
 */
public class BrushedMetalComboboxList extends JList
{
	private static final long serialVersionUID = -7593587848675097256L;

	/**
	 * Default constructor for brushed metal combo box list.
	 * 
	 * @param model
	 *            The data model for the list.
	 */
	public BrushedMetalComboboxList(final ComboBoxModel model)
	{
		// The list shows the items of the given model and shares it with the combo box.
		super(model);
	}
}
