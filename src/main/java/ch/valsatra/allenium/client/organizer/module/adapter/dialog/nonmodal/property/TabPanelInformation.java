/*
 * A read-only tab that rebuilds its contents from the selected node record on every refresh. It
 * shows the modification time, then the product name, format and product image, then the size,
 * width, height and extension attributes. refreshContents clears the panel and releases the
 * previous ImageComponent before reading the selection, so a missing handler or record leaves the
 * panel empty. The image is the only resource it holds, and _deallocate and finalize release it
 * once. retrieveContents does nothing, so this tab never changes the record.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.property;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.organizer.resource.SignProductResource;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.protocol.parser.SignProductFormatRecord;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.image.component.ImageComponent;
import ch.valsatra.runtime.AppEnv;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class TabPanelInformation
	extends DialogTabPaneAdapter
{
	private static final long serialVersionUID = 8669337592298200244L;

	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel;
	/**
	 * The product picture from the last refresh, or null when none was shown; its own _deallocate
	 * is called before it is replaced or dropped.
	 */
	private transient ImageComponent image;

	public TabPanelInformation() {
		this.panel = new BrushedGrayMetalPanel();
		this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		setViewportView(this.panel);
		this.panel.setLayout(new RiverLayout());
	}

	@Override
	public void _deallocate() {
		// The guard makes repeated calls, such as an explicit call followed by finalize, release
		// the image only once.
		if (!this.deallocated) {
			this.deallocated = true;

			if (this.image != null) {
				this.image._deallocate();
			}
			this.image = null;
		}
	}

	@Override
	protected void finalize() {
		// Releases the image even if no explicit _deallocate happened; exceptions from
		// super.finalize are swallowed.
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	@Override
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_information_21.gif");
	}

	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_INFORMATION");
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#initialize(ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository)
	 */
	@Override
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#refreshContents()
	 */
	@Override
	public void refreshContents() {
		// Old rows and the old image are removed before the new selection is read, so the early
		// returns below leave an empty panel rather than the previous node's data.
		this.panel.removeAll();
		if (this.image != null) {
			this.image._deallocate();
			this.image = null;
		}
		// Revalidating here makes the cleared state visible even when the method returns early.
		validate();
		repaint();

		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");

		if (selected == null) return;

		AcpNodeRecord record = selected.getRecord();
		if (record == null) return;

		BrushedMetalLabel label;
		String value;

		// Modification time
		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_MODIFIED_ON"));
		this.panel.add("br left hfill", label);
		value = record.getModifyTime().toString();
		if ((value == null) || (value.length() == 0)) {
			value = " ";
		}
		label = new BrushedMetalLabel(value);
		// Value labels get a lowered bevel border, while the caption labels above them have none.
		label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		this.panel.add("br left hfill", label);

		// Add a small spacer
		this.panel.add("p", new JLabel());

		// Attributes are read by string key; the settings manager resolves product and format
		// identifiers into display records.
		AcpDataInterfaceMap attr   = record.getAttributes();
		SettingsManager settingsManager = (SettingsManager) AppEnv.getStateRepository().get("SettingsManager");

		// product stays null unless the "product" attribute is non-empty and the settings manager
		// knows it; the format row and the image both depend on it.
		SignProductFormatRecord product = null;
		value = attr.getString("product");
		if ((value != null) && (value.length() > 0)) {
			product = settingsManager.getPaperSignProductRecord(value);
			if (product != null) {
				// The product name is shown on its own, without a caption label.
				value = product.name;
				label = new BrushedMetalLabel(value);
				this.panel.add("br left hfill", label);
			}
		}

		if (product != null) {
			// The format is looked up within the product; if it is unknown, the raw attribute text
			// is shown instead, e.g. an unknown format "x" yields a label "x".
			value = attr.getString("format");
			if ((value != null) && (value.length() > 0)) {
				SignProductFormatRecord.SignFormat format = settingsManager.getPaperSignFormatRecord(value, product);
				if (format != null) {
					value = format.getName();
				}
				label = new BrushedMetalLabel(value);
				label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
				this.panel.add("br left hfill", label);
			}

			// The image is found by product id, preferred at its natural pixel size, and stretched
			// with its aspect ratio kept and centred.
			ImageIcon productImage = SignProductResource.getIcon(product.id);
			if (productImage != null) {
				this.image = new ImageComponent(productImage);
				this.image.setStretch(true);
				this.image.setMaintainAspectRatio(true);
				this.image.setHorizontalAlignment(SwingConstants.CENTER);
				this.image.setVerticalAlignment(SwingConstants.CENTER);
				this.image.setPreferredSize(new Dimension(productImage.getIconWidth(), productImage.getIconHeight()));
				this.panel.add("br left hfill", this.image);
			}
		}

		// Size, width, height and extension each add a caption and value pair only when the
		// attribute is non-empty, e.g. a record with only "size" set gets a single pair.
		value = attr.getString("size");
		if ((value != null) && (value.length() > 0)) {
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_SIZE_BYTE"));
			this.panel.add("br left hfill", label);
			label = new BrushedMetalLabel(value);
			label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			this.panel.add("br left hfill", label);
		}

		value = attr.getString("width");
		if ((value != null) && (value.length() > 0)) {
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_WIDTH_PIXEL"));
			this.panel.add("br left hfill", label);
			label = new BrushedMetalLabel(value);
			label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			this.panel.add("br left hfill", label);
		}

		value = attr.getString("height");
		if ((value != null) && (value.length() > 0)) {
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HEIGHT_PIXEL"));
			this.panel.add("br left hfill", label);
			label = new BrushedMetalLabel(value);
			label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			this.panel.add("br left hfill", label);
		}

		value = attr.getString("extension");
		if ((value != null) && (value.length() > 0)) {
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_EXTENSION"));
			this.panel.add("br left hfill", label);
			label = new BrushedMetalLabel(value);
			label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			this.panel.add("br left hfill", label);
		}

		// A final layout pass shows the newly added rows.
		validate();
		repaint();
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#retrieveContents(java.lang.Object)
	 */
	@Override
	public void retrieveContents(Object aRecord) {
	}

}
