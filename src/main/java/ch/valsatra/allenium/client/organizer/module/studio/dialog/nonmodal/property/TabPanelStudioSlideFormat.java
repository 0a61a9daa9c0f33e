/*
 * Shows a product combo box and a format combo box for the slide held by the shared
 * StudioSlideHandler, and keeps the chosen product id, format id and pixel size in fields between
 * calls. refreshContents reads the record's product and format attributes and the slide size, and
 * resolves the ids to indexes in the settings' product list and in that product's format list.
 * When they do not resolve, it falls back to the first entries, and it then rebuilds the widgets.
 * User picks pass through handleContentChanged into the current* fields and mark the tab dirty,
 * and retrieveContents writes those fields back to the record and the slide. The selfEvent flag is
 * raised around programmatic widget updates so the listeners ignore the events those updates fire.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import talnora.protocol.acp.AcpDataInterfaceMap;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.protocol.parser.SignProductFormatRecord;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Studio property tab for choosing the paper product and the paper format of a slide.
 */
public class TabPanelStudioSlideFormat extends DialogTabPaneAdapter
{	
	private static final long serialVersionUID = 2871511389487823776L;
	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel;
	/**
	 * True while this class itself fills or selects widgets; every listener and
	 * handleContentChanged return at once while it is set.
	 */
	private transient boolean selfEvent;
	private transient BrushedComboBox format;
	private transient BrushedComboBox product;
	private transient BrushedMetalTextField width;
	private transient BrushedMetalTextField height;
	private transient ActionListener actionListener;
	private transient BrushedMetalTextListener textListener;
	/**
	 * Product records from the SettingsManager, in the same order as the product combo box items,
	 * so a combo index is an index into this array.
	 */
	private transient SignProductFormatRecord[] paperProductFormatList;
	/**
	 * Formats of the product at currentProduct with null entries removed; the format combo box
	 * items follow this order.
	 */
	private transient SignProductFormatRecord.SignFormat[] paperFormatList;
	private transient ArrayList<JComponent> inputComponents = new ArrayList<JComponent>();
	/**
	 * Index into paperFormatList; it must stay in step with the items of the format combo box.
	 */
	private int currentFormat;
	private int currentProduct;
	private String currentPaperProductId;
	private String currentPaperFormatId;
	/**
	 * Slide size in pixels, converted from the format's or the user's millimetre values by
	 * SystemUtility.mmToPixel.
	 */
	private double currentWidth;
	private double currentHeight;

/**
 * Creates a new instance of this class.
 */
	public TabPanelStudioSlideFormat()
	{
		panel = new BrushedGrayMetalPanel();
		panel.setBorder(new EmptyBorder(0,0,0,0));
		setViewportView(panel);
		panel.setLayout(new RiverLayout());

		SettingsManager settingsManager = (SettingsManager)AppEnv.getStateRepository().get("SettingsManager");
		paperProductFormatList = settingsManager.getPaperSignFormatList();
		// -1 until refreshContents resolves real indexes.
		currentProduct = -1;
		currentFormat = -1;
	}
/**
 * Marks this object as deallocated.
 */
	public void _deallocate()
	{
		if (!deallocated)
		{
			deallocated = true;
		}
	}
/**
 * Deallocates this object before it is garbage collected.
 */
	protected void finalize()
	{
		_deallocate();
		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
		}
	}
/**
 * Returns the tab icon.
 */
	public Icon getIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_settings_21.gif");
	}
/**
 * Tooltip for this tab.
 */
	public String getToolTip()
	{
		return AppEnv.getLocalizedString("TOOLTIP_FORMAT");
	}
/**
 * Initialize the dialog's repository entries.
 */
	public void initialize(DialogValueRepository aRepository)
	{
		super.initialize(aRepository);
	}
