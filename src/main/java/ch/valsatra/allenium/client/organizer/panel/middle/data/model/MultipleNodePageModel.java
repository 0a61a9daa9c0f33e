/*
 * Shows the children of one tree node as a paged album, with twelve slots per page. createPages
 * builds the first page, registers a listener and asks the shared tree model to expand the node.
 * When TreeChildrenLoaded arrives for that node, populatePages adds the other pages, fills in the
 * titles and queues one SlideBackgroundLoader per child as a batch job. Finished slides return
 * through processSlideBackgroundLoaded and are placed by child index. The entries array is the
 * shared state: it maps each child index to its record, its shown slide and its pending loader,
 * and the update requests and TreeChildrenChanged events rewrite it in place.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.gui.pane.page.PageAlbumInterface;
import ch.valsatra.allenium.client.gui.pane.page.PageContainer;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeChildrenChanged;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeChildrenLoaded;
import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public class MultipleNodePageModel extends BasePageModel
									implements Deallocate
{
	/**
	 * Set once by _deallocate. The listeners and callbacks test it, so events that arrive after
	 * release do nothing.
	 */
	private transient boolean deallocated;
	/**
	 * Page p shows children 12*p to 12*p+11 and has page number p+1; the array starts with one
	 * element and later grows or shrinks with the child count.
	 */
	private transient PageAlbumInterface pages[];
	/**
	 * Non-null only between expandTreeNode and populatePages, so _deallocate removes it only if
	 * the children never arrived.
	 */
	private transient TreeNodeExpandedListener expandedListener;
	private transient TreeChildrenChangedListener childrenchangedListener =
		new TreeChildrenChangedListener();
	/**
	 * Kept so that later pages are created by reflection with the same type as the first one.
	 */
	private Class pageClass;
	/**
	 * entries[i] belongs to child i of treeNode and is shown on page i/12, slot i%12. The array is
	 * null until populatePages runs.
	 */
	private NodeEntry entries[];

	public MultipleNodePageModel()
	{
		// Registered at construction, before any node is set, and removed only in _deallocate.
		AppEnv.infoBus.addInfoBusListener(TreeChildrenChanged.class,
			childrenchangedListener);
	}

	public void _deallocate()
	{
		super._deallocate();
		// Makes repeated calls, for example an explicit call followed by finalize, release
		// everything only once.
		if (!deallocated)
		{
			deallocated = true;
			if (expandedListener != null)
			{
				AppEnv.infoBus.removeInfoBusListener(TreeChildrenLoaded.class,
					expandedListener);
			}
			AppEnv.infoBus.removeInfoBusListener(TreeChildrenChanged.class,
				childrenchangedListener);
			if (entries != null)
			{
				for (int i = 0; i < entries.length; i++)
				{
					// Queued loaders are cancelled by id, and every slide still held is released.
					if ((entries[i] != null) && (entries[i].loader != null))
					{
						AppEnv.removeBatchJob(entries[i].loader.getId());
					}
					if ((entries[i] != null) && (entries[i].slide != null))
					{
						entries[i].slide._deallocate();
					}
				}
			}
		}
	}

	protected void finalize()
	{
		_deallocate();
		super.finalize();
	}

	/*
	 * Layout of pages and children:
	 * The toplevel container has 4x3 children.
	 * 1st Page:  0-11, 2nd Page: 12-23, 3rd Page: 24-35, etc.
	 * 
	 * @see BasePageModel#getTreeChildIndex(int, int)
	 */
	public int getTreeChildIndex(int aPage, int aIndex)
	{
		// Pages are 1-based and slots run from 0 to 11, so page 2, slot 3 gives 12*1+3 = 15. This
		// is the inverse of the i/12, i%12 split used elsewhere.
		return (12 * (aPage - 1) + aIndex);
	}

	private void expandTreeNode()
	{
		// The listener is registered before expansion is requested, so a TreeChildrenLoaded event
		// fired during the expand call is still caught.
		expandedListener = new TreeNodeExpandedListener();
		AppEnv.infoBus.addInfoBusListener(TreeChildrenLoaded.class,
			expandedListener);

		ModelTreeNodeMap treemodel = (ModelTreeNodeMap) AppEnv.getStateRepository().get(
			"ModuleTree");
		treemodel.expandTreeNode(treeNode);
	}

	public void createPages(Class aPageClass, DefaultMutableTreeNode aNode)
		throws InstantiationException, IllegalAccessException
	{
		// A second call is ignored once a node is set, so the pages and listeners are created only
		// once.
		if (treeNode != null)
		{
			return;
		}

		treeNode = aNode;
		pageClass = aPageClass;

		pages = new PageAlbumInterface[1];
		// The casts require the page class to have a no-arg constructor and to implement
		// PageAlbumInterface and extend PNode.
		pages[0] = (PageAlbumInterface) pageClass.newInstance();
		pages[0].setModel(this);
		pages[0].setPageNumber(1);
		PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
		// Without a page panel the page is built but not mounted, and populatePages later returns
		// early in the same case.
		if (pagePanel != null)
		{
			PageContainer pg = new PageContainer();
			pg.addChild((PNode)pages[0]);
			pagePanel.setPageContainer(pg);
		}

		expandTreeNode();
	}

	private void populatePages()
	{
		// The listener is dropped first, so that later TreeChildrenLoaded events for the same node
		// do not populate the pages again.
		AppEnv.infoBus.removeInfoBusListener(TreeChildrenLoaded.class,
			expandedListener);
		expandedListener = null;

		ModuleRightsInterface mri = (ModuleRightsInterface) AppEnv.getStateRepository().get(
			"ModuleRights");
		PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
		if (pagePanel == null)
		{
			return;
		}

		try
		{
			int n = treeNode.getChildCount();
			// Ceiling division: 12 children give 1 page and 13 give 2. Zero children give 0, which
			// is raised to 1 below.
			int pagecount = (n + 11) / 12;
			if (pagecount == 0)
			{
				pagecount = 1;
			}
			// Page 1 from createPages stays at index 0; only pages 2 and up are created and added
			// to the panel.
			if (pagecount != 1)
			{
				PageAlbumInterface current = pages[0];
				pages = new PageAlbumInterface[pagecount];
				pages[0] = current;
				for (int i = 1; i < pagecount; i++)
				{
					pages[i] = (PageAlbumInterface) pageClass.newInstance();
					pages[i].setModel(this);
					pages[i].setPageNumber(i + 1);
					pagePanel.addPage(pages[i]);
				}
			}

			entries = new NodeEntry[n];
			for (int i = 0; i < n; i++)
			{
				DefaultMutableTreeNode child =
					(DefaultMutableTreeNode) treeNode.getChildAt(i);
				AcpNodeRecord r = (AcpNodeRecord) child.getUserObject();
				entries[i] = new NodeEntry();
				entries[i].record = new AcpNodeRecord(r);
				//page index = i%12. Same pattern each page (3 cols, 4 rows)
				int in = i % 12;
				int pg = i / 12;
				pages[pg].setChildTitle(in, r.getIdentifier(),
					mri.isActionAllowed(r, r.getType(), 6));
				entries[i].loader = new SlideBackgroundLoader(r);
			}
			// Loaders are queued only after every entry exists, so a load that finishes early is
			// found by findChildEntry.
			for (int i = 0; i < n; i++)
			{
				AppEnv.addBatchJob(entries[i].loader);
			}
		}
		catch (Throwable ex)
		{
			// Any failure, such as an instantiation error, is reported as a status event instead
			// of propagating to the info bus.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(
				ex));
		}
	}

	/**
	 * Linear search by record id that returns -1 when no entry matches. It skips null slots, which
	 * the remap in TreeChildrenChangedListener leaves behind for entries already moved.
	 */
	private int findChildEntry(long aId)
	{
		for (int i = 0; i < entries.length; i++)
		{
			if ((entries[i] != null) && (entries[i].record.getId() == aId))
			{
				return i;
			}
		}
		return -1;
	}

	protected void processSlideBackgroundLoaded(Throwable aException,
		boolean aReloaded, AcpNodeRecord aRecord, Slide aSlide)
	{
		// Results arriving after release are dropped without touching the slide.
		if (deallocated)
		{
			return;
		}
		if (aException != null)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(
				aException));
		}
		// A failed load may still deliver a slide, so the exception and the slide are handled
		// independently.
		if (aSlide != null)
		{
			ModuleRightsInterface mri =
				(ModuleRightsInterface) AppEnv.getStateRepository().get(
					"ModuleRights");
			int i = findChildEntry(aRecord.getId());
			if (i >= 0)
			{
				// The job has finished, so there is nothing left to cancel for this entry.
				entries[i].loader = null;
				// A reloaded slide is already on the page, so only a repaint is needed.
				if (aReloaded)
				{
					aSlide.repaint();
				}
				else
				{
					Slide oldSlide = entries[i].slide;
					entries[i].slide = aSlide;
					//page index = i%12. Same pattern each page (3 cols, 4 rows)
					int in = i % 12;
					int pg = i / 12;
					AcpNodeRecord r = entries[i].record;
					pages[pg].setChildSlide(in, entries[i].slide,
						r.getType(),
						mri.isActionAllowed(
							r, r.getType(), 6));
					// The old slide is released only after the page has been given the new one.
					if (oldSlide != null)
					{
						oldSlide._deallocate();
					}
				}
			}
			else
			{
				// The child is no longer listed, so its slide is released at once.
				aSlide._deallocate();
			}
		}
	}

	protected void processNodeUpdateReq(AcpNodeRecord aRecord)
	{
		// Requests are ignored until populatePages has filled the entries.
		if (deallocated || (entries == null) || (pages == null)
			|| (treeNode == null))
		{
			return;
		}
		// A change to the parent node itself updates the heading on every page and leaves the
		// child slots untouched.
		if (getRecord().getId() == aRecord.getId())
		{
			for (int i = 0; i < pages.length; i++)
			{
				pages[i].setNodeInfo(
					aRecord.getIdentifier(), aRecord.getComment());
			}
			return;
		}
		int i = findChildEntry(aRecord.getId());
		if (i >= 0)
		{
			ModuleRightsInterface mri =
				(ModuleRightsInterface) AppEnv.getStateRepository().get(
					"ModuleRights");

			//page index = i%12. Same pattern each page (3 cols, 4 rows)
			int in = i % 12;
			int pg = i / 12;

			if (!SystemUtility.equalObject(
				entries[i].record.getIdentifier(), aRecord.getIdentifier()))
			{
				pages[pg].setChildTitle(
					in, aRecord.getIdentifier(),
					mri.isActionAllowed(
						aRecord, aRecord.getType(), 6));
			}

			//The loading of slide/background is not executed while aSlide == null.
			//To prevent duplicate loading, remove current loading job.
			switch (incrementalUpdateSlide(aRecord, entries[i].record,
				entries[i].slide))
			{
				// Case 1: a still-pending loader is replaced by a fresh one for the new record;
				// otherwise a loader is built around the existing slide.
				case 1 :
					if (entries[i].loader != null)
					{
						AppEnv.removeBatchJob(entries[i].loader.getId());
						entries[i].loader = new SlideBackgroundLoader(aRecord);
						AppEnv.addBatchJob(entries[i].loader);
					}
					else
					{
						entries[i].loader =
							new SlideBackgroundLoader(aRecord, entries[i].slide);
						AppEnv.addBatchJob(entries[i].loader);
					}
					break;
				// Case 2 always restarts a full load, cancelling any pending one first.
				case 2 :
					if (entries[i].loader != null)
					{
						AppEnv.removeBatchJob(entries[i].loader.getId());
					}
					entries[i].loader = new SlideBackgroundLoader(aRecord);
					AppEnv.addBatchJob(entries[i].loader);
					break;
				default :
					break;
			}
			// Stored after the switch, because incrementalUpdateSlide compares the new record with
			// the stored one.
			entries[i].record = new AcpNodeRecord(aRecord);

		}
	}

	public void processNodeInfoUpdateReq(AcpInfoRecord aRecord)
	{
		if (deallocated || (entries == null) || (pages == null)
			|| (treeNode == null))
		{
			return;
		}
		if (getRecord().getId() == aRecord.getId())
		{
			for (int i = 0; i < pages.length; i++)
			{
				pages[i].setNodeInfo(
					aRecord.getIdentifier(), aRecord.getComment());
			}
			return;
		}
		int i = findChildEntry(aRecord.getId());
		if (i >= 0)
		{
			ModuleRightsInterface mri =
				(ModuleRightsInterface) AppEnv.getStateRepository().get(
					"ModuleRights");
			// The info record is merged into the stored record instead of replacing it, and the
			// loader below reads the merged record.
			entries[i].record.updateInfoRecord(aRecord);
			//page index = i%12. Same pattern each page (3 cols, 4 rows)
			int in = i % 12;
			int pg = i / 12;
			pages[pg].setChildTitle(in, aRecord.getIdentifier(),
				mri.isActionAllowed(aRecord, aRecord.getType(), 6));
			//Used entrie[i].record instead of aRecord because the record
			// contains lob infos!
			if (entries[i].loader != null)
			{
				AppEnv.removeBatchJob(entries[i].loader.getId());
			}
			entries[i].loader = new SlideBackgroundLoader(entries[i].record);
			AppEnv.addBatchJob(entries[i].loader);
		}
	}

	/**
	 * Restarts the load for a matching child without touching its title. Unlike the other
	 * requests, it does not check for the parent node's own id.
	 */
	protected void processNodeLobUpdateReq(AcpNodeRecord aRecord)
	{
		if (deallocated || (entries == null) || (pages == null)
			|| (treeNode == null))
		{
			return;
		}
		int i = findChildEntry(aRecord.getId());
		if (i >= 0)
		{
			if (entries[i].loader != null)
			{
				AppEnv.removeBatchJob(entries[i].loader.getId());
			}
			entries[i].loader = new SlideBackgroundLoader(aRecord);
			AppEnv.addBatchJob(entries[i].loader);
		}
	}

	private class TreeNodeExpandedListener implements
		InfoBusListener
	{
		public void processInfoBusEvent(InfoBusEvent evt)
		{
			if (deallocated)
			{
				return;
			}

			TreeChildrenLoaded e = (TreeChildrenLoaded) evt;
			// Identity comparison: only the loading of this exact tree node triggers population.
			if (e.getParent() == treeNode)
			{
				populatePages();
			}
		}

	}//class

	private class TreeChildrenChangedListener implements
		InfoBusListener
	{
		public void processInfoBusEvent(InfoBusEvent evt)
		{
			if (deallocated)
			{
				return;
			}

			try
			{
				TreeChildrenChanged e = (TreeChildrenChanged) evt;
				// Matches by the id of this model's record, not by tree node identity.
				if (e.getParentId() == getRecord().getId())
				{
					ModuleRightsInterface mri =
						(ModuleRightsInterface) AppEnv.getStateRepository()
							.get("ModuleRights");

					int n = treeNode.getChildCount();

					// The smallest index whose entry moved or is new; slots below it keep their
					// content. Example: children A,B,C become A,C, so C moves from 2 to 1 and this
					// becomes 1.
					int firstRemapEntry = -1;
					ArrayList<SlideBackgroundLoader> loaders =
						new ArrayList<SlideBackgroundLoader>();
					NodeEntry[] newentries = new NodeEntry[n];
					for (int i = 0; i < n; i++)
					{
						DefaultMutableTreeNode child =
							(DefaultMutableTreeNode) treeNode.getChildAt(i);
						AcpNodeRecord childrecord =
							(AcpNodeRecord) child.getUserObject();
						int j = findChildEntry(childrecord.getId());
						if (j >= 0)
						{
							newentries[i] = entries[j];
							// Nulling the old slot means that entries still non-null after the
							// loop belong exactly to removed children. It also stops one entry
							// from being matched twice.
							entries[j] = null;
							if ((firstRemapEntry < 0) && (i != j))
							{
								firstRemapEntry = i;
							}
						}
						else
						{
							//New child...
							newentries[i] = new NodeEntry();
							newentries[i].record =
								new AcpNodeRecord(childrecord);
							newentries[i].loader =
								new SlideBackgroundLoader(childrecord);
							loaders.add(newentries[i].loader);
							if (firstRemapEntry < 0)
							{
								firstRemapEntry = i;
							}
						}
					}

					//Optimize for the most case ... nothing has changed
					if ((firstRemapEntry < 0)
						&& (entries.length == newentries.length))
					{
						entries = newentries;
						return;
					}

					// Only trailing children were removed; for example, 5 children became 3 with
					// none moved. Every slot is then redrawn from index 0.
					if (firstRemapEntry < 0)
					{
						firstRemapEntry = 0;
					}
					PagePanel pagePanel =
						(PagePanel) AppEnv.getStateRepository().get("PagePanel");
					int pagecount = (n + 11) / 12;
					if (pagecount == 0)
					{
						pagecount = 1;
					}
					// Existing pages are kept, and the extra pages are appended and added to the
					// panel.
					if (pagecount > pages.length)
					{
						PageAlbumInterface[] newpages =
							new PageAlbumInterface[pagecount];
						System.arraycopy(pages, 0, newpages, 0, pages.length);
						//Add new pages
						for (int p = pages.length; p < pagecount; p++)
						{
							PageAlbumInterface np =
								(PageAlbumInterface) pageClass.newInstance();
							newpages[p] = np;
							np.setModel(MultipleNodePageModel.this);
							np.setPageNumber(p + 1);
							pagePanel.addPage(np);
						}
						pages = newpages;
					}
					else if (pagecount < pages.length)
					{
						// Each dropped page is taken off the panel before it is released, and its
						// model is cleared first.
						PageAlbumInterface[] oldpages = pages;
						PageAlbumInterface[] newpages =
							new PageAlbumInterface[pagecount];
						System.arraycopy(pages, 0, newpages, 0, pagecount);
						pages = newpages;
						for (int p = pagecount; p < oldpages.length; p++)
						{
							PageAlbumInterface removed = oldpages[p];
							if (pagePanel != null)
							{
								pagePanel.removePage(removed);
							}
							if (removed instanceof Deallocate)
							{
								removed.setModel(null);
								((Deallocate) removed)._deallocate();
							}
						}
					}

					//Update pages
					//First update children with index >= firstRemapEntry
					for (int i = firstRemapEntry; i < newentries.length; i++)
					{
						NodeEntry entry = newentries[i];
						//page index = i%12. Same pattern each page (3 cols, 4
						// rows)
						int in = i % 12;
						int pg = i / 12;
						AcpNodeRecord r = entry.record;
						pages[pg].setChildTitle(in, r.getIdentifier(),
							mri.isActionAllowed(
								r, r.getType(), 6));
						if (entry.slide != null)
						{
							pages[pg].setChildSlide(in, entry.slide,
								r.getType(),
								mri.isActionAllowed(
									r, r.getType(), 6));
						}
						else
						{
							pages[pg].setChildSlide(in, null, -1, false);
						}
					}

					//Clear the unused child slots on the last page
					int pg = newentries.length / 12;
					if (pg == (pages.length - 1))
					{
						for (int i = newentries.length % 12; i < 12; i++)
						{
							pages[pg].setChildTitle(i, null, false);
							pages[pg].setChildSlide(i, null, -1, false);
						}
					}

					//Release the slides of removed children
					for (int i = 0; i < entries.length; i++)
					{
						if ((entries[i] != null) && (entries[i].slide != null))
						{
							entries[i].slide._deallocate();
						}
					}
					entries = newentries;

					// Loaders for new children are queued only after entries is replaced, so their
					// results find the new entries.
					Iterator<SlideBackgroundLoader> iter = loaders.iterator();
					while (iter.hasNext())
					{
						AppEnv.addBatchJob(iter.next());
					}
				}
			}
			catch (Throwable ex)
			{
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(
					new StatusMessageExceptionEvent(ex));
			}
		}
	}//class

	/**
	 * Per-child holder: the record, the shown slide (null until loaded) and the pending loader
	 * (null when none).
	 */
	private static class NodeEntry
	{
		public NodeEntry()
		{
		}

		public AcpNodeRecord record;
		public Slide slide;
		public SlideBackgroundLoader loader;
	}//class

}//class
