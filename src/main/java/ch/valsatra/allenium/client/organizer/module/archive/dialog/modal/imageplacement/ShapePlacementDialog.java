/*
 * Lets the user pick the target node for importing an SVG shape. The dialog shows the shape's
 * name, width and height beside a preview drawn by the nested ShapeComponent. Below them is a tree
 * of node records in which only type 2 nodes can be chosen. The constructor builds all parts,
 * loads the tree, disables Import and shows the dialog itself, so isAccepted and getSelectedNode
 * are read after construction returns. A selection listener enables Import while a path is
 * selected, and _deallocate, also called from finalize, releases the tree panel and the preview.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect.ObjectSelectTreeModel;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.allenium.media.pslide.util.SvgPainter;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.svg.SVGRepository;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.net.URI;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ShapePlacementDialog extends ModalDialog implements Deallocate
{
  private static final long serialVersionUID = 1880304774836576756L;
  private AcpNodeRecord record;
  private ShapeComponent shape;
  private NodeRecordTreePanel treePanel;
  /**
   * Source of both the tree's nodes and the selection returned by getSelectedNode.
   */
  private ObjectSelectTreeModel model;
  private boolean deallocated;
  
  
  
  public ShapePlacementDialog(AcpNodeRecord aRecord)
  {
    super(2);
    
    this.record = aRecord;
    
    this.setTitle(AppEnv.getLocalizedString("TITLE_IMPORT_SHAPE"));
    
    MiddlePanel panel = this.getContentPanel();
    panel.add("p left, hfill vfill", this.createLeftPanel());
    // Built from the id and SVG text of the record given to the constructor; if parsing fails, the
    // preview stays empty instead of aborting the dialog.
    this.shape = new ShapeComponent(this.record.getId(), this.record.getData());
    panel.add("right", this.shape);
    
    panel.add("br hfill vfill", this.createTreePanel());
    
    panel.add("p", new JLabel());
    
    this.setButtonText(0, AppEnv.getLocalizedString("BUTTON_IMPORT"));
    this.setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));
    // Without a selection there is no target, so Import starts off and only the tree listener
    // turns it on.
    this.setButtonEnabled(0, false);
    this.pack();
    this.centerDialog();
    this.setVisible(true);
    
  }
  
  
  
  /**
   * True only when button 0, Import, ended the dialog; Cancel or anything else means no import.
   */
  public boolean isAccepted() {
    int button = this.getSelectedButton();
    if (button == 0) return true;
    else return false;
    
  }
  
  
  
  /**
   * Meaningful after an accepted close, since Import can only be pressed while a path is selected
   * in the tree.
   */
  public DefaultMutableTreeNode getSelectedNode() {
    return this.model.getSelectedTreeNode();
    
  }
  
  
  
  public void _deallocate()
  {
    // The flag turns a second call, such as the one from finalize after an explicit release, into
    // a no-op.
    if (this.deallocated) return;
    this.deallocated = true;
    if (this.treePanel != null) this.treePanel._deallocate();
    if (this.shape != null) this.shape._deallocate();
    
  }
  
  
  
  protected void finalize() 
  {
    this._deallocate();
    try {
      super.finalize();
      
    }
    catch (Throwable ex) {
    }
    
  }
  
  
  
  // PRIVATE ====================================================================================================
  private JPanel createLeftPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new RiverLayout());
    panel.setOpaque(false);
    
    // In RiverLayout, "p" opens a paragraph, "br" breaks the line and "tab" jumps to a tab stop,
    // giving aligned label, spacer and value columns.
    BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME"));
    panel.add("p left", label);
    panel.add("tab left", new BrushedMetalLabel(" "));
    label = new BrushedMetalLabel(this.record.getIdentifier());
    panel.add("tab left", label);
    
    label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_WIDTH"));
    panel.add("br left", label);
    panel.add("tab left", new BrushedMetalLabel(" "));
    // Width and height are shown as the record's raw attribute strings.
    label = new BrushedMetalLabel(this.record.getAttributes().getString("width"));
    panel.add("tab left", label);
    
    label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HEIGHT"));
    panel.add("br left", label);
    panel.add("tab left", new BrushedMetalLabel(" "));
    label = new BrushedMetalLabel(this.record.getAttributes().getString("height"));
    panel.add("tab left", label);
    
    return panel;
    
  }
  
  
  
  private NodeRecordTreePanel createTreePanel() 
  {
    this.treePanel = new NodeRecordTreePanel(); 
    this.treePanel.setPreferredSize(new Dimension(300, 300));

    this.model = new ObjectSelectTreeModel(); 
    this.treePanel.setModel(model); 

    // only nodes of type 2 can be chosen as target
    this.treePanel.getTree().setNodeFilter(new TreeFilterInterface()  
    {
      // isDisabled and isSelectable are exact opposites: a type 2 node gives false here and true
      // in isSelectable, and any other type gives the reverse.
      public boolean isDisabled(DefaultMutableTreeNode aNode) 
      {
        // Each tree node must carry an AcpNodeRecord as its user object for this cast to succeed.
        AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject(); 
        if (record.getType() != 2) return true; 
        else return false; 
        
      } 

      
      public boolean isSelectable(DefaultMutableTreeNode aNode) 
      {
        AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject(); 
        if (record.getType() == 2) return true; 
        else return false; 
        
      }

    }); 

    this.treePanel.getTree().addTreeSelectionListener(new TreeSelectionListener()  
    {
      
      public void valueChanged(TreeSelectionEvent aEvent) 
      {
        // Selection events are ignored once the dialog has been released, so freed parts aren't
        // touched.
        if (ShapePlacementDialog.this.deallocated) return; 

        try 
        {
          TreePath path = aEvent.getNewLeadSelectionPath(); 
          // A cleared selection gives a null lead path and disables Import again.
          ShapePlacementDialog.this.setButtonEnabled(0, path != null); 
        } 
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }

      } 
      
    }); 

    // The filter and listener are already installed here, so they apply to the nodes load puts
    // into the tree.
    this.model.setTree(this.treePanel.getTree()); 
    this.model.load(); 

    return this.treePanel; 
    
  }
  
  
  
  // inner classes ==============================================================================================
  private static class ShapeComponent extends JComponent implements Deallocate
  {
    private static final long serialVersionUID = -6175624068587470639L;
    private transient boolean deallocated;
    private transient SVGRepository svgRepository;
    private SvgPainter painter;

    
    
    /**
     * Loads the SVG text into a repository under the URI "file:" plus the id (id 7 gives "file:7")
     * and looks the diagram up by that same URI. On any failure the error is logged, painter stays
     * null and the 128 by 128 preferred size is never set.
     */
    public ShapeComponent(long anId, String aShapeData)
    {
      try 
      {
        this.svgRepository = new SVGRepository(); 
        URI xmlBase = new URI("file:" + Long.toString(anId)); 
        this.svgRepository.loadSVG(xmlBase, aShapeData); 
        this.painter = new SvgPainter(this.svgRepository.getDiagram(xmlBase));
        this.setPreferredSize(new Dimension(128, 128));
      } 
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }

    }

    
    
    // Implementation of Deallocate ===========================================================================
    public void _deallocate()
    {
      // Later calls return at once, so painter and repository are released only once.
      if (this.deallocated) return;
      this.deallocated = true;
      if (this.painter != null) this.painter._deallocate();
      if (this.svgRepository != null) this.svgRepository._deallocate();
    }


    protected void finalize()
    {
      this._deallocate();
      try {
        super.finalize();
      } 
      catch (Throwable ex) {
      }

    }
    // Overwritten of JComponent ==============================================================================
    public void paintComponent(Graphics g)
    {
      // Scales the drawing to the current width and height; nothing is painted if loading failed
      // and painter is null.
      if (this.painter != null) this.painter.paint((Graphics2D)g, this.getWidth(), this.getHeight());
    }

  }
  
  
}
