/*
 * Builds the printable paper-sign pages for one tree node and shows them in the shared PagePanel.
 * createPages shows an empty page first, then builds at once or, for a node of type 2, expands the
 * node and waits for its TreeChildrenLoaded event. buildNodes gathers the matching records into
 * the sorted nodes array, and buildPages packs them onto pages and starts one background slide
 * loader per sign. Each loaded slide comes back through processSlideBackgroundLoaded, which finds
 * its entry by record id and gives the slide to that entry's painter.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model.etiquette;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.pane.page.PageContainer;
import ch.valsatra.allenium.client.gui.pane.page.PageInterface;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.papersign.PaperSignFilterDialogInterface;
import ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette.EtiquettePainter;
import ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette.EtiquetteSignPage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.BasePageModel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.ManagedPaperSignFilterInterface;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.SingleNodePageModel;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeChildrenChanged;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeChildrenLoaded;
import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.allenium.protocol.parser.SignProductFormatRecord;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *  Model for the paper sign pages.
 */
@SuppressWarnings({
    "unchecked", "rawtypes"
})
public class EtiquettePageModel extends SingleNodePageModel
{
  // Set by the first _deallocate call; it stops repeated cleanup and makes the listeners and late
  // slide loads do nothing.
  private transient boolean deallocated;
  // Published in the state repository under "ManagedPaperSignFilter" by buildNodes. It lets the
  // filter dialog reach the entries.
  protected transient ManagedPaperSignFilterInterface paperSignFilterManger = new ManagedPaperSignFilterInterface()
  {
    public PaperSignFilterDialogInterface[] getPaperSignFilterList()
    {
      // Returns the live nodes array rather than a copy, so setPrinted or setDecorated calls on
      // its entries change what the next buildPages run produces.
      return nodes;
    }

    public void setPaperSignFilterList(PaperSignFilterDialogInterface[] aList)
    {
      // Rebuilds the pages from the current nodes array and its printed flags.
      removeAllPages();
      remapPaperSigns();
    }
  };
  // Only non-null between expandTreeNode and the next buildNodes. It is a one-shot wait for the
  // node's children.
  protected transient TreeNodeExpandedListener expandedListener;
  // Registered for the model's whole life, so a change to the node's children rebuilds the pages.
  protected transient TreeChildrenChangedListener childrenchangedListener = new TreeChildrenChangedListener();
  // The candidate signs, sorted by product and then format. It is null until the first buildNodes
  // run and becomes an empty array when nothing matches.
  protected PrintNodeEntry[] nodes;
  // The page type used by createEmptyPage, so it must be set before that is called.
  protected Class pageClass;

  public EtiquettePageModel()
  {
    // Registered here and removed only in _deallocate, so every instance must be deallocated.
    AppEnv.infoBus.addInfoBusListener(TreeChildrenChanged.class,childrenchangedListener);
  }

  @Override
  public void _deallocate()
  {
    // Only the first call cancels the loaders, releases the slides and unregisters the listeners.
    // super._deallocate still runs on every call.
    if (!deallocated)
    {
      deallocated = true;
      AppEnv.getStateRepository().remove("ManagedPaperSignFilter",null);
      if (expandedListener != null)
      {
        AppEnv.infoBus.removeInfoBusListener(TreeChildrenLoaded.class,expandedListener);
      }
      AppEnv.infoBus.removeInfoBusListener(TreeChildrenChanged.class,childrenchangedListener);
      if (nodes != null)
      {
        for (int i = 0;i < nodes.length;i++)
        {
          if (nodes[i].loader != null)
          {
            AppEnv.removeBatchJob(nodes[i].loader.getId());
          }
          if (nodes[i].slide != null)
          {
            nodes[i].slide._deallocate();
          }
        }
      }
    }
    super._deallocate();
  }

  @Override
  protected void finalize()
  {
    // Uses the same cleanup as an explicit release. The deallocated flag makes this do nothing if
    // _deallocate already ran.
    _deallocate();
    super.finalize();
  }

  @Override
  protected SlideManagerInterface createSlideManager()
  {
    return new EtiquetteSlideManager();
  }

  @Override
  public void createPages(Class aPageClass,DefaultMutableTreeNode aNode) throws InstantiationException,IllegalAccessException
  {
    // Both fields must be stored before createEmptyPage, which instantiates pageClass.
    treeNode = aNode;
    pageClass = aPageClass;
    // Shows an empty page at once, so the panel is never blank while the children load or the
    // pages are built.
    createEmptyPage();
    if (((AcpNodeRecord)aNode.getUserObject()).getType() == 2)
    {
      // For a type 2 node the children may not be loaded yet, so page building waits for the
      // TreeChildrenLoaded event of this node.
      expandTreeNode();
    }
    else
    {
      populatePages();
    }
  }

