package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlidePictureInterface;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.layout.ChildrenResizeLayout;
import ch.valsatra.allenium.media.pslide.model.ModelPicture;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.piccolo.PImageEx;
import ch.valsatra.piccolo.PPictureInterface;
import ch.valsatra.piccolo.PSvg;
import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Image;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ImageIcon;

/**
 * A picture is an image node which can be placed on the drawing.<br>
 * Picture type is internally provided with the <code>ModelPicture</code>.<br>
 * Reference to image data is internally held as <code>pictureId</code>.<br>
 * The component can host any PNode derived  picture node internally but
 * it is strongly recommended to use either <code>PSvg</code> or <code>PImageEx</code>
 * within the painting layer of the component <br>
 * A component has either a loaded image set internally or a referenced ImageId to demand it.
 * @see PImageEx
 * @see ch.valsatra.allenium.media.pslide.model.ModelPicture
 */

public class PSlidePicture
    extends PSlideComponent
    implements SlideReviseValueInterface, SlidePictureInterface {
  private static final long serialVersionUID = -319728056223998422L;

  /**
   * The image id to display on screen as reference.<br>
   */
  private long pictureId;
  /**
   * The <code>PictureAdjust</code> of the content of the image node.
   */
  private int adjust = 3;
  /**
   * The Picture <code>HorizontalAlignment</code> set by the user.
   */
  private int horizontalAlignment = 0;
  /**
   * The Picture <code>VerticalAlignment</code> set by the user.
   */
  private int verticalAlignment = 0;

  /**
   * Child node currently showing the image, or null when none is loaded. Only addPicture and
   * freePictureResource change it.
   */
  private transient PPictureInterface picture;

  /**
   * Constructs an unitialized picture object.<br>
   * <code>BackgroundColor</code> is set to a default <code>PColor</code>.<br>
   * <code>ForegroundColor</code> is set to a default <code>PColor</code>.<br>
   * <code>PictureAdjust</code> is set to 3.<br>
   */
  public PSlidePicture() {
    // The base constructor already called the colour setters while picture was still null. These
    // calls replace its black and white defaults.
    this.setLayout(new ChildrenResizeLayout());
    this.setAdjust(3);
    this.setBackground(new PColor());
    this.setForeground(new PColor());
  }


  /**
   * Deallocates all referenced allocated ressources such as images.
   */
  public void _deallocate() {
    // The picture is released before the base cleanup and removed from the children, so the base
    // loop does not reach it.
    try {
      this.freePictureResource();
    }
    catch (Throwable ex) {
      Logging.logWarning(ex);
    }
    super._deallocate();
  }


  protected void finalize() {
    this._deallocate();
    try {
      super.finalize();
    }
    catch (java.lang.Throwable t) {}
  }


  /**
   * Returns the id currently is reffered by the component.<br>
   * Note that the id must be resolved into an image for
   * display purpose.
   * @return long
   */
  public long getPictureId() {
    return pictureId;
  }


  /**
   * Assigns the picture id and frees the currently loaded picture.
   * @param aImageId long The image id to assign.
   * @param aRecordType int Either imageid or clipid denoting the proper type.
   */
  public void setPictureId(long aImageId, int aRecordType) {
    this.pictureId = aImageId;
    // Dropping the loaded picture leaves nothing to show until an image is supplied through a
    // setLoaded method or showPage.
    this.freePictureResource();
  }


  /**
   * Sets the PictureAdjust of the Pictures PPictureInterface.<br>
   * The PictureAdjust sets the node that never exceeds the size set by the user.
   * @param aAdjust int
   */
  public void setPictureAdjust(int aAdjust) {
    // An unchanged value is ignored.
    if (aAdjust != this.adjust) {
      this.setAdjust(aAdjust);
    }
  }


  /**
   * Sets the PictureAdjust of the Pictures PPictureInterface.<br>
   * The PictureAdjust sets the node that never exceeds the size set by the user.
   * @param aAdjust int
   */
  private void setAdjust(int aAdjust) {
    // The value is kept even without a picture, and addPicture applies it to the next picture.
    this.adjust = aAdjust;
    if (this.picture != null) {
      this.picture.setAdjust(this.adjust);
    }
  }


  /**
   * Sets the HorizontalAlignment of the Pictures PPictureInterface.<br>
   * The PictureAdjust sets the alignment of the contents within the bounds of the node.
   * @param aAlignment int
   * @see ch.valsatra.allenium.media.pslide.SlidePictureInterface#setPictureHorizontalAlignment(int aAlignment)
   */
  public void setPictureHorizontalAlignment(int aAlignment) {
    horizontalAlignment = aAlignment;

    if (this.picture != null) {
      this.picture.setHorizontalAlignment(this.horizontalAlignment);
    }
  }


  /**
   * Returns the HorizontalAlignment alignment setting of the Pictures PPictureInterface.
   * @return aAlignment int
   * @see ch.valsatra.allenium.media.pslide.SlidePictureInterface#getPictureHorizontalAlignment()
   */
  public int getPictureHorizontalAlignment() {
    return this.horizontalAlignment;
  }


  /**
   * Sets the VerticalAlignment of the Pictures PPictureInterface.<br>
   * The PictureAdjust sets the alignment of the contents within the bounds of the node.
   * @param aAlignment int
   * @see ch.valsatra.allenium.media.pslide.SlidePictureInterface#setPictureVerticalAlignment(int aAlignment)
   */
  public void setPictureVerticalAlignment(int aAlignment) {
    verticalAlignment = aAlignment;

    if (this.picture != null) {
      this.picture.setVerticalAlignment(this.verticalAlignment);
    }
  }


  /**
   * Returns the VerticalAlignment alignment setting of the Pictures PPictureInterface.
   * @return aAlignment int
   * @see ch.valsatra.allenium.media.pslide.SlidePictureInterface#getPictureVerticalAlignment()
   */
  public int getPictureVerticalAlignment() {
    return verticalAlignment;
  }


  /**
   * Returns the PictureAdjust of the Pictures PPictureInterface.<br>
   * @return int
   * @see ch.valsatra.allenium.media.pslide.SlidePictureInterface#getPictureAdjust()
   */
  public int getPictureAdjust() {
    return adjust;
  }


  /**
   * Replaces the picture id and frees the currently loaded picture.
   * @param aImageId long The image id to assign.
   * @param aRecordType int Either imageid or clipid denoting the proper type.
   * @see ch.valsatra.allenium.media.pslide.SlidePictureInterface#replacePictureId(long aImageId, int aRecordType)
   */
  public void replacePictureId(long aImageId, int aRecordType) {
    pictureId = aImageId;
    this.freePictureResource();
  }


  /**
   * Typified counterpart for PNode.
   * Return component node type for proper product internal handling.
   */
  public int getPictureType() {
    // The model, when set, must be a ModelPicture. Node type 6 gives 1 (image) and 7 gives 2
    // (shape). Any other type, or no model, gives 0.
    int recordType = model != null ? ( (ModelPicture) model).getPictureNodeType() :
        -1;

    switch (recordType) {
      case 6: {
        return 1;
      }
      case 7: {
        return 2;
      }
    }
    return 0;
  }


  /**
   * Flushes picture from memory to free screen ressources
   * for rendered pictures.
   */
  public void flush() {
    this.freePictureResource();
  }


  /**
   * Paints only if a picture is loaded and a model is set.
   * The picture node is hidden while painting is disabled by the model.
   */
  protected void paint(PPaintContext paintContext) {
    // With no picture or no model nothing is painted, not even the component itself. On every
    // paint the picture child is shown or hidden to follow the model's painting flag.
    if (picture == null || model == null) {
      return;
    }
    if (!model.isPaintingEnabled()) {
      ( (PNode) picture).setVisible(false);
    }
    else {
      ( (PNode) picture).setVisible(true);
    }

    super.paint(paintContext);
  }


  /**
   * Returns the primary component name.
   * Component name is used as class identifier and reflected
   * in the frame caption of the component.
   * Can not be edited in the properties dialog.
   * @return String The primary component name.
   */
  public String getComponentName() {
    switch (getPictureType()) {
      case 1: {
        return "COMP_IMAGE";
      }
      case 2: {
        return "COMP_SHAPE";
      }
      default: {
        return "COMP_PICTURE";
      }
    }
  }


  /**
   * Returns the default model name associated with the component.
   * The model name depends on the picture type.
   * @return The default model name.
   */
  public String getDefaultModelName() {
    // Before a model exists this always yields "MODEL_PICTURE", so the model loadModels creates by
    // default is always that one.
    switch (getPictureType()) {
      case 1: {
        return "MODEL_IMAGE";
      }
      case 2: {
        return "MODEL_SHAPE";
      }
      default: {
        return "MODEL_PICTURE";
      }
    }
  }


  /**
   * Returns the picture id as a string representation.
   * @return String The value.
   * @see SlideReviseValueInterface
   */
  public String getVariableValue() {
    // With no id assigned this is "0".
    return Long.toString(pictureId);
  }


  /**
   * Assign a new value to the assigned variable.
   * The text string assigned must be a human readable number.
   * @param text The value to assign or an emty string if the value should deasserted.
   */
  public void setVariableValue(String text) {
    // Null or empty text clears the id to 0. Text that NumberFormat cannot parse keeps the current
    // id. Text it parses only in part, such as "12abc", or as a non-integer, such as "1.5", makes
    // parseLong throw. That error is logged and the id stays. The change goes through the model,
    // which must be a ModelPicture.
    try {
      long newid = pictureId;

      if (text != null && text.length() > 0) {
        try {
          NumberFormat.getInstance().parse(text);
          newid = Long.parseLong(text);
        }
        catch (ParseException ex) {}
      }
      else {
        newid = 0L;
      }
      ((ModelPicture) model).replacePictureId(newid, -1);
    }
    catch (Throwable ex) {
      Logging.logWarning(ex);
    }
  }


  /**
   * Returns the picture variable type assigned to the component.
   * @return int The revise type.
   */
  public int getVariableType() {
    return 4;
  }


  /**
   * Returns <code>true</code> if the PPictureInterface is active.
   * @return boolean If active.
   */
  public boolean isPictureLoaded() {
    if (this.picture != null) {
      return true;
    }
    else {
      return false;
    }
  }


  /**
   * Replaces any loaded picture, and null just clears it. The other setLoaded methods and showPage
   * behave the same.
   */
  public void setLoadedImage(ImageIcon aImage) {
    this.freePictureResource();
    if (aImage != null) {
      this.addPicture(new PImageEx(aImage));
    }
    this.repaint();
  }


  /**
   *
   * @param aImage Image
   */
  public synchronized void setLoadedImage(Image aImage) {
    this.freePictureResource();
    if (aImage != null) {
      this.addPicture(new PImageEx(aImage));
    }
    this.repaint();
  }


  /**
   * Assign a page content image to the image node to show.
   * @param aImage Image Image to show or null to deassign actual image.
   */
  public synchronized void showPage(Image aImage) {
    this.freePictureResource();
    if (aImage != null) {
      this.addPicture(new PImageEx(aImage));
    }
    this.repaint();
  }


  /**
   *
   * @param aDrawing SVGDiagram
   */
  public void setLoadedSvg(SVGDiagram aDrawing) {
    this.freePictureResource();
    if (aDrawing != null) {
      this.addPicture(new PSvg(aDrawing));
    }
    this.repaint();
  }


  /**
   *
   * @param aColor PColor
   * @see ch.valsatra.piccolo.PPictureInterface#setForeground(ch.valsatra.piccolo.PColor aColor)
   */
  public void setForeground(PColor aColor) {
    // A loaded picture receives the colour at once. A picture added later gets the current colours
    // from addPicture.
    super.setForeground(aColor);
    if (this.picture != null) {
      picture.setForeground(aColor);
    }
  }


  /**
   *
   * @param aColor PColor
   * @see ch.valsatra.piccolo.PPictureInterface#setBackground(ch.valsatra.piccolo.PColor aColor)
   */
  public void setBackground(PColor aColor) {
    super.setBackground(aColor);
    if (this.picture != null) {
      picture.setBackground(aColor);
    }
  }


  /**
   * Assigns the passed picture node as child.
   * Implementations must call this instead of <code>addChild()</code>
   * in order to keep local references up to date.
   * @param aPicture PNode
   */
  protected void addPicture(PNode aPicture) {
    // The node must implement PPictureInterface. It is made unpickable so events reach this
    // component, and all stored settings are applied before it is added. The previous picture is
    // not removed here, so every caller in this class frees it first.
    picture = (PPictureInterface) aPicture;
    aPicture.setPickable(false);
    aPicture.setVisible(true);

    picture.setHorizontalAlignment(horizontalAlignment);
    picture.setVerticalAlignment(verticalAlignment);
    picture.setForeground(foreground);
    picture.setBackground(background);
    this.setAdjust(adjust);

    this.addChild(aPicture);
  }


  /**
   * Deallocates the contained picture node to release
   * node associated screen ressources.
   */
  protected void freePictureResource() {
    // The node is detached before it is deallocated. A failure to detach is logged and
    // deallocation still runs.
    if (picture != null) {
      try {
        this.removeChild( (PNode) picture);
      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }
      if (picture instanceof Deallocate) {
        ( (Deallocate) picture)._deallocate();
      }
      picture = null;
    }
  }


  /**
   * Returns <code>true</code> if the loaded picture is mulicolored.
   * @return boolean True if loaded image in multicolor.
   */
  public boolean isMulticolor() {
    // False whenever no picture is loaded.
    if (picture != null && picture.isMulticolor()) {
      return true;
    }
    else {
      return false;
    }
  }
}
