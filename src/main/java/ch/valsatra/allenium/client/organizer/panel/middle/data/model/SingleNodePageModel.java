/*
 * Shows a single node on one page together with its slide. createPages builds the page, mounts it
 * on the page panel and queues a SlideBackgroundLoader for the node's record. The result returns
 * through processSlideBackgroundLoaded, which hands the slide to the page. Update requests for the
 * same node id cancel any pending load before queuing a new one, so slideLoader refers only to the
 * latest job; _deallocate cancels that job.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.gui.pane.page.PageContainer;
import ch.valsatra.allenium.client.gui.pane.page.PageInterface;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.PNode;

import javax.swing.tree.DefaultMutableTreeNode;

public class SingleNodePageModel extends BasePageModel implements
		Deallocate {
	private transient boolean deallocated;
	/**
	 * The pending load job, or null once its result has arrived. It is kept so that updates and
	 * _deallocate can cancel it by id.
	 */
	protected transient SlideBackgroundLoader slideLoader;
	protected PageInterface page;

	public void _deallocate() {
		super._deallocate();
		if (!deallocated) {
			deallocated = true;
			if (slideLoader != null) {
				AppEnv.removeBatchJob(slideLoader.getId());
			}
		}
	}

	protected void finalize() {
		_deallocate();
		super.finalize();
	}

	/**
	 * Each call replaces the page and queues a new load for getRecord().
	 */
	public void createPages(Class aPageClass, DefaultMutableTreeNode aNode)
			throws InstantiationException, IllegalAccessException {
		treeNode = aNode;
		page = (PageInterface) aPageClass.newInstance();
		page.setModel(this);
		PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get(
				"PagePanel");
		if (pagePanel != null) {
			PageContainer pg = new PageContainer();
			pg.addChild((PNode) page);
			pagePanel.setPageContainer(pg);
		}
		slideLoader = new SlideBackgroundLoader(getRecord());
		AppEnv.addBatchJob(slideLoader);
	}

	//BasePageModel
	protected void processSlideBackgroundLoaded(Throwable aException,
			boolean aReloaded, AcpNodeRecord aRecord, Slide aSlide) {
		// Cleared first, even when the load failed.
		slideLoader = null;

		if (aException != null) {
			AppEnv.infoBus
					.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(
							aException));
		}
		// A reloaded slide is already on the page, so only a repaint is needed.
		if (aReloaded) {
			aSlide.repaint();
		} else if (aSlide != null) {
			page.setSlide(aSlide, aRecord.getType());
			aSlide.repaint();
		}
	}

	protected void processNodeUpdateReq(AcpNodeRecord aRecord) {
		if (deallocated || (page == null) || (treeNode == null)) {
			return;
		}
		// Requests for any other id are ignored.
		if (aRecord.getId() == getRecord().getId()) {
			page.setNodeInfo(aRecord.getIdentifier(), aRecord.getComment());
			page.setNodeData(aRecord.getData());

			if (slideLoader != null) {
				AppEnv.removeBatchJob(slideLoader.getId());
			}
			slideLoader = new SlideBackgroundLoader(aRecord);
			AppEnv.addBatchJob(slideLoader);
		}
	}

	protected void processNodeInfoUpdateReq(AcpInfoRecord aRecord) {
		if (deallocated || (page == null) || (treeNode == null)) {
			return;
		}
		if (aRecord.getId() == getRecord().getId()) {
			page.setNodeInfo(aRecord.getIdentifier(), aRecord.getComment());

			if (slideLoader != null) {
				AppEnv.removeBatchJob(slideLoader.getId());
			}
			// Reloads from getRecord() rather than from the info record.
			slideLoader = new SlideBackgroundLoader(getRecord());
			AppEnv.addBatchJob(slideLoader);
		}
	}

	protected void processNodeLobUpdateReq(AcpNodeRecord aRecord) {
		if (deallocated || (treeNode == null)) {
			return;
		}
		// Acts only when the record's type is 6 and its id matches this node.
		if ((aRecord.getType() == 6)
				&& (aRecord.getId() == getRecord().getId())) {
			if (slideLoader != null) {
				AppEnv.removeBatchJob(slideLoader.getId());
			}
			slideLoader = new SlideBackgroundLoader(aRecord);
			AppEnv.addBatchJob(slideLoader);
		}
	}
}//class
