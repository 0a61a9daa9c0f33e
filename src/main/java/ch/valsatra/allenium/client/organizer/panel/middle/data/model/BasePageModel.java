/*
 * Base for page models that show a slide for a tree node whose user object is an AcpNodeRecord.
 * The constructor creates the slide manager and registers three info-bus listeners, which pass
 * node, info and lob update requests to the abstract process methods until _deallocate removes
 * them. Edits to title, image, comment and data become info or record updates sent through the
 * "NodeHandler" from the state repository, and records of type -1 are skipped.
 * SlideBackgroundLoader builds or reuses a slide off the event thread, loads its models, template
 * and resources, then gives the result to processSlideBackgroundLoaded on the event thread.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model;

import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateInfoReq;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.SlideCanvas;
import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.archive.ArchiveSlideManager;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeNodeRemoteSelect;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.model.ModelSlide;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Client side page model.
 * 
 */
public abstract class BasePageModel implements PageModelInterface, Deallocate {

	/**
	 * Node whose user object is the AcpNodeRecord shown; it is not assigned here, and most methods
	 * below dereference it without a null check, so it must be set before they run.
	 */
	protected DefaultMutableTreeNode treeNode;
	/**
	 * Created once in the constructor and passed to each loaded slide's loadModels.
	 */
	protected SlideManagerInterface manager;
	
	/**
	 * Set once by _deallocate; it stops a second removal and makes the listeners ignore events
	 * that arrive later.
	 */
	private transient boolean deallocated;
	