/**
 * Refresh the contents of this tab panel. The values are retrieved
 * from the repository.
 */
	public void refreshContents()
	{
		try
		{
			selfEvent = true;
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getRecord() != null)
			{
				AcpDataInterfaceMap attr = studioObject.getRecord().getAttributes();
				double newWidth = studioObject.getSlide().getWidth();
				double newHeight = studioObject.getSlide().getHeight();
				String newPaperProductId = attr.getString("product");
				String newPaperFormatId = attr.getString("format");
				// The widgets are rebuilt only when the record's ids or the slide size differ from
				// the cached values, so repeated refreshes of an unchanged slide keep the current
				// widgets.
				if (!SystemUtility.equalObject(currentPaperProductId,newPaperProductId)
					|| !SystemUtility.equalObject(newPaperFormatId,currentPaperFormatId)
					|| currentWidth != newWidth || currentHeight != newHeight)
				{
					currentPaperProductId = null;
					currentPaperFormatId = null;
					currentProduct = 0;
					currentFormat = 0;
					if (newPaperProductId != null && newPaperFormatId != null)
					{
						for (int i=0; i<paperProductFormatList.length; i++)
						{
							// Assigned on every pass, so with a non-empty product list the id is
							// non-null even when no product matches; the format id then stays null
							// and the fallback below replaces the product id.
							currentPaperProductId = newPaperProductId;
							if (SystemUtility.equalObject(newPaperProductId,paperProductFormatList[i].id))
							{
								currentProduct = i;
								// currentProduct must be set before this call, because
								// createPaperFormatList reads the formats of that product.
								createPaperFormatList();
								for (int j=0; j<paperFormatList.length; j++)
								{
									if (SystemUtility.equalObject(newPaperFormatId,paperFormatList[j].getId()))
									{
										currentPaperFormatId = newPaperFormatId;
										currentFormat = j;
										break;
									}
								}
							}
						}
					}
					// Example: product found at index 2 but format id unknown gives product 2 with
					// its first format; no ids at all gives product 0 with its first format.
					if (currentPaperProductId == null || currentPaperFormatId == null)
					{
						currentPaperProductId = paperProductFormatList[currentProduct].id;
						createPaperFormatList();
						currentPaperFormatId = paperFormatList[currentFormat].getId();
					}
					// Format
					currentWidth = SystemUtility.mmToPixel(paperFormatList[currentFormat].getVisibleWidth());
					currentHeight = SystemUtility.mmToPixel(paperFormatList[currentFormat].getVisibleHeight());
					// All widgets are discarded and created again so the product and format combo
					// boxes match the resolved indexes.
					panel.removeAll();
					inputComponents.clear();
					createComponents();
					// Values just loaded from the record are not user edits, so the dirty state is
					// cleared.
					setDirty(false);
				}
			}
			else
			{
				// Without a slide record, the tab shows no input widgets.
				panel.removeAll();
				inputComponents.clear();
			}
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		finally
		{
			selfEvent = false;
		}
	}