  private void expandTreeNode()
  {
    // Registered before expandTreeNode is asked to load, so a load that finishes straight away is
    // not missed.
    expandedListener = new TreeNodeExpandedListener();
    AppEnv.infoBus.addInfoBusListener(TreeChildrenLoaded.class,expandedListener);
    ModelTreeNodeMap treemodel = (ModelTreeNodeMap)AppEnv.getStateRepository().get("ModuleTree");
    treemodel.expandTreeNode(treeNode);
  }

  protected void buildNodes() throws InstantiationException,IllegalAccessException
  {
    // Publishes the filter manager so the filter dialog can find the entries built below.
    AppEnv.getStateRepository().set("ManagedPaperSignFilter",paperSignFilterManger,null);
    // The wait for the children ends here, so a later load event for the same node does not
    // rebuild the pages again.
    if (expandedListener != null)
    {
      AppEnv.infoBus.removeInfoBusListener(TreeChildrenLoaded.class,expandedListener);
      expandedListener = null;
    }
    removeAllPages();
    // Entries from an earlier build are dropped, so their pending loaders are cancelled and their
    // slides released first.
    if (nodes != null)
    {
      for (int i = 0;i < nodes.length;i++)
      {
        if (nodes[i].loader != null)
        {
          AppEnv.removeBatchJob(nodes[i].loader.getId());
        }
        if (nodes[i].slide != null)
        {
          nodes[i].slide._deallocate();
        }
      }
    }
    ArrayList<PrintNodeEntry> list = new ArrayList();
    AcpNodeRecord tnrecord = (AcpNodeRecord)treeNode.getUserObject();
    int n = treeNode.getChildCount();
    // Children of types 3, 4 and 5 whose "target" attribute is 1 are collected. A node with no
    // children is tested against the same rule itself, so a single sign node yields at most one
    // entry.
    if (n >= 1)
    {
      for (int i = 0;i < n;i++)
      {
        Object o = ((DefaultMutableTreeNode)treeNode.getChildAt(i)).getUserObject();
        if (o instanceof AcpNodeRecord)
        {
          AcpNodeRecord r = (AcpNodeRecord)o;
          switch (r.getType())
          {
            case 3:
            case 4:
            case 5:
              if (r.getAttributes().getInt("target") == 1)
              {
                PrintNodeEntry entry = new PrintNodeEntry();
                entry.record = r;
                list.add(entry);
              }
              break;
          }
        }
      }
    }
    else
    {
      switch (tnrecord.getType())
      {
        case 3:
        case 4:
        case 5:
          if (tnrecord.getAttributes().getInt("target") == 1)
          {
            PrintNodeEntry entry = new PrintNodeEntry();
            entry.record = tnrecord;
            list.add(entry);
          }
          break;
      }
    }
    if (list.size() > 0)
    {
      nodes = sortPaperSignList(list);
    }
    else
    {
      // An empty array rather than null, so buildPages and processSlideBackgroundLoaded can always
      // read the length.
      nodes = new PrintNodeEntry[0];
    }
  }