	public BasePageModel() {
		// createSlideManager is overridable and runs from the constructor, so a subclass override
		// runs before that subclass's own fields are initialised.
		manager = createSlideManager();
		// The listener fields are initialised before this constructor body runs, so the instances
		// registered here are non-null and are the same ones _deallocate removes.
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateReq.class, nodeUpdateListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateInfoReq.class, nodeUpdateInfoListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeLobUpdateReq.class, lobUpdateListener);
	}
	
	public void _deallocate() {
		// The flag is set before unregistering, so repeated calls from code and from finalize
		// remove the listeners only once.
		if (!deallocated) { deallocated = true;
			AppEnv.infoBus.removeInfoBusListener(AcpNodeUpdateReq.class, nodeUpdateListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeUpdateInfoReq.class, nodeUpdateInfoListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeLobUpdateReq.class, lobUpdateListener);
		}
	}
	
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
			// when called from within finalizer, ignoring exception is valid behavior
		}
	}
	
	public DefaultMutableTreeNode getTreeNode() { return treeNode; }

	/**
	 * Returns null when no tree node is set; getNodeTitle, getNodeComment and getNodeData call
	 * through it without checking.
	 */
	protected AcpNodeRecord getRecord() {
		if (treeNode != null) { 
			return (AcpNodeRecord)treeNode.getUserObject(); 
		}
		else return null;
	}
	
	protected SlideManagerInterface createSlideManager() {
		return new ArchiveSlideManager(); 
	}
	
	/**
	 * Retrieves the full path of this node e.g. <code>"organizer.sales.orderBook"</code>.
	 * <p>Note: You may override this method. Return an unique id that describes the path
	 * of the node to locate it in the hierarchy. 
	 */

	public String getNodePath() {
		// The path runs from the root down to this node; index 0 is skipped and replaced by the
		// fixed root id, so a path root, sales, orderBook gives "organizer.sales.orderBook". Every
		// non-root user object must be an AcpNodeRecord or the cast fails.
		Object[] userpath = treeNode.getUserObjectPath();
		StringBuffer sb = new StringBuffer();
		sb.append("organizer"); // fixed root id instead of the root node's identifier
		for (int i=1; i<userpath.length; i++) { 
			sb.append('.');
			sb.append( ((AcpNodeRecord)userpath[i]).getIdentifier() );
		}
		return sb.toString();
	}
	
	public String getNodeTitle() { return getRecord().getIdentifier(); }
	public String getNodeComment() { return getRecord().getComment(); }
	public String getNodeData() { return getRecord().getData(); }
	
	/**
	 * Checks action code 6 against the node currently selected in the NodeHandler, not against
	 * this model's treeNode.
	 */
	public boolean isNodeEditable() {
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		AcpNodeRecord r = selected.getRecord();
		ModuleRightsInterface mri = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
		return mri.isActionAllowed(r, r.getType(), 6);
	}
	
	/**
	 * Both act on the node selected in the NodeHandler, not on treeNode.
	 */
	public void updateNodeTitle(String aTitle) { localUpdateTitle( ((SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler")).getNode(), aTitle); }
	public void updateNodeImage(long aImageId) { localUpdateImage( ((SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler")).getNode(), aImageId); } 
	
	/**
	 * Returns the tree node index of the slide's child.
	 */
	public int getTreeChildIndex(int aPage, int aIndex) { return aIndex; }
	
	/**
	 * Indexes at or past the child count are ignored without an error.
	 */
	public void updateChildrenTitle(int aIndex, String aTitle) { 
		if (aIndex < treeNode.getChildCount()) { localUpdateTitle((DefaultMutableTreeNode)treeNode.getChildAt(aIndex), aTitle); }
	}
	
	public void updateChildImage(int aIndex, long aValue) { 
		if (aIndex < treeNode.getChildCount()) { localUpdateImage((DefaultMutableTreeNode)treeNode.getChildAt(aIndex), aValue); }
	}
	
	/**
	 * Copies the node's record into an info record, changes only the identifier and sends it
	 * through the NodeHandler, even when aNode is a child rather than the selected node.
	 */
	private void localUpdateTitle(DefaultMutableTreeNode aNode, String aTitle) {
		if (aNode != null) { 
			AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject();
			if (record.getType() != -1) {
				SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
				AcpInfoRecord info = record.createInfoRecord(); info.setIdentifier(aTitle);
				selected.updateInfo(info);
			}
		}
	}
	
	/**
	 * Same path as localUpdateTitle, changing only the image id.
	 */
	private void localUpdateImage(DefaultMutableTreeNode aNode, long aImageId) {
		if (aNode != null) { 
			AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject();
			if (record.getType() != -1) {
				SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
				AcpInfoRecord info = record.createInfoRecord(); info.setImageId(aImageId);
				selected.updateInfo(info);
			}
		}
	}
	
	/**
	 * Unlike the title and image updates, this returns quietly when no NodeHandler is registered.
	 */
	public void updateNodeComment(String aComment) {
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		if (selected != null) { 
			AcpNodeRecord record = selected.getRecord();
			if (record.getType() != -1) {
				AcpInfoRecord info = record.createInfoRecord(); info.setComment(aComment);
				selected.updateInfo(info);
			}
		}
	}
	
	public void updateNodeData(String aData) { 
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		if (selected != null) { 
			AcpNodeRecord record = selected.getRecord();
			if (record.getType() != -1) {  
				// Data changes travel as a full record copy through updateRecord, while comment,
				// title and image go through updateInfo.
				AcpNodeRecord newrecord = new AcpNodeRecord(record); newrecord.setData(aData);
				selected.updateRecord(newrecord); 
			}
		}
	}
	
	public Enumeration enumerateChildren() { return treeNode.children(); }

		
	/**
	 * Selects the child tree node at the given index by firing a remote select event.
	 */
	public void selectTreeNode(int aIndex) {
		if (aIndex < treeNode.getChildCount()) {
			DefaultMutableTreeNode childnode = (DefaultMutableTreeNode)treeNode.getChildAt(aIndex);
			AppEnv.infoBus.fireInfoBusEvent(new TreeNodeRemoteSelect(childnode), null);
		}
	}
	
	/**
	 * Returns 0 if no update is needed, 1 if the slide was updated in place, 2 if a full reload is needed.
	 */
	protected int incrementalUpdateSlide(AcpNodeRecord aNewRecord, AcpNodeRecord aOldRecord, Slide aSlide) {
		// Result by type: -1, 0 and 6 give 0. Types 3, 4, 5 and 411 give 0 when data is equal and
		// 2 otherwise. For type 2, old image 10 and new 11, the first PSlidePicture child showing
		// picture 10 is switched to 11 and 1 is returned. If no child shows 10, the result is 2.
		switch (aNewRecord.getType()) {
			case -1:
			case 0:
				return 0;
			case 2: {
				long oldimageid = aOldRecord.getImageId();
				long newimageid = aNewRecord.getImageId();
				if (oldimageid == newimageid) { return 0; }
				// compare image id with pictureId of first PSlidePicture (containing one)
				for (Iterator iter = aSlide.getChildrenIterator(); iter.hasNext(); ) {
					Object o = iter.next();
					if (o instanceof PSlidePicture) {
						PSlidePicture psi = (PSlidePicture)o;
						if (psi.getPictureId() == oldimageid) {
							psi.setPictureId(newimageid, aNewRecord.getType());
							return 1; // one is enough
						}
					}
				}
				// No picture showed the old id, so control reaches the final return and a full
				// reload (2) is requested.
				break;
			}
			case 3: 
			case 4: 
			case 5: 
			case 411: 
				return SystemUtility.equalObject(aNewRecord.getData(), aOldRecord.getData()) ? 0 : 2;
			case 6:
				return 0;
			case 7:
				if (SystemUtility.equalObject(aNewRecord.getData(), aOldRecord.getData())) {
					return 0;
				}
			// Type 7 with changed data falls through to here and gives 2, like any type not
			// listed.
			default:
				return 2;
		}
		return 2;
	}

	/**
	 * Called on the event thread by SlideBackgroundLoader; aException is set if any loading step
	 * threw, and aSlide may be null or only partly loaded.
	 */
	protected abstract void processSlideBackgroundLoaded(Throwable aException, boolean aReloaded, AcpNodeRecord aRecord, Slide aSlide);
	protected abstract void processNodeUpdateReq(AcpNodeRecord aRecord);
	protected abstract void processNodeInfoUpdateReq(AcpInfoRecord aInfoRecord);
	protected abstract void processNodeLobUpdateReq(AcpNodeRecord aRecord); // used for updating clients regarding lob changes
		
	/**
	 * The listeners are held in fields so that registration and removal use the same instances;
	 * each one drops events once deallocated is set.
	 */
	private InfoBusListener nodeUpdateListener = new InfoBusListener() {
		public void processInfoBusEvent(InfoBusEvent evt) {
			if (deallocated) { return; }
			AcpNodeUpdateReq req = (AcpNodeUpdateReq)evt;
			AcpNodeRecord r = req.getRecord();
			processNodeUpdateReq(r);
		}
	};
	
	private InfoBusListener nodeUpdateInfoListener = new InfoBusListener() {
		public void processInfoBusEvent(InfoBusEvent evt) {
			if (deallocated) { return; }
			AcpNodeUpdateInfoReq req = (AcpNodeUpdateInfoReq)evt;
			AcpInfoRecord r = req.getRecord();
			processNodeInfoUpdateReq(r);
		}
	};
	
	private InfoBusListener lobUpdateListener = new InfoBusListener() {
		public void processInfoBusEvent(InfoBusEvent evt) { 
			if (deallocated) { return; }
			AcpNodeLobUpdateReq req = (AcpNodeLobUpdateReq)evt;
			AcpNodeRecord r = req.getNode();
			processNodeLobUpdateReq(r);
		}
	};
	
	/**
	 * Loads a slide and its models and resources in the background.
	 */
	public class SlideBackgroundLoader extends ThreadPoolJobAdapter {

		/**
		 * Built lazily by getId from the hash code and then kept.
		 */
		private String id;
		
		private AcpNodeRecord record;
		private Slide slide;
		/**
		 * True when an existing slide was passed in; slide creation is then skipped and the flag
		 * is handed on to processSlideBackgroundLoaded.
		 */
		private boolean reloaded;
		private Throwable exception;

		/**
		 * Fresh load: the slide is created in executeInBackground. getId is called so the id is
		 * fixed when the job is built.
		 */
		public SlideBackgroundLoader(AcpNodeRecord aRecord) {
			this.record = aRecord;
			getId();
		}
		
		public SlideBackgroundLoader(AcpNodeRecord aRecord, String aParameter) {
			this.record = aRecord;
			getId();
		}
		
		/**
		 * Reload of an existing slide: creation is skipped and only models, template and resources
		 * are loaded again.
		 */
		public SlideBackgroundLoader(AcpNodeRecord aRecord, Slide aSlide) {
			this.record = aRecord;
			this.slide = aSlide;
			this.reloaded = true;
			getId();
		}
		
		public SlideBackgroundLoader(AcpNodeRecord aRecord, Slide aSlide, String aParameter) {
			this.record = aRecord;
			this.slide = aSlide;
			this.reloaded = true;
			getId();
		}
		
		public void executeInBackground() { 
			try {
				if (!reloaded) { 
					// The module type stays "" when no ModuleManager is registered.
					String moduleType = ""; ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
					if (mm != null) { moduleType = mm.getModuleType(); }
					slide = SlideCanvas.createSlide(record, moduleType);
				}

				// If createSlide returned null, nothing more is loaded and the event thread
				// receives a null slide with no exception.
				if (isCancelled() || slide == null) { return; }

				// Models are loaded with the outer page model's manager.
				slide.loadModels(manager);
				if (isCancelled()) { return; } // extra isCancelled check to conserve resources

				if (slide.getModel() instanceof ModelSlide) {
					((ModelSlide)slide.getModel()).loadTemplate();
				}

				// Every slide model loads resources; only a ModelSlide also loads its template
				// first.
				slide.getModel().loadResources();
			}
			catch (Throwable ex) {
				// Any error is stored instead of thrown so that executeInEventThread can report it
				// to processSlideBackgroundLoaded.
				exception = ex;
			}
		}
		
		/**
		 * On cancel, the slide is deallocated, including a slide passed in for reload, and
		 * processSlideBackgroundLoaded is not called.
		 */
		public void executeInEventThread() {
			if (isCancelled()) {
				// conserve resources
				if (slide != null) { slide._deallocate(); }
			}
			else {
				processSlideBackgroundLoaded(exception, reloaded, record, slide);
			}
		}
		
		/**
		 * Synchronized lazy creation; a hash code of 12345 gives "BasePageSlideLodaer12345".
		 */
		public synchronized String getId() {
			if (id == null) {
				StringBuffer sb = new StringBuffer();
				sb.append("BasePageSlideLodaer");
				sb.append(hashCode());
				id = sb.toString();
			}
			return id;
		}
	}
	
}