/**
 * Retrieve the contents of this tab panel. The values are stored in
 * the data record for further processing or check against the
 * repository.
 */
	public void retrieveContents(Object aRecord)
	{
		// Nothing is written back unless a user change marked the tab dirty.
		if (!isDirty())
		{
			return;
		}
		try
		{
			selfEvent = true;
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null)
			{
				AcpDataInterfaceMap attr = studioObject.getRecord().getAttributes();
				// The target attribute is set to 1 on every write, whatever product and format
				// were chosen.
				attr.set("target",1);
				// Product and format are written as a pair, or both attributes are removed.
				if (currentPaperProductId != null && currentPaperFormatId != null)
				{
					attr.set("product",currentPaperProductId);
					attr.set("format",currentPaperFormatId);
				}
				else
				{
					attr.remove("product");
					attr.remove("format");
				}
				studioObject.getSlide().setWidth(currentWidth);
				studioObject.getSlide().setHeight(currentHeight);
				// Clears the dirty state with setDirtySilent after the values have reached the
				// record and the slide.
				setDirtySilent(false);
			}
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		finally
		{
			selfEvent = false;
		}
	}
	private void createComponents()
	{
		try
		{
			// Both listeners are created once and reused, because refreshContents rebuilds the
			// widgets and each rebuild attaches the same instances.
			if (actionListener == null)
			{
				actionListener = new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// Skips the action events that setSelectedIndex and addItem fire while
							// refreshContents or handleContentChanged is filling the widgets.
							if (selfEvent)
							{
								return;
							}
							handleContentChanged(e.getSource());
						}
					};
			}
			if (textListener == null)
			{
				textListener = new BrushedMetalTextListener()
					{
						public void accepted(Object aSource)
						{
							if (selfEvent)
							{
								return;
							}
							setAccepted();
						}
						public void contentChanged(Object aSource)
						{
							if (selfEvent)
							{
								return;
							}
							setDirty(true);
						}
						public void focusGained(Object aSource)
						{
						}
						public void focusLost(Object aSource)
						{
							if (selfEvent)
							{
								return;
							}
							handleContentChanged(aSource);
						}
					};
			}
			createVariableComponents();
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	/**
	 * Maps the widget that fired to the matching current* fields; dirty is set only when a value
	 * actually differs from the cached one.
	 */
	private void handleContentChanged(Object aSource)
	{
		if (selfEvent)
		{
			return;
		}
		boolean changed = false;
		try
		{
			// Raised during processing because processPaperProductChanged refills the format combo
			// box, which fires action events that must not re-enter this method.
			selfEvent = true;
			if (aSource == format)
			{
				int fm = format.getSelectedIndex();
				if (fm != currentFormat)
				{
					processChangeFormat(fm);
					changed = true;
				}
			}
			else if (aSource == product)
			{
				// Paper product
				int pr = product.getSelectedIndex();
				if (pr != currentProduct)
				{
					processPaperProductChanged(pr);
					changed = true;
				}
			}
			else if (aSource == width)
			{
				try
				{
					// Width
					double w = StringUtility.stringToDouble(width.getText());
					// The field text is read as millimetres and stored in pixels.
					w = SystemUtility.mmToPixel(w);
					if (w != currentWidth)
					{
						currentWidth = w;
						changed = true;
					}
				}
				catch (Throwable ex)
				{
					// On bad input, the widgets are reloaded from the slide and an error status
					// message is posted.
					refreshContents();
					AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
					width.requestFocus();
				}
			}
			else if (aSource == height)
			{
				try
				{
					// Height
					double h = StringUtility.stringToDouble(height.getText());
					h = SystemUtility.mmToPixel(h);
					if (currentHeight != h)
					{
						currentHeight = h;
						changed = true;
					}
				}
				catch (Throwable ex)
				{
					refreshContents();
					AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
					height.requestFocus();
				}
			}
		}
		catch (Throwable ex)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
		finally
		{
			selfEvent = false;
		}
		if (changed)
		{
			// Called after the finally block, so selfEvent is already false when the dirty change
			// is reported.
			setDirty(true);
		}
	}
	/**
	 * aFormat must be a valid index into paperFormatList for the current product; the format id
	 * and pixel size are taken from that entry.
	 */
	private void processChangeFormat(int aFormat)
	{
		currentFormat = aFormat;
		currentPaperFormatId = paperFormatList[currentFormat].getId();
		currentWidth = SystemUtility.mmToPixel(paperFormatList[currentFormat].getVisibleWidth());
		currentHeight = SystemUtility.mmToPixel(paperFormatList[currentFormat].getVisibleHeight());
	}
	/**
	 * Selecting a product resets the format to its first entry, so the product needs at least one
	 * non-null format, because index 0 is read.
	 */
	private void processPaperProductChanged(int aProdcut)
	{
		currentProduct = aProdcut;
		currentFormat = 0;
		currentPaperProductId = paperProductFormatList[currentProduct].id;
		createPaperFormatList();
		currentPaperFormatId = paperFormatList[0].getId();
		currentWidth = SystemUtility.mmToPixel(paperFormatList[currentFormat].getVisibleWidth());
		currentHeight = SystemUtility.mmToPixel(paperFormatList[currentFormat].getVisibleHeight());
		setPaperFormatItems();
	}
	/**
	 * The product selection is set before the action listener is attached, so building the widgets
	 * does not count as a user choice.
	 */
	private void createVariableComponents()
	{
		BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_PRODUCT")); //$NON-NLS-1$
		panel.add("br left hfill",label);
		inputComponents.add(label);
		product = new BrushedComboBox(createPaperProductStringList());
		inputComponents.add(product);
		panel.add("br left hfill",product);
		product.setSelectedIndex(currentProduct);
		product.addActionListener(actionListener);
		// Format
		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_FORMAT")); //$NON-NLS-1$
		panel.add("br left hfill",label);
		inputComponents.add(label);
		format = new BrushedComboBox();
		panel.add("br left hfill",format);
		inputComponents.add(format);
		// Fills the format combo box from paperFormatList and selects currentFormat before the
		// listener is attached.
		setPaperFormatItems();
		format.addActionListener(actionListener);
	}
	/**
	 * Names keep the order of paperProductFormatList, so the combo index equals the product index.
	 */
	private String[] createPaperProductStringList()
	{
		String[] strList = new String[paperProductFormatList.length];
		for (int i=0; i<paperProductFormatList.length; i++)
		{
			strList[i] = paperProductFormatList[i].name;
		}
		return strList;
	}
	/**
	 * Requires the format combo box to exist, and currentFormat to be within the new list, before
	 * setSelectedIndex runs.
	 */
	private void setPaperFormatItems()
	{
		format.removeAllItems();
		for (int i=0; i<paperFormatList.length; i++)
		{
			format.addItem(paperFormatList[i].getName());
		}
		format.setSelectedIndex(currentFormat);
	}
	/**
	 * Example: formats [A, null, B] become [A, B], so combo index 1 selects B and format ids are
	 * searched only among non-null entries.
	 */
	private void createPaperFormatList()
	{
		ArrayList<SignProductFormatRecord.SignFormat> list = new ArrayList<SignProductFormatRecord.SignFormat>();
		paperFormatList = paperProductFormatList[currentProduct].format;
		for (int i=0; i<paperFormatList.length; i++)
		{
			if (paperFormatList[i] != null)
			{
				list.add(paperFormatList[i]);
			}
		}
		paperFormatList = new SignProductFormatRecord.SignFormat[list.size()];
		paperFormatList = list.toArray(paperFormatList);
	}
}
