/*
 * Asks the user whether a slide media item should be imported anyway; the message shows the item's
 * identifier next to the identifier of an already-stored record. The constructor builds the
 * content: a wrapped message on the left and, for images only, a 128 by 128 preview on the right.
 * It also labels the two buttons Yes and No. The caller then shows the dialog with doDialog and
 * reads the answer with isAccepted. _deallocate, which finalize also calls, releases the preview's
 * resources.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.gui.label.MultiLineLabelUI;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.image.component.ImageComponent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LobImportAnywayQuestionDialog extends ModalDialog implements Deallocate
{
  private static final long serialVersionUID = -7830074935226266899L;
  private SlideLobData record;
  /**
   * Created only for images by createImagePanel, so it stays null for movies; _deallocate checks
   * for that.
   */
  private ImageComponent image;
  private boolean deallocated;
  private AcpNodeRecord dbRecord; 
  
  
  
  public LobImportAnywayQuestionDialog(SlideLobData aRecord, AcpNodeRecord aDbRecord)
  {
    super(2);
    
    this.record = aRecord;
    this.dbRecord = aDbRecord;
    
    // node type 6 is an image, anything else is treated as a movie
    int type = this.record.getNodeRecord().getType();
    if (type == 6) this.setTitle(AppEnv.getLocalizedString("TITLE_IMPORT_IMAGE"));
    else this.setTitle(AppEnv.getLocalizedString("TITLE_IMPORT_MOVIE"));
    MiddlePanel panel = this.getContentPanel();
    panel.add("p left, hfill vfill", this.createLeftPanel());
    
    if (type == 6) panel.add("right", this.createImagePanel());
    
    panel.add("p", new JLabel());
    
    this.setButtonText(0, AppEnv.getLocalizedString("BUTTON_YES"));
    this.setButtonText(1, AppEnv.getLocalizedString("BUTTON_NO"));
    
  }
  
  
  
  /**
   * The constructor leaves the dialog hidden; this sizes it to its content, centres it and only
   * then makes it visible.
   */
  public void doDialog() {
    this.pack();
    this.centerDialog();
    this.setVisible(true);
    
  }
  
  
  
  /**
   * True only when button 0, labelled Yes, was chosen; No or any other result gives false.
   */
  public boolean isAccepted() {
    int button = this.getSelectedButton();
    if (button == 0) return true;
    else return false;
    
  }
  
  
  
  public void _deallocate() 
  {
    // The flag turns repeated calls into no-ops, so an explicit release followed by finalize frees
    // the preview once.
    if (this.deallocated) return;
    this.deallocated = true;
    if (this.image != null) this.image._deallocate();
    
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
    
    BrushedMetalLabel label;
    // The message key follows the same type check as the title. Both variants pass the incoming
    // record's identifier first and the stored record's identifier second.
    if (this.record.getNodeRecord().getType() == 6) 
      label = new BrushedMetalLabel(AppEnv.getLocalizedString("TEXT_IMAGE_EXISTS_IMPORT_ANYWAY", this.record.getNodeRecord().getIdentifier(), this.dbRecord.getIdentifier()));
    else
      label = new BrushedMetalLabel(AppEnv.getLocalizedString("TEXT_MOVIE_EXISTS_IMPORT_ANYWAY", this.record.getNodeRecord().getIdentifier(), this.dbRecord.getIdentifier()));
    
    // Lets the message span several lines.
    label.setUI(new MultiLineLabelUI());
    panel.add("p left", label);
    
    return panel;
    
  }
  
  
  
  private ImageComponent createImagePanel() {
    this.image = new ImageComponent(new ImageIcon(this.record.getLobData()));
    this.image.setStretch(true);
    this.image.setMaintainAspectRatio(true);
    this.image.setPreferredSize(new Dimension(128, 128));
    
    return this.image;
    
  }
  
  
}
