/*
 * A JButton whose icon is a ColorIcon, which paints a PColor over a white fill across the button's
 * inner area. A resize listener keeps the icon's bounds matched to the button minus its insets,
 * and getColor and setColor read and write the icon's color. A right-click popup offers Copy,
 * which stores a clone under "ColorButtonClipboard" in the state repository. It also offers Paste,
 * which leaves the button's color alone and fires an "IconColor" property change with a clone, so
 * the owner must listen and call setColor.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ColorButton
	extends JButton
{
	/**
	 * Serial Id
	 */
	private static final long serialVersionUID = -4986963275278529890L;


	/**
	 * ColorButton
	 */
	public ColorButton()
	{
		// The default color is white.
		this(new PColor(Color.white));
	}

	/**
	 * ColorButton
	 */
	public ColorButton(Color 	aColor)
	{
		this(new PColor(aColor));
	}

	/**
	 * ColorButton
	 */
	public ColorButton(PColor 	initialColor)
	{
		// The icon must stay a ColorIcon, because setColor, getColor, the resize listener and the
		// Copy action all cast getIcon() to it.
		setIcon(new ColorIcon(initialColor));
		setMargin(new Insets(2, 2, 3, 3));
		setOpaque(false);
		addComponentListener(new ComponentListener()
		{
			/** Component hidden */
			public void componentHidden(ComponentEvent e)
			{
				/* Not to implement */
			}

			/** Component moved */
			public void componentMoved(ComponentEvent e)
			{
				/* Not to implement */
			}

			/** Component resized */
			public void componentResized(ComponentEvent arg0)
			{
				// Example: with insets of 4 on the left and top and 5 on the right and bottom, a
				// 100x20 button passes 4,4,91,11, which ColorIcon shrinks to 5,5,89,9.
				Insets insets = getInsets();
				((ColorIcon)getIcon()).setBounds(insets.left,
												 insets.top,
												 getWidth() - insets.left - insets.right,
												 getHeight() - insets.top - insets.bottom);
			}

			/** Component shown */
			public void componentShown(ComponentEvent e)
			{
				/* Not to implement */
			}
		});

		addMouseListener(new MouseAdapter()
		{
			/** Trigger pressed event */
			public void mousePressed(MouseEvent aEvent)
			{
				// Only the right button opens the menu; a new menu is built on each press.
				if ((aEvent.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
				{
					JPopupMenu 	menu = new JPopupMenu();

					JMenuItem 	item = new JMenuItem(AppEnv.getLocalizedString("ACTION_COPY"));  //$NON-NLS-1$
					item.addActionListener(new ActionListener()
					{
						/** Handle action */
						public void actionPerformed(ActionEvent e)
						{
							// Cloned so later changes to this button's color do not alter the
							// stored copy.
							PColor color = (PColor)((ColorIcon)getIcon()).getColor().clone();
							AppEnv.getStateRepository().set("ColorButtonClipboard", color, null); //$NON-NLS-1$
						}
					});
					menu.add(item);

					item = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE")); //$NON-NLS-1$
					// The clipboard key is shared by every ColorButton, so Paste is enabled once
					// any of them has copied a color.
					item.setEnabled(AppEnv.getStateRepository().get("ColorButtonClipboard") != null); //$NON-NLS-1$
					item.addActionListener(new ActionListener()
					{
						/** Handle action */
						public void actionPerformed(ActionEvent e)
						{
							PColor color = (PColor)AppEnv.getStateRepository().get("ColorButtonClipboard"); //$NON-NLS-1$
							// The old value is null, so the event fires even when the pasted color
							// equals the current one.
							firePropertyChange("IconColor", null, color.clone()); //$NON-NLS-1$
						}
					});
					menu.add(item);

					menu.setVisible(true);
					menu.show(ColorButton.this, aEvent.getX(), aEvent.getY());

					// Consumed so later listeners on this event can see it was handled.
					aEvent.consume();
				}
			}
		});
	}

	/**
	 * Set color
	 */
	public void setColor(PColor newColor)
	{
		((ColorIcon)getIcon()).setColor(newColor);
		// Changing the icon's color does not redraw the button, so this repaint makes it visible.
		repaint();
	}

	/**
	 * Set color
	 */
	public void setColor(Color 	aColor)
	{
		setColor(new PColor(aColor));
	}

	/**
	 * Get color
	 */
	public PColor getColor()
	{
		return ((ColorIcon)getIcon()).getColor();
	}

	/** Colored icon (icon which uses for showing color inside a button)*/
	public static class ColorIcon
		implements Icon
	{
		/**
		 * Left null by the no-argument constructor, in which case paintIcon throws inside its try
		 * and only logs.
		 */
		private PColor theColor;

		/** Bounds */
		private Rectangle 	bounds = new Rectangle(0,
												   0,
												   1000,
												   1000);

		public ColorIcon()
		{
		}

		/** Create colored icon with initial color */
		public ColorIcon(PColor aColor)
		{
			theColor = aColor;
		}


		/** Sets the color of the icon */
		public void setColor(PColor aColor)
		{
			theColor = aColor;
		}

		/** Returns the color of the icon */
		public PColor getColor()
		{
			return theColor;
		}


		/** Returns the icon's height */
		public int getIconHeight()
		{
			// Three pixels smaller than the bounds; with the initial 1000x1000 bounds this is 997.
			return bounds.height - 3;
		}

		/** Returns the icon's width */
		public int getIconWidth()
		{
			return bounds.width - 3;
		}


		/**
		 * Set bounds
		 */
		public void setBounds(int aX, int aY, int aWidth, int aHeight)
		{
			// Shrinks the given area by one pixel on each side, leaving a gap to the button's
			// edge.
			bounds.x = aX + 1;
			bounds.y = aY + 1;
			bounds.height = aHeight - 2;
			bounds.width = aWidth - 2;
		}

		/** Draw the icon at the specified location */
		public void paintIcon(Component  c,
							  Graphics	 g,
							  int 	 	 x,
							  int 	 	 y)
		{
			try
			{
				Graphics2D 	g2 = (Graphics2D)g;
				g2.setPaintMode();
				g2.setColor(Color.white);
				// White goes under the color so translucent paints show over white rather than the
				// button background.
				g2.fill(bounds);
				// The paint is built for the bounds, so a gradient stretches with the button; the
				// x and y arguments are not used.
				g2.setPaint(theColor.getPaint(bounds));
				g2.fill(bounds);
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}
	}
}
