/*
 * Lets the user pick a node from a tree in which only nodes of the caller's types, or of type 2,
 * are enabled, and shows a slide preview for nodes announced by ShowPreviewEvent on the info bus.
 * Tree selection enables the Accept and Import buttons and stores the node in the
 * ObjectSelectTreeModel, which getSelectedNode later reads. Import asks for a file and a file
 * type, imports the file under the selected node, then rebuilds that branch and selects the new
 * node. A one-shot timer clears the preview after the user's configured delay. _deallocate stops
 * the timer, releases the child panels and unregisters the info bus listener.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.filedialog.FileDialog;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.SlideCanvas;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.archive.ArchiveSlideManager;
import ch.valsatra.allenium.client.organizer.module.archive.inout.NodeImportListenerInterface;
import ch.valsatra.allenium.client.organizer.module.archive.inout.NodeImportUtility;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.client.organizer.panel.tree.events.ShowPreviewEvent;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.file.FileUtility;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ObjectSelectDialog extends ModalDialog implements Deallocate {

	private static final long serialVersionUID = -3406025960416001814L;
	
	/**
	 * Indicator variable set true after deallocation.
	 */
	private transient boolean deallocated;
	
	private transient NodeRecordTreePanel treePanel;
	private transient SlideCanvas slideCanvas;
	private transient ObjectSelectTreeModel model;
	private transient ArchiveSlideManager manager;
	/**
	 * Id of the node now in the preview; 0 means the preview is cleared, and the preview listener
	 * skips events that repeat this id.
	 */
	private long currentId;
	
	private transient InfoBusListener previewListener;
	private transient Timer previewClearTimer;
	
	/**
	 * Must be non-null because inObjectTypeList reads its length; an empty array leaves only
	 * type-2 nodes enabled, and the Accept button then never enables.
	 */
	private int[] objectTypeList;
	
	public ObjectSelectDialog(Window aFrame, int[] aObjectTypeList) {
		super(aFrame, 3);
		objectTypeList = aObjectTypeList;
		setTitle(AppEnv.getLocalizedString("TITLE_OBJECT_SELECTOR"));
		MiddlePanel panel = getContentPanel();
		
		panel.add("hfill", createPreviewPanel());
		panel.add("p hfill vfill",createTreePanel());
		panel.add("p",new JLabel());
		setButtonText(0,AppEnv.getLocalizedString("BUTTON_ACCEPT"));
		setButtonText(1,AppEnv.getLocalizedString("BUTTON_CANCEL"));
		setButtonText(2,AppEnv.getLocalizedString("BUTTON_IMPORT"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FileDialog fileDialog = new FileDialog(ObjectSelectDialog.this);
				File f = fileDialog.openFileDialog();
				if (f == null) {
					return;
				}
				importFile(f, fileDialog);
			}
		});
		// Accept and Import start disabled until the tree selection listener finds a suitable
		// node.
		setButtonEnabled(0, false);
		setButtonEnabled(2, false);
		pack();
		centerDialog();
		manager = new ArchiveSlideManager();
		previewListener = new InfoBusListener() {
			public void processInfoBusEvent(InfoBusEvent evt) {
				if (deallocated) {
					return;
				}
				ShowPreviewEvent sev = (ShowPreviewEvent)evt;
				if (currentId == sev.getNodeId()) {
					return; //Wanted event is already currently shown
				}
				currentId = sev.getNodeId();
				// An id of 0 is not drawn, but the clear timer is still restarted below.
				if (currentId != 0) {
					slideCanvas.setSlide(currentId, manager, slideCanvas.getWidth(), slideCanvas.getHeight());
				}
				restartPreviewTimer();
			}
		};
		// The listener stays registered until _deallocate removes it.
		AppEnv.infoBus.addInfoBusListener(ShowPreviewEvent.class,previewListener);
		setVisible(true);
	}

	/**
	 * The extension picks the preselected type: "logo.SVG" gives 1, while "photo.png" or a file
	 * with no extension gives 0. The user confirms the type in FileTypeDialog before the import
	 * runs. Any exception is reported through a StatusMessageExceptionEvent that is fired later on
	 * the info bus.
	 */
	private void importFile(File aFile, FileDialog aDialog) {
		String fileExtension = FileUtility.getExtensionWithoutPoint(aFile.getPath());
		int fileType = 0;
		if (fileExtension != null) {
			if (fileExtension.length() > 0) {
				if (fileExtension.equalsIgnoreCase("svg")) {
					fileType = 1;
				}
			}
		}
		try {
			FileTypeDialog dlg = new FileTypeDialog(fileType);
			dlg.dispose();
			if (dlg.isAccepted()) {
				NodeImportListenerInterface listener = new NodeImportListenerInterface() {
					public void importSenderCompleted(long aInsertedId, Throwable aException) {
						// The default import listener has already shown the error.
						if (aException != null) {
							return;
						}
						// The parent is read when the import completes, so it is whichever node is
						// selected at that time. Its children are removed and a dummy node is
						// inserted before the tree expands it and selects aInsertedId.
						DefaultMutableTreeNode parent = getSelectedNode();
						ObjectSelectTreeModel model = (ObjectSelectTreeModel)treePanel.getTree().getModel();
						model.recursiveBranchRemove(parent, false);
						model.insertDummyNode(parent);
						model.expandTreeAndselectNode(parent, aInsertedId);
					}
				};
				// Index 0 imports an image and index 1 a shape; any other value imports nothing.
				switch (dlg.getTypeId()) {
				case 0:
					NodeImportUtility.importImage(getSelectedNode(), aFile, aDialog.getFileData(), listener);
					break;
				case 1:
					NodeImportUtility.importShape(getSelectedNode(), aFile, 7, aDialog.getFileData(), listener);
					break;
				}
			}
		} catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}
	
	public boolean isAccepted() {
		if (getSelectedButton() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the node stored by the tree selection listener, or null if there is none, and
	 * records a non-null node's path in the model on every call.
	 */
	public DefaultMutableTreeNode getSelectedNode() {
		DefaultMutableTreeNode selectedNode = model.getSelectedTreeNode();
		if (selectedNode != null) {
			model.saveTreePath(new TreePath(selectedNode.getPath()));
		}
		return selectedNode;
	}

	/**
	 * The flag is set first, so the preview and selection listeners, which check it, ignore events
	 * that arrive during teardown; repeated calls do nothing.
	 */
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			stopPreviewTimer();
			dispose();
			if (treePanel != null) {
				treePanel._deallocate();
			}
			if (slideCanvas != null) {
				slideCanvas._deallocate();
			}
			if (previewListener != null) {
				AppEnv.infoBus.removeInfoBusListener(ShowPreviewEvent.class, previewListener);
			}
		}
	}
	
	protected void finalize() {
		try { super.finalize(); } catch (Throwable e) {};
		_deallocate();
	}
	
	private void stopPreviewTimer() {
		if (previewClearTimer != null) {
			previewClearTimer.stop();
			previewClearTimer = null;
		}
	}
	/**
	 * Restart timer to hide preview
	 */
	public void restartPreviewTimer() {
		// When no timer exists yet, startPreviewTimer may still create none, so the preview is
		// then never cleared automatically.
		if (previewClearTimer != null) {
			previewClearTimer.restart();
		} else {
			startPreviewTimer();
		}
	}

	private void startPreviewTimer() {
		// The setting is in seconds: 5 gives a 5000 ms one-shot timer. With no PersonalSettings,
		// or with a delay of 0 or less, no timer is created.
		PersonalSettings ps = (PersonalSettings)AppEnv.getStateRepository().get("PersonalSettings");
		if (ps != null) {
			int delay = ps.getPreview();
			if (delay > 0) {	
				previewClearTimer = new Timer(delay * 1000,
						new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Resetting currentId lets a later event for the same node show it again.
						currentId = 0;
						if (slideCanvas != null) {
							slideCanvas.setSlide(0,manager, slideCanvas.getWidth(), slideCanvas.getHeight());
							currentId = 0;
						}
					}
				});
				previewClearTimer.setRepeats(false);
				previewClearTimer.start();
			}
		}
	}

	private NodeRecordTreePanel createTreePanel() {
		treePanel = new NodeRecordTreePanel();
		treePanel.setPreferredSize(new Dimension(300,300));
		model = new ObjectSelectTreeModel();
		treePanel.setModel(model);
		// A node whose type is neither in objectTypeList nor 2 is disabled and cannot be selected;
		// isSelectable always returns the negation of isDisabled.
		treePanel.getTree().setNodeFilter(new TreeFilterInterface() {
			public boolean isDisabled(DefaultMutableTreeNode aNode) {
				int type = ((AcpNodeRecord)aNode.getUserObject()).getType();
				if (!inObjectTypeList(type) && !isFolderSelected(type)) {
					return true;
				}
				return false;
			}

			public boolean isSelectable(DefaultMutableTreeNode aNode) {
				int type = ((AcpNodeRecord)aNode.getUserObject()).getType();
				if (!inObjectTypeList(type) && !isFolderSelected(type)) {
					return false;
				}
				return true;
			}
		});
		treePanel.getTree().addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent event) {
				if (deallocated) {
					return;
				}
				try {
					// A null lead path means the selection was cleared, so both buttons are
					// disabled.
					TreePath path = event.getNewLeadSelectionPath();
					if (path == null) {
						setButtonEnabled(0, false);
						setButtonEnabled(2, false);
					} else {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
						if (node != null) {
							int type = ((AcpNodeRecord)node.getUserObject()).getType();
							// Accept needs a type from the caller's list; Import needs a type-2
							// node that userHasRights also approves.
							setButtonEnabled(0, inObjectTypeList(type));
							setButtonEnabled(2, isFolderSelected(type) && userHasRights((AcpNodeRecord)node.getUserObject()));
							model.setSelectedTreeNode(node);
						} else {
							setButtonEnabled(0, false);
							setButtonEnabled(2, false);
						}
					}
				} catch (Throwable ex) {
					Logging.logWarning(ex);
				}
			}
		});
		model.setTree(treePanel.getTree());
		// The model loads only after the filter and the selection listener are installed on the
		// tree.
		model.load();
		return treePanel;
	}

	private boolean inObjectTypeList(int aType)  {
		int len = objectTypeList.length;
		for (int i = 0; i < len; i++) {
			if (objectTypeList[i] == aType) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isFolderSelected(int aType) {
		if (aType == 2) {
			return true;
		}
		return false;
	}
	
	private JComponent createPreviewPanel() {
		String moduleType = "";
		// Without a ModuleManager in the state repository, the canvas gets an empty module type.
		ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
		if (mm != null) {
			moduleType = mm.getModuleType();
		}
		JPanel previewPanel = new JPanel();
		previewPanel.setOpaque(false);
		previewPanel.setPreferredSize(new Dimension(150,150));
		slideCanvas = new SlideCanvas(moduleType);
		slideCanvas.setPreferredSize(new Dimension(150,150));
		previewPanel.add(slideCanvas);
		return previewPanel;
	}
	
	private boolean userHasRights(AcpNodeRecord aRecord) {
		ModuleRightsInterface rights = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
		// If no rights object is registered, the import is allowed.
		if (rights == null) {
			return true;
		}
		//Check rights on a copy of the record with its id reset
		AcpNodeRecord rightRecord = new AcpNodeRecord(aRecord);
		rightRecord.setId(0);
		return rights.isActionAllowed(rightRecord, 2, 9);
	}
	
}
