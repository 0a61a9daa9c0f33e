/*
 * A tab that edits the selected node's protection level through a combo box whose item index
 * equals the level. initialize must run before refreshContents, because it creates the combo that
 * refreshContents fills. Each refresh rebuilds the items, stores the loaded level in the
 * repository under "protection" as a baseline and disables the combo when there is no record or
 * the level is 2. User selections pass through handleContentChanged into the repository, and
 * retrieveContents writes a changed level into the record and adjusts its owner.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.property;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.UserManager;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelProtection
	extends DialogTabPaneAdapter
{
	private static final long serialVersionUID = 3313110609668461360L;

	private transient boolean deallocated;
	/**
	 * True while refreshContents rebuilds items and sets the selection, so the combo's own action
	 * events are not treated as user changes.
	 */
	private transient boolean selfEvent;
	private transient BrushedGrayMetalPanel panel;
	private transient BrushedComboBox protection;

	public TabPanelProtection() {
		this.panel = new BrushedGrayMetalPanel();
		this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		setViewportView(this.panel);
		this.panel.setLayout(new RiverLayout());
	}

	@Override
	public void _deallocate() {
		if (!this.deallocated) {
			this.deallocated = true;
		}
	}

	@Override
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	@Override
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_key_21.gif");
	}

	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_PROTECTION");
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#initialize(ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository)
	 */
	@Override
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);

		// Every combo action is routed to handleContentChanged along with its source.
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleContentChanged(e.getSource());
			}
		};

		BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_PROTECTION"));
		this.panel.add("left hfill", label);
		this.protection = new BrushedComboBox();
		this.panel.add("br left hfill", this.protection);
		this.protection.addActionListener(listener);
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#refreshContents()
	 */
	@Override
	public void refreshContents() {
		try {
			this.selfEvent = true;
			enableComponents(true);

			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
			// With no selection, the combo is emptied and disabled and the baseline is reset to 0;
			// the record-less case below does the same.
			if (selected == null) {
				this.protection.removeAllItems();
				enableComponents(false);
				this.valueRepository.put("protection", Integer.valueOf(0));
				return;
			}
			if (selected.getRecord() == null) {
				this.protection.removeAllItems();
				enableComponents(false);
				this.valueRepository.put("protection", Integer.valueOf(0));
				return;
			}

			UserManager um = (UserManager) AppEnv.getStateRepository().get("UserManager");

			AcpNodeRecord record = selected.getRecord();
			this.protection.removeAllItems();
			// Item order maps index to level: 0 is No, 1 is Yes and 2 is System; e.g. a record
			// with protection 1 selects "Yes".
			this.protection.addItem(AppEnv.getLocalizedString("ITEM_NO"));
			this.protection.addItem(AppEnv.getLocalizedString("ITEM_YES"));

			int current = record.getProtection();
			// System protection gets its own extra item
			if (current == 2) {
				// The System item exists only when the record is already at level 2, so it cannot
				// be chosen from a lower level.
				this.protection.addItem(AppEnv.getLocalizedString("ITEM_SYSTEM"));
			}
			this.protection.setSelectedIndex(current);
			this.valueRepository.put("protection", Integer.valueOf(current));

			String value = null;
			if (um != null) {
				value = um.getPersonName(record.getOwnerId());
			}
			if (value == null) {
				value = Long.toString(record.getOwnerId());
			}

			// Level 2 locks the combo; any other level leaves it enabled.
			enableComponents(record.getProtection() != 2);

			setDirtySilent(false);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			this.selfEvent = false;
		}
	}

	private void enableComponents(boolean aFlag) {
		this.protection.setEnabled(aFlag);
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#retrieveContents(java.lang.Object)
	 */
	@Override
	public void retrieveContents(Object aRecord) {
		// Instead of checking isDirty, the record's level is compared with the repository value;
		// when they differ, the combo index is written. Level 1 takes the current user id as owner
		// if a UserManager exists, level 2 sets owner 1, and level 0 leaves the owner unchanged.
		// Example: the record is at 0 and the user picks Yes, so the record becomes 1 and is owned
		// by the current user.
		AcpNodeRecord record = (AcpNodeRecord) aRecord;
		int current = this.valueRepository.getInteger("protection");
		if (record.getProtection() != current) {
			record.setProtection(this.protection.getSelectedIndex());
			switch (record.getProtection()) {
				case 1:
					UserManager um = (UserManager) AppEnv.getStateRepository().get("UserManager");
					if (um != null) {
						record.setOwnerId(um.getUserId());
					}
					break;
				case 2:
					record.setOwnerId(1L);
					break;
			}
		}
		// The dirty state is cleared whether or not anything was written.
		setDirtySilent(false);
	}

	private void handleContentChanged(Object aSource) {
		if (this.selfEvent) return;

		if (aSource == this.protection) {
			int current = this.valueRepository.getInteger("protection");
			int value = this.protection.getSelectedIndex();
			// Only a selection that differs from the repository value marks the tab dirty;
			// reselecting the same item changes nothing.
			if (current != value) {
				this.valueRepository.put("protection", Integer.valueOf(value));
				setDirty(true);
			}
		}
	}

}
