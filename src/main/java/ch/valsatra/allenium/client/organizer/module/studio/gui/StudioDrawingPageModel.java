/*
 * Page model for the studio. It builds one page node, attaches a StudioEventHandler for input and
 * keyboard focus, and installs the page in the page panel when a StudioSlideLoaded event arrives.
 * State is shared through AppEnv's state repository under "PagePanel", "StudioSlideHandler" and
 * "Toolbox". Node, info and lob update requests are forwarded to the page and the slide handler
 * when they concern the loaded record. `createPages` has to run before the slide-loaded event,
 * because the listener uses `page`. `_deallocate`, which `finalize` also calls, unregisters the
 * listener and releases the handler and the current slide.
 */
package ch.valsatra.allenium.client.organizer.module.studio.gui;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.gui.pane.page.PageContainer;
import ch.valsatra.allenium.client.gui.pane.page.PageInterface;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.organizer.module.studio.handler.StudioEventHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideLoaded;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.BasePageModel;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.PNode;

import javax.swing.tree.DefaultMutableTreeNode;

public class StudioDrawingPageModel extends BasePageModel implements Deallocate {

  private transient boolean deallocated;
  /**
   * Created as a field initializer so it is ready when the constructor registers it.
   */
  private transient InfoBusListener slideLoadedListener = new SlideLoadedListener();
  private PNode page;
  private StudioEventHandler handler;

  public StudioDrawingPageModel() {
    AppEnv.infoBus.addInfoBusListener(StudioSlideLoaded.class, slideLoadedListener);
  }

  public void _deallocate() {
    // The superclass cleanup runs on every call; only the local cleanup below is guarded by the
    // flag.
    super._deallocate();
    if (!deallocated) {
      deallocated = true;
      AppEnv.infoBus.removeInfoBusListener(StudioSlideLoaded.class, slideLoadedListener);
      if (handler != null) {
        // `handler` is set only when `createPages` found a PagePanel, and `page` was assigned just
        // before, so `page` is non-null here.
        page.removeInputEventListener(handler);
        PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
        if (pagePanel != null) {
          // Keyboard focus is cleared only if it still points at this handler, so focus held by
          // another component is left alone.
          if (pagePanel.getCanvas().getRoot().getDefaultInputManager().getKeyboardFocus() == handler) {
            pagePanel.getCanvas().getRoot().getDefaultInputManager().setKeyboardFocus(null);
          }
        }
        handler._deallocate();
        handler = null;
      }
      // The slide held by the shared slide handler is released together with this model.
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      if (studioObject != null) {
        if (studioObject.getSlide() != null) {
          studioObject.getSlide()._deallocate();
        }
      }
    }
  }

  /**
   * Runs the cleanup if it was never called explicitly; the flag turns a second call into a no-op.
   * Any Throwable from the superclass finalizer is swallowed.
   */
  protected void finalize() {
    _deallocate();
    try {
      super.finalize();
    } catch (Throwable t) {
    }
  }

  protected SlideManagerInterface createSlideManager() {
    return new StudioSlideManager();
  }

  public void createPages(Class aPageClass, DefaultMutableTreeNode aNode) throws InstantiationException, IllegalAccessException {
    treeNode = aNode;
    // The page class needs a no-argument constructor `newInstance` can reach, or the declared
    // exceptions are thrown. The instance is later also cast to PageInterface.
    page = (PNode) aPageClass.newInstance();
    PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
    if (pagePanel != null) {
      handler = new StudioEventHandler(pagePanel.getCanvas(), this);
      page.addInputEventListener(handler);
      // The handler takes keyboard focus immediately, and its marquee node is added as a child of
      // the page so it is drawn with it.
      pagePanel.getCanvas().getRoot().getDefaultInputManager().setKeyboardFocus(handler);
      page.addChild(handler.getMarquee());
    }
  }

  /**
   * Background-load notifications are deliberately ignored by this model.
   */
  protected void processSlideBackgroundLoaded(Throwable aException, boolean aReloaded, AcpNodeRecord aRecord, Slide aSlide) {
  }

  public PNode getPage() {
    return page;
  }

  protected void processNodeUpdateReq(AcpNodeRecord aRecord) {
    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
    if (studioObject != null) {
      // Updates are dropped after deallocation or before `createPages` has created the page.
      if (!deallocated && page != null) {
        // Only a record whose id matches the currently loaded studio record updates the page and
        // the slide.
        if (aRecord.getId() == studioObject.getRecord().getId()) {
          ((PageInterface) page).setNodeInfo(aRecord.getIdentifier(), aRecord.getComment());
          ((PageInterface) page).setNodeData(aRecord.getData());
          studioObject.updateSlide(aRecord, false);
        }
      }
    }
  }

  protected void processNodeInfoUpdateReq(AcpInfoRecord aRecord) {
    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
    if (!deallocated && page != null) {
      // Requires the tree node set in `createPages`. Only identifier and comment reach the page,
      // and the loaded record takes over the info record.
      if (treeNode != null) {
        if (aRecord.getId() == studioObject.getRecord().getId()) {
          ((PageInterface) page).setNodeInfo(aRecord.getIdentifier(), aRecord.getComment());
          studioObject.getRecord().updateInfoRecord(aRecord);
        }
      }
    }
  }

  protected void processNodeLobUpdateReq(AcpNodeRecord aRecord) {
    if (!deallocated && treeNode != null) {
      // Only lob updates with type 6 cause the slide handler to reload the slide.
      if (aRecord.getType() == 6) {
        StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
        studioObject.reloadSlide();
      }
    }
  }

  private class SlideLoadedListener implements InfoBusListener {
    public void processInfoBusEvent(InfoBusEvent evt) {
      // Assumes `createPages` already produced a page that implements PageInterface.
      PageInterface pageInterface = (PageInterface) page;
      pageInterface.setModel(StudioDrawingPageModel.this);
      pageInterface.enforceClipBounds(false);
      PagePanel pagePanel = (PagePanel) AppEnv.getStateRepository().get("PagePanel");
      if (pagePanel != null) {
        // Each load wraps the page in a fresh PageContainer and replaces the panel's container
        // with it.
        PageContainer pageContainer = new PageContainer();
        pageContainer.addChild(page);
        pagePanel.setPageContainer(pageContainer);
      }
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      // The page receives the slide together with the record's type, and only when a slide has
      // been loaded.
      if (studioObject.getSlide() != null) {
        ((PageInterface) page).setSlide(studioObject.getSlide(), studioObject.getRecord().getType());
      }
      Toolbox toolbox = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
      // The toolbox, if registered, is repainted after every slide load.
      if (toolbox != null) {
        toolbox.repaint();
      }
    }
  }
}
