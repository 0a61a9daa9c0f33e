/*
 * A property-dialog tab that shows and edits the selected node's comment. refreshContents loads
 * the comment from the "NodeHandler" state entry into the text area and into the shared value
 * repository under "comment". Typing marks the tab dirty, while accepting or leaving the field
 * copies the text into the repository. retrieveContents later writes that repository value into
 * the record, but only when the tab is dirty and editable.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.property;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextArea;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import javax.swing.Icon;

public class TabPanelComment
	extends DialogTabPaneAdapter
{
	private static final long serialVersionUID = 6657498368209714366L;

	private transient boolean deallocated;
	/**
	 * True while refreshContents fills the area, so listener callbacks caused by the program's own
	 * setText are ignored.
	 */
	private transient boolean selfEvent;
	private transient BrushedMetalTextArea panel;

	public TabPanelComment() {
		setOpaque(false);

		this.panel = new BrushedMetalTextArea();
		this.panel.setOpaque(false);
		this.panel.setLineWrap(true);
		this.panel.setWrapStyleWord(true);
		this.panel.addBrushedMetallTextListener(new BrushedMetalTextListener() {
			@Override
			public void accepted(Object aSource) {
				// On accept, the text is first committed to the repository; setAccepted is
				// signalled if this or an earlier edit left the tab dirty.
				if (!TabPanelComment.this.selfEvent) {
					handleContentChanged();

					if (isDirty()) {
						TabPanelComment.this.setAccepted();
					}
				}
			}

			@Override
			public void contentChanged(Object aSource) {
				if (!TabPanelComment.this.selfEvent) {
					// Every user edit marks the tab dirty at once, but the repository only
					// receives the text on accept or focus loss.
					setDirty(true);
				}
			}

			@Override
			public void focusGained(Object aSource) {
			}

			@Override
			public void focusLost(Object aSource) {
				// Losing focus commits the text the same way as accept, without signalling
				// acceptance.
				if (!TabPanelComment.this.selfEvent) {
					handleContentChanged();
				}
			}
		});

		setViewportView(this.panel);
		getViewport().setOpaque(false);
	}

	@Override
	public void _deallocate() {
		// The flag only records the first call; this tab holds nothing to release.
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
			e.printStackTrace();
		}
	}

	@Override
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_comment_21.gif");
	}

	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_COMMENT");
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
		try {
			// Setting the flag before setText keeps the resulting contentChanged callback from
			// marking the tab dirty; the finally block clears it even when loading throws.
			this.selfEvent = true;
			enableComponents(true);

			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
			// With no handler or no record, an empty string is used, so both the area and the
			// repository are cleared.
			String comment = "";
			if (selected != null) {
				if (selected.getRecord() != null) {
					comment = selected.getRecord().getComment();
				}
			}
			this.panel.setText(comment);
			// The repository keeps the loaded text as the baseline that handleContentChanged
			// compares against.
			this.valueRepository.put("comment", comment);

			enableComponents(isEditable());

			// The dirty state is cleared after loading so that a freshly shown record is not
			// treated as edited.
			setDirtySilent(false);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			this.selfEvent = false;
		}
	}

	/**
	 * The flag is not consulted; the area's enabled state always follows isEditable().
	 */
	private void enableComponents(boolean aFlag) {
		this.panel.setEnabled(isEditable());
	}

	private void handleContentChanged() {
		// Example: the repository holds "draft" and the area holds "draft!", so the values differ,
		// the new text is stored and the tab becomes dirty; identical text changes nothing.
		String current = this.valueRepository.getString("comment");
		String value   = this.panel.getText();
		if (!SystemUtility.equalObject(current, value)) {
			this.valueRepository.put("comment", value);
			setDirty(true);
		}
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#retrieveContents(java.lang.Object)
	 */
	@Override
	public void retrieveContents(Object aRecord) {
		// aRecord is cast to AcpNodeRecord, so callers must pass that type.
		if (isDirty()) {
			if (isEditable()) {
				AcpNodeRecord record = (AcpNodeRecord) aRecord;

				record.setComment(this.valueRepository.getString("comment"));
			}
		}
	}

}
