/*
 * Asks the user whether an SVG shape should be imported anyway; the message shows its identifier
 * next to that of an already-stored record. The constructor builds a wrapped message plus a
 * preview, drawn by the nested ShapeComponent from the record's SVG text, and labels the buttons
 * Yes and No. The caller shows the dialog with doDialog and reads isAccepted afterwards.
 * _deallocate, also reached from finalize, passes the release on to the preview, which frees its
 * painter and SVG repository.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.media.pslide.util.SvgPainter;
import ch.valsatra.gui.label.MultiLineLabelUI;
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

public class ShapeImportAnywayQuestionDialog extends ModalDialog implements Deallocate
{
  private static final long serialVersionUID = -3762664302541994439L;
  private AcpNodeRecord record;
  private ShapeComponent shape;
  private boolean deallocated;
  private AcpNodeRecord dbRecord; 
  
  
  
  public ShapeImportAnywayQuestionDialog(AcpNodeRecord aRecord, AcpNodeRecord aDbRecord)
  {
    super(2);
    
    this.record = aRecord;
    this.dbRecord = aDbRecord;
    
    this.setTitle(AppEnv.getLocalizedString("TITLE_IMPORT_SHAPE"));
    
    MiddlePanel panel = this.getContentPanel();
    panel.add("p left, hfill vfill", this.createLeftPanel());
    
    // The preview is always created. Loading problems inside it are logged rather than thrown, so
    // a shape that fails to parse still lets the question appear, just with an empty preview.
    this.shape = new ShapeComponent(this.record.getId(), this.record.getData());
    panel.add("right", this.shape);
    
    panel.add("p", new JLabel());
    
    this.setButtonText(0, AppEnv.getLocalizedString("BUTTON_YES"));
    this.setButtonText(1, AppEnv.getLocalizedString("BUTTON_NO"));
    
  }
  
  
  
  /**
   * The constructor keeps the dialog hidden; this packs, centres and shows it.
   */
  public void doDialog() {
    this.pack();
    this.centerDialog();
    this.setVisible(true);
    
  }
  
  
  
  /**
   * True only for button 0, Yes; No or any other outcome counts as declined.
   */
  public boolean isAccepted() {
    int button = this.getSelectedButton();
    if (button == 0) return true;
    else return false;
    
  }
  
  
  
  public void _deallocate() 
  {
    // Guards against a second release, for example when finalize runs after an explicit call.
    if (this.deallocated) return;
    this.deallocated = true;
    if (this.shape != null) this.shape._deallocate();
    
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
    
    // The message arguments are, in order, the incoming shape's identifier and then the stored
    // record's.
    BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("TEXT_SHAPE_EXISTS_IMPORT_ANYWAY", 
                                                                               this.record.getIdentifier(), this.dbRecord.getIdentifier()));
    label.setUI(new MultiLineLabelUI());
    panel.add("p left", label);
    
    return panel;
    
  }
  
  
  
  // inner classes ==============================================================================================
  private static class ShapeComponent extends JComponent implements Deallocate
  {
    private static final long serialVersionUID = 2004702090565728556L;
    private transient boolean deallocated;
    private transient SVGRepository svgRepository;
    private SvgPainter painter;

    
    
    /**
     * Parses the SVG text into a repository under a URI built from the id (id 42 gives "file:42")
     * and fetches the diagram back by that same URI for the painter. Any failure is logged and
     * leaves painter null. The 128 by 128 preferred size is set only on success, so a failed
     * preview keeps the default size.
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
      // Later calls are no-ops, so the painter and repository are released once.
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
      // The painter gets the component's current width and height, so the shape is scaled to
      // whatever space the layout gives; with no painter nothing is drawn.
      if (this.painter != null) this.painter.paint((Graphics2D)g, this.getWidth(), this.getHeight());
    }

  }
  
  
}
