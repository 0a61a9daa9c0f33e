/*
 * Lets the user pick where a slide media item will be imported. The dialog lists the item's name
 * and byte size, plus pixel width and height for images, beside an optional preview. Below them is
 * a tree of node records in which only type 2 nodes can be chosen. The constructor builds
 * everything, loads the tree, disables Import and then shows the dialog itself, so callers read
 * isAccepted and getSelectedNode once construction returns. A tree selection listener turns Import
 * on or off as a selection appears or disappears. _deallocate, also run from finalize, frees the
 * preview and the tree panel.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect.ObjectSelectTreeModel;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.image.component.ImageComponent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class LobPlacementDialog extends ModalDialog implements Deallocate
{
  private static final long serialVersionUID = 4122174564789672811L;
  private SlideLobData record;
  /**
   * Set only for images by createImagePanel; null for movies.
   */
  private ImageComponent image;
  private NodeRecordTreePanel treePanel;
  /**
   * Supplies both the tree's content and the node that getSelectedNode hands back.
   */
  private ObjectSelectTreeModel model;
  private boolean deallocated;
  
  
  
  public LobPlacementDialog(SlideLobData aRecord)
  {
    super(2);
    
    this.record = aRecord;
    // node type 6 is an image, anything else is treated as a movie
    int type = this.record.getNodeRecord().getType();
    if (type == 6) this.setTitle(AppEnv.getLocalizedString("TITLE_IMPORT_IMAGE"));
    else this.setTitle(AppEnv.getLocalizedString("TITLE_IMPORT_MOVIE"));
    MiddlePanel panel = this.getContentPanel();
    panel.add("left, hfill", this.createLeftPanel());
    
    if (type == 6) panel.add("right", this.createImagePanel());
    
    panel.add("br hfill vfill", this.createTreePanel());
    
    panel.add("p", new JLabel());
    
    this.setButtonText(0, AppEnv.getLocalizedString("BUTTON_IMPORT"));
    this.setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));
    // Import stays disabled until the tree listener sees a selected path, so the dialog can't be
    // confirmed without a target.
    this.setButtonEnabled(0, false);
    this.pack();
    this.centerDialog();
    this.setVisible(true);
    
  }
  
  
  
  /**
   * True only when button 0, Import, closed the dialog; Cancel or any other result gives false.
   */
  public boolean isAccepted() {
    int button = this.getSelectedButton();
    if (button == 0) return true;
    else return false;
    
  }
  
  
  
  /**
   * Returns whatever node the model records as selected. This is meaningful after an accepted
   * close, since Import can only be pressed while a path is selected.
   */
  public DefaultMutableTreeNode getSelectedNode() {
    return this.model.getSelectedTreeNode();
    
  }
  
  
  
  public void _deallocate()
  {
    // Repeated calls return at once, so an explicit release and finalize don't free the parts
    // twice.
    if (this.deallocated) return;
    this.deallocated = true;
    if (this.image != null) this.image._deallocate();
    if (this.treePanel != null) this.treePanel._deallocate();
    
  }
  
  
  
  protected void finalize() 
  {
    this._deallocate();
    try {
      super.finalize();
      
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      throw new RuntimeException();
      
    }
    
  }
  
  
  
  private JPanel createLeftPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new RiverLayout());
    panel.setOpaque(false);
    
    BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME"));
    // In RiverLayout, "p" starts a paragraph, "br" a new line and "tab" moves to the next tab
    // stop, so each row reads label, spacer, value in aligned columns.
    panel.add("p left", label);
    panel.add("tab left", new BrushedMetalLabel(" "));
    label = new BrushedMetalLabel(this.record.getNodeRecord().getIdentifier());
    panel.add("tab left", label);
    
    label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_SIZE_BYTE"));
    panel.add("br left", label);
    panel.add("tab left", new BrushedMetalLabel(" "));
    // Size, width and height are shown exactly as the record's attribute strings, with no
    // formatting.
    label = new BrushedMetalLabel(this.record.getNodeRecord().getAttributes().getString("size"));
    panel.add("tab left", label);
    
    if (this.record.getNodeRecord().getType() == 6)
    {
      label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_WIDTH_PIXEL"));
      panel.add("br left", label);
      panel.add("tab left", new BrushedMetalLabel(" "));
      label = new BrushedMetalLabel(this.record.getNodeRecord().getAttributes().getString("width"));
      panel.add("tab left", label);
      
      label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HEIGHT_PIXEL"));
      panel.add("br left", label);
      panel.add("tab left", new BrushedMetalLabel(" "));
      label = new BrushedMetalLabel(this.record.getNodeRecord().getAttributes().getString("height"));
      panel.add("tab left", label);
      
    }
    
    return panel;
    
  }
  
  
  
  private ImageComponent createImagePanel() {
    this.image = new ImageComponent(new ImageIcon(this.record.getLobData()));
    this.image.setStretch(true);
    this.image.setMaintainAspectRatio(true);
    this.image.setPreferredSize(new Dimension(128, 128));
    
    return this.image;
    
  }
  
  
  
  private NodeRecordTreePanel createTreePanel() {
    this.treePanel = new NodeRecordTreePanel();
    this.treePanel.setPreferredSize(new Dimension(300, 100));
    
    this.model = new ObjectSelectTreeModel();
    this.treePanel.setModel(this.model);
    
    // only nodes of type 2 can be chosen as target
    this.treePanel.getTree().setNodeFilter(new TreeFilterInterface() 
    {
      // isDisabled and isSelectable are exact opposites: a type 2 node gives false here and true
      // there, and any other type gives the reverse.
      public boolean isDisabled(DefaultMutableTreeNode aNode) {
        // Every node in the model must carry an AcpNodeRecord as its user object for this cast to
        // succeed.
        AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject();
        if (record.getType() != 2) return true;
        else return false;
        
      }
      
      public boolean isSelectable(DefaultMutableTreeNode aNode) {
        AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject();
        if (record.getType() == 2) return true;
        else return false;
        
      }
      
    });
    this.treePanel.getTree().addTreeSelectionListener(new TreeSelectionListener() 
    {
      public void valueChanged(TreeSelectionEvent aEvent) 
      {
        // Events arriving after release are ignored so they don't touch freed components.
        if (LobPlacementDialog.this.deallocated) return;
        
        try 
        {
          TreePath path = aEvent.getNewLeadSelectionPath();
          // A null new lead path means the selection was cleared, which disables Import again.
          LobPlacementDialog.this.setButtonEnabled(0, path != null);
        }
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }
        
      }
      
    });
    
    // The filter and listener are installed before load, so they are already in place for the
    // nodes the model fills in.
    this.model.setTree(this.treePanel.getTree());
    this.model.load();
    
    return this.treePanel;
    
  }
  
  
  
}
