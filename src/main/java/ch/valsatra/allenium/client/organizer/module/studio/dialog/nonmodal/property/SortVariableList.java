/*
 * Shows a list of cell names and lets the user reorder them with Up and Down buttons.
 * setCellNameList copies the names into cellNames and the list model. The selection listener
 * tracks selectedCellName and updates the buttons. A button press swaps the selected name with its
 * neighbor in both the array and the model, moves the selection along and fires an ActionEvent to
 * registered listeners. getSortCellNameList then returns the reordered array.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.button.BrushedMetalPushButton;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.list.BrushedMetalListCellRenderer;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SortVariableList
	extends JComponent
{
	/**
	 * Serial Id
	 */
	private static final long serialVersionUID = 1964184301527834082L;

	/** Name of the cells */
	private String[]							cellNames;
	/** Cell name view */
	private transient JList						cellNameView;
	/** Current selected cell name */
	private transient int						selectedCellName;

	/**
	 * Both start disabled; updateButtonState enables them according to the selection.
	 */
	private transient BrushedMetalPushButton 	up;
	private transient BrushedMetalPushButton 	down;

	/** Listener */
	private transient ArrayList<ActionListener>	listener = new ArrayList<ActionListener>();

	/**
	 * SortVariableList
	 */
	public SortVariableList()
	{
		setLayout(new RiverLayout());

		BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_CELLNAMES")); //$NON-NLS-1$
		add("left hfill", label); //$NON-NLS-1$

		cellNameView = new JList();
		cellNameView.setModel(new DefaultListModel());
		cellNameView.setOpaque(false);
		cellNameView.setFont(GuiConstants.PLAIN_FONT);
		cellNameView.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		cellNameView.setCellRenderer(new BrushedMetalListCellRenderer());
		cellNameView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cellNameView.addListSelectionListener(new ListSelectionListener()
		{
			/** Selected value changed */
			public void valueChanged(ListSelectionEvent evt)
			{
				// getSelectedIndex returns -1 when nothing is selected, which disables both
				// buttons.
				selectedCellName = cellNameView.getSelectedIndex();
				updateButtonState();
			}
		});

		JScrollPane scrollpane = new JScrollPane();
		scrollpane.setOpaque(false);
		scrollpane.getViewport().setOpaque(false);
		scrollpane.setViewportView(cellNameView);
		scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollpane.setBorder(null);
		scrollpane.setMinimumSize(new Dimension(100, 80));
		add("br left hfill vfill", scrollpane); //$NON-NLS-1$

		ActionListener actionListener = new ActionListener()
		{
			/** Pressed action */
			public void actionPerformed(ActionEvent e)
			{
				handleButtonSelected(e.getSource());
			}
		};

		JPanel control = new JPanel();
		control.setOpaque(false);
		control.setLayout(new GridLayout(1, 2));
		add("br hfill", control); //$NON-NLS-1$

		up = new BrushedMetalPushButton(AppEnv.getLocalizedString("BUTTON_UP")); //$NON-NLS-1$
		up.addActionListener(actionListener);
		up.setEnabled(false);
		control.add(up);

		down = new BrushedMetalPushButton(AppEnv.getLocalizedString("BUTTON_DOWN")); //$NON-NLS-1$
		down.addActionListener(actionListener);
		down.setEnabled(false);
		control.add(down);
	}

	/**
	 * Add action listener
	 */
	public void addActionListener(ActionListener aListener)
	{
		// Duplicate registrations are ignored, so a listener is called once per event.
		synchronized (listener)
		{
			if (!listener.contains(aListener))
			{
				listener.add(aListener);
			}
		}
	}

	/**
	 * Remove action listener
	 */
	public void removeActionListener(ActionListener aListener)
	{
		synchronized (listener)
		{
			listener.remove(aListener);
		}
	}

	protected void fireActionEvent(ActionEvent aEvent)
	{
		ActionListener[] list;

		// Listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners during dispatch.
		synchronized (listener)
		{
			list = new ActionListener[listener.size()];
			list = listener.toArray(list);
		}

		for (int i=0; i<list.length; i++)
		{
			list[i].actionPerformed(aEvent);
		}
	}

	public String[] getSortCellNameList()
	{
		// Returns the internal array, which the Up and Down buttons reorder in place.
		return cellNames;
	}

	public void setCellNameList(String[] 	aNameList)
	{
		// Copied so reordering never changes the caller's array; a null list throws here.
		cellNames = new String[aNameList.length];
		System.arraycopy(aNameList, 0, cellNames, 0,  cellNames.length);

		DefaultListModel model = (DefaultListModel)cellNameView.getModel();
		model.clear();
		for (int i=0; i<cellNames.length; i++)
		{
			model.addElement(cellNames[i]);
		}

		cellNameView.validate();

		// The selection is reread after the list is rebuilt so the buttons match it.
		selectedCellName = cellNameView.getSelectedIndex();
		updateButtonState();
	}


	private void updateButtonState()
	{
		// Example with 4 names: index 3 enables Up only, index 0 enables Down only, and -1
		// disables both without reading cellNames.
		boolean ok = (selectedCellName >= 0);

		up.setEnabled(ok && selectedCellName > 0);
		down.setEnabled(ok && selectedCellName >= 0 && selectedCellName < cellNames.length - 1);
	}

	/**
	 * Handle button selection
	 */
	private void handleButtonSelected(Object 	aSource)
	{
		try
		{
			// The source is compared by identity with the two button fields.
			if (aSource == up)
			{
				if (selectedCellName > 0)
				{
					int		index = selectedCellName;
					String 	name = this.cellNames[index];

					// Example: [a, b, c] with index 1 selected becomes [b, a, c].
					this.cellNames[index] = this.cellNames[index - 1];
					this.cellNames[index - 1] = name;

					DefaultListModel model = (DefaultListModel)cellNameView.getModel();
					// The model is reordered in the same way, so the list and cellNames keep the
					// same order.
					String item = (String)model.remove(index);
					model.insertElementAt(item, index - 1);
					cellNameView.validate();

					// Setting the selection runs the selection listener, which updates
					// selectedCellName and the buttons before listeners are notified.
					cellNameView.setSelectedIndex(index - 1);

					fireActionEvent(new ActionEvent(this, 0, null));
				}
			}
			else if (aSource == down)
			{
				// The same range that updateButtonState uses to enable Down, so the last entry is
				// never moved past the end.
				if (selectedCellName >= 0 && selectedCellName < cellNames.length - 1)
				{
					int		index = selectedCellName;
					String 	name = this.cellNames[index];

					this.cellNames[index] = this.cellNames[index + 1];
					this.cellNames[index + 1] = name;

					DefaultListModel model = (DefaultListModel)cellNameView.getModel();
					String item = (String)model.remove(index);
					model.insertElementAt(item, index + 1);
					cellNameView.validate();

					cellNameView.setSelectedIndex(index + 1);

					fireActionEvent(new ActionEvent(this, 0, null));
				}
			}
		}
		catch (Throwable ex)
		{
			// Any error during a move is logged instead of reaching the button's event dispatch.
			Logging.logWarning(ex);
		}
	}
}