  /**
   *  Creates the pages and puts them into the pagepanel corresponding to the modelling node.
   */
  protected void populatePages()
  {
    // Any failure is reported, leaving whatever pages exist at that point.
    try
    {
      // A failure in buildNodes skips buildPages and is reported as a status message.
      buildNodes();
      buildPages();
    }
    catch (Throwable e)
    {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(e));
    }
  }

  /**
   *  Builds the pages using the prepared list of PrintNodeEntries.
   */
  protected void buildPages()
  {
    boolean atLeastOnePagecreated = false;
    try
    {
      // Entries with the same sort key share a page while the page accepts more signs. When the
      // page is full or the key changes, a new page with the next number starts. Example: keys A,
      // A, B with room for two gives page 1 holding both A signs and page 2 holding B. If page 1
      // accepts only one sign, the second A opens page 2 and B opens page 3.
      if (nodes.length > 0)
      {
        EtiquetteSignPage currentPage = null;
        // One PaperSignInformation is reused for every entry; extractPaperSignInformation resets
        // it each time.
        PaperSignInformation signInformation = new PaperSignInformation();
        int pageNumber = 1;
        String sortKey = "";
        for (int i = 0;i < nodes.length;i++)
        {
          PrintNodeEntry entry = nodes[i];
          // Entries unchecked in the filter dialog are skipped and get no page, painter or loader.
          if (entry.printed)
          {
            atLeastOnePagecreated = true;
            extractPaperSignInformation(entry.record,signInformation);
            entry.productName = signInformation.productName;
            entry.formatName = signInformation.formatName;
            entry.width = signInformation.printFrameWidth;
            entry.height = signInformation.printFrameHeight;
            entry.printed = true;
            String key = EtiquetteUtility.getSortKey(entry.record,true);
            // A null currentPage means no page exists yet. The empty sortKey is never compared in
            // that case, so the first printed entry always opens a page.
            if ((currentPage != null) && sortKey.equals(key))
            {
              EtiquettePainter painter = new EtiquettePainter(currentPage.getWidth(),currentPage.getHeight());
              painter.setPaperSignRecord(entry.record.getIdentifier(),
                                         signInformation.printFrameWidth,signInformation.printFrameHeight,
                                         signInformation.visibleWidth,signInformation.visibleHeight,
                                         currentPage.getDecorated());
              if (currentPage.addPaperSign(painter))
              {
                entry.painter = painter;
                // The slide is loaded in the background and delivered later to
                // processSlideBackgroundLoaded, which looks up this entry by record id.
                entry.loader = new BasePageModel.SlideBackgroundLoader(entry.record);
                AppEnv.addBatchJob(entry.loader);
                continue;
              }
            }
            sortKey = key;
            // The entry's decorated flag is used only when a sign opens a new page. Signs added to
            // an existing page follow that page's setting.
            currentPage = createEtiquettePage(pageNumber++,signInformation.printFrameWidth,signInformation.printFrameHeight,entry.decorated);
            EtiquettePainter painter = new EtiquettePainter(currentPage.getWidth(),currentPage.getHeight());
            painter.setPaperSignRecord(entry.record.getIdentifier(),
                                       signInformation.printFrameWidth,signInformation.printFrameHeight,
                                       signInformation.visibleWidth,signInformation.visibleHeight,
                                       currentPage.getDecorated());
            currentPage.addPaperSign(painter);
            entry.painter = painter;
            entry.loader = new BasePageModel.SlideBackgroundLoader(entry.record);
            AppEnv.addBatchJob(entry.loader);
          }
        }
      }
      // If every entry was filtered out or there were none, the panel gets the default empty page
      // again.
      if (!atLeastOnePagecreated)
      {
        createEmptyPage();
      }
    }
    catch (Throwable ex)
    {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }
    // Runs even after a failure, so the panel lays out whatever pages were added.
    PagePanel pagePanel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    if (pagePanel != null)
    {
      pagePanel.validate();
      pagePanel.updateFitToPageSize();
    }
  }

  @Override
  protected void processSlideBackgroundLoaded(Throwable aException,boolean aReloaded,AcpNodeRecord aRecord,Slide aSlide)
  {
    // A load that finishes after the model was released only frees its slide.
    if (deallocated && (aSlide != null))
    {
      aSlide._deallocate();
      return;
    }
    if (aException != null)
    {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aException));
    }
    if (aSlide != null)
    {
      // Install the Slide
      int index = -1;
      // Matched by record id because the nodes array may have been rebuilt since the loader
      // started. A slide with no matching entry is freed below.
      for (int i = 0;i < nodes.length;i++)
      {
        if (nodes[i].record.getId() == aRecord.getId())
        {
          index = i;
          break;
        }
      }
      if (index >= 0)
      {
        // Clears the loader so deallocation no longer tries to cancel a finished job.
        nodes[index].loader = null;
        if (!aReloaded)
        {
          // The new slide is installed in the entry and its painter before the old one is
          // released.
          Slide oldSlide = nodes[index].slide;
          nodes[index].slide = aSlide;
          nodes[index].painter.setSlide(aSlide);
          if (oldSlide != null)
          {
            oldSlide._deallocate();
          }
        }
      }
      else
      {
        aSlide._deallocate();
      }
    }
  }

  protected void removeAllPages()
  {
    PagePanel pagePanel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    if (pagePanel != null)
    {
      // Each page is detached from this model before the panel drops them all; the model stays
      // alive and builds new pages afterwards.
      Iterator iter = pagePanel.getPageContainer().getChildrenIterator();
      while (iter.hasNext())
      {
        Object node = iter.next();
        if (node instanceof PageInterface)
        {
          ((PageInterface)node).setModel(null);
        }
      }
      pagePanel.removeAllPages();
      pagePanel.repaint();
    }
  }

  /**
   *  Creates the default page.
   */
  protected void createEmptyPage() throws InstantiationException,IllegalAccessException
  {
    // The page is built from pageClass, so this needs createPages to have set it.
    EtiquetteSignPage page = (EtiquetteSignPage)pageClass.newInstance();
    page.setModel(this);    // connect to model, so replacing the page releases the model
    page.setPageFormat(EtiquetteUtility.PageSize.DinA4,true,true);
    page.setPageNumber(1);
    PagePanel pagePanel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    if (pagePanel != null)
    {
      // A fresh PageContainer replaces every page the panel showed before, so this single page
      // number 1 is all that remains.
      PageContainer pg = new PageContainer();
      pagePanel.setPageContainer(pg);
      pagePanel.addPage(page);
    }
  }

  private EtiquetteSignPage createEtiquettePage(int aPageNumber,double aSignFrameWidth,double aSignFrameHeight,boolean aDecorated) throws InstantiationException,IllegalAccessException
  {
    EtiquetteSignPage page = EtiquetteUtility.createEtiquettePage(aPageNumber,aSignFrameWidth,aSignFrameHeight,aDecorated);
    page.setModel(this);    // connect to model
    // Each generated page is stamped with the application clock's time at creation.
    page.setPrintDate(AppEnv.getClock().getTime());
    PagePanel pagePanel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    if (pagePanel != null)
    {
      // The page is appended to the current container, so pages appear in the order buildPages
      // creates them.
      pagePanel.addPage(page);
      pagePanel.repaint();
    }
    return page;
  }

  protected void remapPaperSigns()
  {
    buildPages();
  }

  private class TreeNodeExpandedListener implements InfoBusListener
  {
    public void processInfoBusEvent(InfoBusEvent evt)
    {
      if (deallocated)
      {
        return;
      }
      TreeChildrenLoaded e = (TreeChildrenLoaded)evt;
      // Compared by identity with the exact tree node passed to createPages. Loads of other nodes
      // are ignored.
      if (e.getParent() == treeNode)
      {
        populatePages();
      }
    }
  }

  private class TreeChildrenChangedListener implements InfoBusListener
  {
    public void processInfoBusEvent(InfoBusEvent evt)
    {
      if (deallocated)
      {
        return;
      }
      TreeChildrenChanged e = (TreeChildrenChanged)evt;
      AcpNodeRecord record = getRecord();
      if (record != null)
      {
        // Compared by record id, so any change to this node's children triggers a full rebuild
        // through populatePages.
        if (e.getParentId() == record.getId())
        {
          populatePages();
        }
      }
    }
  }

  // Sizes of the current sign, in pixels, plus its product and format names. It is filled by
  // extractPaperSignInformation.
  private static class PaperSignInformation
  {
    public String productName;
    public String formatName;
    public double visibleWidth;
    public double visibleHeight;
    public double printFrameWidth;
    public double printFrameHeight;

    public void setInformation(PaperSignInformation aInformation)
    {
      visibleWidth = aInformation.visibleWidth;
      visibleHeight = aInformation.visibleHeight;
      printFrameWidth = aInformation.printFrameWidth;
      printFrameHeight = aInformation.printFrameHeight;
      productName = aInformation.productName;
      formatName = aInformation.formatName;
    }

    public void setProductFormat(String aProductName,SignProductFormatRecord.SignFormat aFormat)
    {
      productName = aProductName;
      formatName = aFormat.getName();
      // Each millimetre value is converted to pixels and truncated to a whole number before being
      // stored as a double.
      visibleWidth = (int)SystemUtility.mmToPixel(aFormat.getVisibleWidth());
      visibleHeight = (int)SystemUtility.mmToPixel(aFormat.getVisibleHeight());
      printFrameWidth = (int)SystemUtility.mmToPixel(aFormat.getFrameWidth());
      printFrameHeight = (int)SystemUtility.mmToPixel(aFormat.getFrameHeight());
    }

    public void defaultProductFormat()
    {
      // Fallback used when the sign's product or format cannot be resolved: a 50 by 50 pixel frame
      // and visible area, with empty names.
      printFrameWidth = 50;
      visibleWidth = 50;
      printFrameHeight = 50;
      visibleHeight = 50;
      productName = "";
      formatName = "";
    }
  }

  private void extractPaperSignInformation(AcpNodeRecord aRecord,PaperSignInformation aInformation)
  {
    AcpDataInterfaceMap attribute = aRecord.getAttributes();
    String format = attribute.getString("format");
    String product = attribute.getString("product");
    int iformat = -1;
    int iproduct = -1;
    // Starts from the defaults so nothing carries over from the previous entry.
    aInformation.defaultProductFormat();
    // Falls format oder product nicht gesetzt ist, vom (evlt zugewiesenen) Template holen
    if ((format == null) || (product == null))
    {
      long templateid = SlideUtility.getTemplateId(aRecord.getData());
      // A template id of 0 means no template, and the defaults stay. A failed template lookup is
      // only logged.
      if (templateid != 0)
      {
        try
        {
          AcpNodeRecord template = NodeCache.queryNodeRecord(templateid);
          attribute = template.getAttributes();
          format = attribute.getString("format");
          product = attribute.getString("product");
        }
        catch (Throwable ex)
        {
          Logging.logWarning(ex);
        }
      }
    }
    if ((product != null) && (format != null))
    {
      SettingsManager sm = (SettingsManager)AppEnv.getStateRepository().get("SettingsManager");
      SignProductFormatRecord[] list = sm.getPaperSignFormatList();
      // Finds the product by id, then the format by id within that product. If either is missing
      // its index stays -1.
      for (int i = 0;i < list.length;i++)
      {
        if (SystemUtility.equalObject(list[i].id,product))
        {
          iproduct = i;
          for (int j = 0;j < list[i].format.length;j++)
          {
            if ((list[i].format[j] != null) && (SystemUtility.equalObject(list[i].format[j].getId(),format)))
            {
              iformat = j;
              break;
            }
          }
          break;
        }
      }
    }
    // With an index of -1 the array access throws. The catch reports the error and restores the
    // defaults, so the sign still gets a 50 by 50 pixel frame.
    try
    {
      SettingsManager sm = (SettingsManager)AppEnv.getStateRepository().get("SettingsManager");
      SignProductFormatRecord[] list = sm.getPaperSignFormatList();
      aInformation.setProductFormat(list[iproduct].name,list[iproduct].format[iformat]);
    }
    catch (Throwable ex)
    {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
      aInformation.defaultProductFormat();
    }
  }

  private PrintNodeEntry[] sortPaperSignList(ArrayList<PrintNodeEntry> aList)
  {
    PrintNodeEntry[] array = new PrintNodeEntry[aList.size()];
    array = aList.toArray(array);
    // Sorts ascending by the integer "product" attribute, then by "format". Example: (2,5), (3,1),
    // (2,7) becomes (2,5), (2,7), (3,1). The object sort is stable, so equal keys keep their tree
    // order.
    Arrays.sort(array,new Comparator<PrintNodeEntry>()
    {
      public int compare(PrintNodeEntry o1,PrintNodeEntry o2)
      {
        int product1 = o1.record.getAttributes().getInt("product");
        int product2 = o2.record.getAttributes().getInt("product");
        if (product1 != product2)
        {
          return product1 - product2;
        }
        int format1 = o1.record.getAttributes().getInt("format");
        int format2 = o2.record.getAttributes().getInt("format");
        return format1 - format2;
      }
    });
    return array;
  }

  // One candidate sign and the state built for it. It also serves as a row of the filter dialog
  // through PaperSignFilterDialogInterface.
  private static class PrintNodeEntry implements PaperSignFilterDialogInterface
  {
    AcpNodeRecord record;
    Slide slide;
    EtiquettePainter painter;
    BasePageModel.SlideBackgroundLoader loader;
    /**
     * Every entry starts checked and decorated. The filter dialog can change either flag before
     * pages are rebuilt.
     */
    boolean printed = true;
    boolean decorated = true;
    String productName;
    String formatName;
    /**
     * Frame size in pixels, copied from PaperSignInformation during buildPages.
     */
    double width;
    double height;

    public String getFormat()
    {
      return formatName;
    }

    public String getIdentifier()
    {
      return record.getIdentifier();
    }

    public String getProduct()
    {
      return productName;
    }

    public boolean isDisabled()
    {
      return false;
    }

    public boolean isPrinted()
    {
      return printed;
    }

    public void setPrinted(boolean aFlag)
    {
      printed = aFlag;
    }

    public boolean isDecorated()
    {
      return decorated;
    }

    public void setDecorated(boolean aFlag)
    {
      decorated = aFlag;
    }
  }
}
