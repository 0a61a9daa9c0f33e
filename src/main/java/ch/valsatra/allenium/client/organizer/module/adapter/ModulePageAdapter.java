package ch.valsatra.allenium.client.organizer.module.adapter;

import ch.valsatra.allenium.client.gui.pane.page.PageContainer;
import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.ComboboxHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.panel.middle.data.album.AlbumPage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.attribute.AttributePage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.cover.CoverPage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette.EtiquetteSignPage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.MultipleNodePageModel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.SingleNodePageModel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.etiquette.EtiquettePageModel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.object.ObjectPage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.xmldata.XmlDataPage;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.util.HashMap;
import java.util.Map;

/**
 * define a base class for the PagePanel creation This class controls the
 * creation of the pages for each module depending on the selected ACTION_LAYOUT
 * and the current selected TreeNode
 */
public class ModulePageAdapter implements Deallocate {

	/**
	 * true if this adapter was already deallocated
	 */
	private boolean deallocated;

	/**
	 * last selected node to prevent the page reset if this node was already
	 * selected
	 */
	private Object lastSelected;

	/**
	 * last selected layout to prevent the page reset if the same layout was already
	 * created
	 */
	private int lastLayout = -10;

	/**
	 * create the adapter
	 */
	public ModulePageAdapter() {
		// install the listeners
		AppEnv.getStateRepository().addRepositoryListener("NodeHandler", selectedListener);
		// The listener fields are assigned before this body runs because instance initializers
		// always run first, even though they are declared further down.
		AppEnv.getStateRepository().addRepositoryListener("ACTION_LAYOUT", layoutListener);
	}

	/**
	 * deallocate the listeners and page panel
	 */
	public void _deallocate() {
		// Runs only once; finalize calls this again after any explicit call.
		if (!deallocated) {
			deallocated = true;
			// disconnect listeners
			AppEnv.getStateRepository().removeRepositoryListener("NodeHandler", selectedListener);
			AppEnv.getStateRepository().removeRepositoryListener("ACTION_LAYOUT", layoutListener);
			// deallocate the page panel
			PagePanel page = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
			if (page != null) {
				// The panel gets an empty container, so it no longer shows pages built by this
				// adapter.
				page.setPageContainer(new PageContainer());
			}
		}
	}

	/**
	 * finalize this class
	 */
	protected void finalize() {
		// perform the deallocation
		_deallocate();

		// call parent class
		try {
			super.finalize();
		} catch (Throwable ex) {
		}
	}

	/**
	 * create all the page components if the selected node and/or the selected
	 * layout was not changed, nothing will be redrawn at all
	 */
	protected void createPages() {
		// get the selected node
		PagePanel page = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
		SelectedNodeHandlerInterface snh = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		// With no node selected, the current pages stay as they are and lastSelected is not
		// touched.
		if (snh == null || snh.getNode() == null)
			return;
		// now check the last selected node or layout
		ComboboxHandlerInterface st = (ComboboxHandlerInterface) AppEnv.getStateRepository().get("ACTION_LAYOUT");
		// The node is compared by identity. Because lastLayout starts at -10, which is never a
		// valid index, the first call with a valid layout always builds pages.
		if (lastSelected != null && lastSelected == snh.getNode()) {
			// now check the layout
			if (st != null && st.getSelected() == lastLayout) {
				// no changes at all
				return;
			}
		}
		// ok store our current selected values
		lastSelected = snh.getNode();

		// check for the selected page to show
		if (st == null || st.getSelected() < 0 || st.getSelected() >= st.getNames().length) {
			// nothing to do
			page.setPageContainer(new PageContainer());
			// lastSelected was already updated but lastLayout was not, so a later valid layout on
			// the same node still rebuilds.
			return;
		}
		// Only an in-range index is remembered.
		lastLayout = st.getSelected();
		// get the page name
		String pageName = st.getNames()[st.getSelected()];
		// create page and model instances
		PageCreationData creationData = pageCreatorData.get(pageName);
		// A layout name without an entry in pageCreatorData leaves an empty page.
		if (creationData == null) {
			// nothing to do
			page.setPageContainer(new PageContainer());
			return;
		}
		// create the data
		try {
			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository()
					.get("NodeHandler");
			// The model class needs an accessible no-argument constructor. The model builds the
			// pages itself; any failure is logged and leaves an empty page.
			PageModelInterface model = (PageModelInterface) creationData.modelClass.newInstance();
			// create the pages for the model
			model.createPages(creationData.pageClass, selected.getNode());
		} catch (Throwable ex) {
			Logging.logWarning(ex);
			page.setPageContainer(new PageContainer());
		}
	}

	/**
	 * selected node change listener
	 */
	private StateRepositoryListener selectedListener = new StateRepositoryListener() {
		// Events arriving after _deallocate are ignored.
		public void repositoryChanged(String key) {
			if (deallocated)
				return;
			// redraw the pages
			createPages();
		}
	};

	/**
	 * layout change listener
	 */
	private StateRepositoryListener layoutListener = new StateRepositoryListener() {
		public void repositoryChanged(String key) {
			if (deallocated)
				return;
			// redraw the pages
			createPages();
		}
	};

	/**
	 * all the class info needed to create the page and the model
	 */
	private static class PageCreationData {
		/**
		 * the pane class to create
		 */
		public Class<?> pageClass;

		/**
		 * the model class to create
		 */
		public Class<?> modelClass;

		/**
		 * create the data
		 */
		public PageCreationData(Class<?> aPageClass, Class<?> aModelClass) {
			pageClass = aPageClass;
			modelClass = aModelClass;
		}
	}

	/**
	 * all known pages for show the data
	 */
	private static Map<String, PageCreationData> pageCreatorData = new HashMap<String, PageCreationData>();

	static {
		// define all page model
		pageCreatorData.put("PAGE_ALBUM", new PageCreationData(AlbumPage.class, MultipleNodePageModel.class));
		// Keys must match the names returned by the ACTION_LAYOUT handler's getNames(). An
		// unmatched name shows an empty page.
		pageCreatorData.put("PAGE_COVER", new PageCreationData(CoverPage.class, SingleNodePageModel.class));
		pageCreatorData.put("PAGE_OBJECT", new PageCreationData(ObjectPage.class, SingleNodePageModel.class));
		pageCreatorData.put("PAGE_XML_DATA", new PageCreationData(XmlDataPage.class, SingleNodePageModel.class));
		pageCreatorData.put("PAGE_ETIQUETTE", new PageCreationData(EtiquetteSignPage.class, EtiquettePageModel.class));
		pageCreatorData.put("PAGE_ATTRIBUTE", new PageCreationData(AttributePage.class, SingleNodePageModel.class));
	}
}
