/*
 * Shows a fixed set of colours as clickable swatches in a scroll pane, either as one horizontal
 * row or as a vertical column, and reports the user's pick to registered ColorSelectorListener
 * objects. Both scroll bars are kept but take no room and draw nothing: their preferred size,
 * thumb and arrow buttons are all zero-sized, and the track and thumb are left unpainted. setColor
 * moves the selection from code while selfEvent is raised, so the list's selection listener
 * ignores those changes and only user clicks are signalled. Listeners are notified from a snapshot
 * taken under a lock.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class ColorList extends JScrollPane
{
	private static final long serialVersionUID = -2486858516484643203L;
	/**
	 * True only while setColor is changing the selection; the selection listener returns early
	 * while it is set.
	 */
	private transient boolean selfEvent;

	private DefaultListModel listModel;
	private JList list;
	private Dimension preferredSize = new Dimension(20, 20);
	/**
	 * Last colour chosen by the user or passed to setColor, kept even when that colour is not in
	 * the list.
	 */
	private Color currentColor;
	/**
	 * Array copy of the colours in list order, so index i here is index i in the model; it stays
	 * null until setColors runs, which the one-argument constructor never calls.
	 */
	private Color[] colorList;
	private ArrayList<ColorSelectorListener> listener;

	public ColorList(int aOrientation)
	{
		super();
		list = new JList();
		listModel = new DefaultListModel();
		list.setModel(listModel);
		initialize(aOrientation);
	}

	public ColorList(int aOrientation, ArrayList<Color> aColorList)
	{
		super();
		list = new JList();
		listModel = new DefaultListModel();
		// The model is filled before it is attached to the list and before initialize adds the
		// selection listener, so this first fill signals nothing.
		setColors(aColorList);
		list.setModel(listModel);
		initialize(aOrientation);
	}

	public Color getColor()
	{
		return currentColor;
	}

	public void setColor(Color aColor)
	{
		try
		{
			selfEvent = true;
			currentColor = aColor;
			// Without colours there is nothing to select, but the colour is still stored and
			// getColor returns it.
			if(colorList == null)
			{
				return;
			}
			for(int i = 0; i < colorList.length; i++)
			{
				// Color.equals compares the full RGBA value, so a colour differing only in alpha
				// does not match. Example: with red, green and blue listed, setColor(green)
				// selects index 1, while an unlisted colour or null clears the selection.
				if(colorList[i].equals(aColor) )
				{
					list.setSelectedIndex(i);
					return;
				}
			}
			list.clearSelection();
		}
		finally
		{
			selfEvent = false;
		}
	}

	@Override
	public Rectangle getVisibleRect()
	{
		return list.getVisibleRect();
	}

	public void setColors(ArrayList<Color> aColorList)
	{
		// An empty argument leaves an empty array and model; setColor then clears the selection
		// for any colour.
		int size = aColorList.size();
		colorList = new Color[size];
		colorList = aColorList.toArray(colorList);

		listModel.removeAllElements();
		for(int i = 0; i < size; i++)
		{
			listModel.addElement(colorList[i]);
		}
	}

	private void initialize(int aOrientation)
	{
		listener = new ArrayList<ColorSelectorListener>();

		setOpaque(false);
		setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		getViewport().setOpaque(false);
		list.setOpaque(false);
		list.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		list.setCellRenderer(new ColorCellRenderer());
		setVerticalScrollBar(new ColorListScrollBar());
		setHorizontalScrollBar(new ColorListScrollBar(JScrollBar.HORIZONTAL));
        // Any value other than JScrollBar.HORIZONTAL gives the vertical layout. The horizontal
        // case uses one visible row with HORIZONTAL_WRAP so the swatches sit side by side and
        // scroll sideways.
        if(aOrientation == JScrollBar.HORIZONTAL)
        {
    		list.setVisibleRowCount(1);
            list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
    		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
        else
        {
    		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
		setViewportView(list);

		list.addListSelectionListener(
			new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					if(selfEvent == true)
					{
						return;
					}
					Color value = (Color)list.getSelectedValue();
					// A user selection is reported only when the new value differs from the
					// current color, or when no current color exists yet.
					if( (value != null) && ( (currentColor == null) || (currentColor.equals(value) == false) ) )
					{
						// Example: with red current, clicking red again signals nothing, while
						// clicking blue stores blue and calls each listener once.
						currentColor = value;
						signalColorSelectorListener(currentColor);
					}
				}
			});
	}

	/**
	 * One renderer component is reused for every cell: getListCellRendererComponent only swaps its
	 * background and selected flag before the list paints it.
	 */
	private class ColorCellRenderer extends JComponent implements ListCellRenderer
	{
		private boolean selected;

		public ColorCellRenderer()
		{
			super();
			setPreferredSize(preferredSize);
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setBackground( (Color)value);
			selected = isSelected;
			return this;
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// Unselected swatches are inset by a fifth of the width, at least 1 pixel, while a
			// selected swatch fills its cell. For the default 20 by 20 cell, unselected gives d =
			// 4 and an 11 by 11 fill from (4,4); selected gives a 19 by 19 fill from (0,0). x2 and
			// y2 are passed as width and height, not as corner coordinates.
			int d = 0;

			if(selected == false)
			{
				d = Math.max(1, getWidth() / 5);
			}

			int x1 = d;
			int y1 = d;
			int x2 = getWidth() - 2 * d - 1;
			int y2 = getHeight() - 2 * d - 1;

			g.setColor(getBackground());
			g.fillRect(x1, y1, x2, y2);
			g.setColor(Color.black);
			g.drawRect(x1, y1, x2, y2);
		}
	}


	public void addColorSelectorListener(ColorSelectorListener aListener)
	{
		// Duplicates are ignored, so a listener registered twice is still called once per change.
		synchronized(listener)
		{
			if(listener.contains(aListener) == false)
			{
				listener.add(aListener);
			}
		}
	}

	public void removeColorSelectorListener(ColorSelectorListener aListener)
	{
		synchronized(listener)
		{
			listener.remove(aListener);
		}
	}

	protected void signalColorSelectorListener(Color aColor)
	{
		ColorSelectorListener[] array = null;

		// Listeners are copied under the lock and called outside it, so a callback may add or
		// remove listeners without changing this round or causing a
		// ConcurrentModificationException. With no listeners the array stays null and nothing is
		// called.
		synchronized(listener)
		{
			if(listener.size() > 0)
			{
				array = new ColorSelectorListener[listener.size()];
				array = listener.toArray(array);
			}
		}
		if(array != null)
		{
			for(int i = 0; i < array.length; i++)
			{
				array[i].colorChanged(aColor);
			}
		}
	}

	private class ColorListScrollBar extends JScrollBar
	{
		public ColorListScrollBar()
		{
			this(JScrollBar.VERTICAL);
			setForeground(Color.white);
		}

		public ColorListScrollBar(int orientation)
		{
			super(orientation);
			try
			{
				setOpaque(false);
				setForeground(Color.white);
				// A zero preferred size keeps the bar from taking any width or height from the
				// pane.
				setPreferredSize(new Dimension(0, 0));
				// 20 matches the 20-pixel swatch size in preferredSize, so a unit step moves one
				// swatch and a block step two.
				setUnitIncrement(20);
				setBlockIncrement(40);
			}
			catch(Throwable e)
			{
			}
		}

		@Override
		public void updateUI()
		{
			setUI(new ColorListScrollBarUI());
		}
	}

	private class ColorListScrollBarUI extends BasicScrollBarUI
	{
		ColorListScrollBarUI()
		{
			super();
		}

		@Override
		protected void installDefaults()
		{
			super.installDefaults();
			// Also clears opacity on the enclosing ColorList each time this UI installs its
			// defaults.
			ColorList.this.setOpaque(false);
			// Zero thumb sizes, together with the unpainted track and thumb and the zero-sized
			// arrow buttons, keep the scroll bar from showing anything.
			maximumThumbSize = new Dimension(0, 0);
			minimumThumbSize = maximumThumbSize;
		}

		@Override
		protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds)
		{
		}

		@Override
		protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds)
		{
		}

		@Override
		protected JButton createDecreaseButton(int orientation)
		{
		    return new ColorListScrollButton(orientation);
		}

		@Override
		protected JButton createIncreaseButton(int orientation)
		{
		    return new ColorListScrollButton(orientation);
		}
	}

	private static class ColorListScrollButton extends BasicArrowButton
	{
		/**
		 * One zero size serves as preferred, minimum and maximum, so the arrow buttons get no
		 * space in the scroll bar layout.
		 */
		private Dimension buttonSize;

		public ColorListScrollButton(int direction)
		{
			super(direction);
			setOpaque(false);
			buttonSize = new Dimension(0, 0);
		}

		/**
		 * Returns the preferred size of the scroll button.
		 *
		 * @return the preferred size of a basic scroll button
		 */
		@Override
		public Dimension getPreferredSize()
		{
			return buttonSize;
		}

		/**
		 * Returns the minimum size of the scroll button.
		 *
		 * @return the minimum size of the scroll button
		 */
		@Override
		public Dimension getMinimumSize()
		{
			return buttonSize;
		}

		/**
		 * Returns the maximum size of the scroll button.
		 *
		 * @return the maximum size of the scroll button
		 */
		@Override
		public Dimension getMaximumSize()
		{
			return buttonSize;
		}

		/**
		 * Do not paint the scrollbutton
		 */
		@Override
		public void paint(Graphics g)
		{
		}
	}
}
