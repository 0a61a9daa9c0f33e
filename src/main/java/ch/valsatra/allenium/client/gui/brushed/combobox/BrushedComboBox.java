package ch.valsatra.allenium.client.gui.brushed.combobox;

import ch.valsatra.util.Logging;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A brushed metal style combo box.
 * 
 */
public class BrushedComboBox extends JComboBox
{
	/**
	 * Required because Swing components are serializable.
	 */
	private static final long serialVersionUID = 8638485114831664732L;

	private int horizontalAlignment = SwingConstants.LEFT;

	/**
	 * Default constructor.
	 */
	public BrushedComboBox()
	{
		super();

		initialize();
	}

	/**
	 * Constructor with a list of elements.
	 * 
	 * @param list
	 *            The list of elements.
	 */
	public BrushedComboBox(final Object[] list)
	{
		super(list);

		initialize();
	}

	/**
	 * Sets the UI manager for this component.
	 */
	@Override
	public void updateUI()
	{
		// JComboBox calls this from its own constructor, before this class's field initializers
		// run. A look-and-feel change therefore installs a new brushed UI instead of the default
		// one.
		setUI(new BrushedMetalComboBoxUI(this));
	}

	/**
	 * Initialize the combo box.
	 */
	private void initialize()
	{
		try
		{
			// The box is not editable, so the editor below is only used if setEditable(true) is
			// called later.
			this.setEditable(false);

			this.setRenderer(new BrushedMetalComboBoxRenderer(this));

			// The editor's text field is created lazily on first access, and a null item shows as
			// empty text.
			this.setEditor(new ComboBoxEditor() {
				private JTextField label;

				@Override
				public void addActionListener(final ActionListener l)
				{
					this.getLabel().addActionListener(l);
				}

				@Override
				public Component getEditorComponent()
				{
					return this.getLabel();
				}

				@Override
				public Object getItem()
				{
					// Returns the edited text as a String, not the original item object.
					return this.getLabel().getText();
				}

				@Override
				public void removeActionListener(final ActionListener l)
				{
					this.getLabel().removeActionListener(l);
				}

				@Override
				public void selectAll()
				{
					this.getLabel().selectAll();
				}

				@Override
				public void setItem(final Object anObject)
				{
					if (anObject != null)
					{
						this.getLabel().setText(anObject.toString());
					}
					else
					{
						this.getLabel().setText("");
					}
				}

				private JTextField getLabel()
				{
					if (label == null)
					{
						label = new JTextField();
						label.setOpaque(false);
						label.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
					}
					return label;
				}
			});
		}
		catch (Throwable ex)
		{
			// If setup fails, the failure is only logged, and the box keeps whatever renderer and
			// editor were already set.
			Logging.logWarning(ex);
		}
	}

	/**
	 * Sets horizontal alignment.
	 * 
	 * @param aAlignment
	 *            The alignment.
	 * @see SwingConstants
	 */
	public void setHorizontalAlignment(final int aAlignment)
	{
		horizontalAlignment = aAlignment;
	}

	/**
	 * Returns horizontal aligment.
	 * 
	 * @return Alignment.
	 * @see SwingConstants
	 */
	public int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	/**
	 * Return the popup of the combo box.
	 * 
	 * @return The combo box popup.
	 */
	ComboPopup getPopup()
	{
		// The cast assumes updateUI installed a BrushedMetalComboBoxUI. Any other UI set through
		// setUI makes this throw ClassCastException.
		return ((BrushedMetalComboBoxUI)this.getUI()).getPopup();
	}
}
