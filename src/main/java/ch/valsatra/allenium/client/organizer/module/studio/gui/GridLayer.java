/*
 * Draws a grid over the studio slide's full bounds while the latch stored under
 * "ACTION_STUDIO_RASTER" is on, with line spacing and color read from the slide record's
 * attributes and scaled by the slide's global scale. The constructor registers two listeners that
 * only trigger a repaint: one for repository changes of the raster key and one for model
 * user-action events with certain action codes. `_deallocate` removes both listeners. Each `paint`
 * call looks up the raster handler and the slide handler in the shared state repository again.
 */
package ch.valsatra.allenium.client.organizer.module.studio.gui;

import talnora.protocol.acp.AcpDataInterfaceMap;

import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class GridLayer extends PLayer implements Deallocate {

  private static final long serialVersionUID = 8182356747076200144L;
  /**
   * Makes `_deallocate` idempotent, so the listeners are removed at most once.
   */
  private transient boolean deallocated;

  public GridLayer() {
    // Both listener fields are instance initializers, which run before the constructor body, so
    // they are already non-null when registered here.
    AppEnv.getStateRepository().addRepositoryListener("ACTION_STUDIO_RASTER", rasterListener);
    AppEnv.infoBus.addInfoBusListener(ModelUserActionEvent.class, editListener);
  }

  @Override
  public void _deallocate() {
    if (!deallocated) {
      deallocated = true;
      AppEnv.getStateRepository().removeRepositoryListener("ACTION_STUDIO_RASTER", rasterListener);
      AppEnv.infoBus.removeInfoBusListener(ModelUserActionEvent.class, editListener);
    }
  }

  /**
   *  Draws the grid lines over the current slide while the raster action is latched.
   */
  @Override
  protected void paint(PPaintContext paintContext) {
    // Each nested check below ends the paint without drawing anything when the handler is missing,
    // the latch is off, or the slide or record is absent.
    LatchHandlerInterface rasterHandler = (LatchHandlerInterface) AppEnv.getStateRepository().get("ACTION_STUDIO_RASTER");
    if (rasterHandler != null) {
      if (rasterHandler.isLatched()) {
        StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null) {
          if ((studioObject.getSlide() != null) && (studioObject.getRecord() != null)) {
            PBounds bounds = studioObject.getSlide().getGlobalFullBounds();
            double zoom = studioObject.getSlide().getGlobalScale();
            double bx = bounds.getX();
            double by = bounds.getY();
            double rightBorder = bx + bounds.getWidth();
            double bottomBorder = by + bounds.getHeight();
            AcpDataInterfaceMap attributes = studioObject.getRecord().getAttributes();
            Line2D gridLine = new Line2D.Double();
            Stroke gridStroke = new BasicStroke(0.25f);
            Color gridPaint = attributes.getColor("studiogridcolor");
            double gridWidth = attributes.getDouble("studiogridwidth");
            double gridHeight = attributes.getDouble("studiogridheight");
            int target = attributes.getInt("target");
            // An absent color attribute falls back to black.
            if (gridPaint == null) {
              gridPaint = Color.black;
            }
            // default spacing: 5 mm for target 1, otherwise 20 pixels
            if (gridWidth <= 0) {
              // A spacing of zero or less would make the drawing loops below never advance, so it
              // is replaced before use.
              gridWidth = (target == 1) ? SystemUtility.mmToPixel(5.0) : 20;
            }
            if (gridHeight <= 0) {
              gridHeight = (target == 1) ? SystemUtility.mmToPixel(5.0) : 20;
            }
            Graphics2D g2 = paintContext.getGraphics();
            // The local clip limits drawing to lines that cross the region being repainted.
            Rectangle2D clip = paintContext.getLocalClip();
            g2.setStroke(gridStroke);
            g2.setPaint(gridPaint);
            double x, y;
            double spacing;
            spacing = gridWidth * zoom;
            // Vertical lines start one spacing in from the left edge and stop before the right
            // border, so none are drawn on the slide edges. For example, with bx 0, width 100 and
            // spacing 30, lines are drawn at 30, 60 and 90.
            for (x = bx + spacing; x < rightBorder; x += spacing) {
              gridLine.setLine(x, by, x, bottomBorder);
              if (clip.intersectsLine(gridLine)) {
                g2.draw(gridLine);
              }
            }
            spacing = gridHeight * zoom;
            // Horizontal lines follow the same rule between the top and bottom borders.
            for (y = by + spacing; y < bottomBorder; y += spacing) {
              gridLine.setLine(bx, y, rightBorder, y);
              if (clip.intersectsLine(gridLine)) {
                g2.draw(gridLine);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Any change under the raster key repaints the layer, so toggling the latch shows or hides the
   * grid.
   */
  private transient StateRepositoryListener rasterListener = new StateRepositoryListener() {
    public void repositoryChanged(String key) {
      GridLayer.this.repaint();
    }
  };

  private transient InfoBusListener editListener = new InfoBusListener() {
    public void processInfoBusEvent(InfoBusEvent evt) {
      // The cast relies on this listener being registered only for ModelUserActionEvent.
      ModelUserActionEvent actionEvent = (ModelUserActionEvent) evt;
      // Only action codes 6 and 55 cause a repaint; every other action is ignored.
      if (actionEvent.getAction() == 6) {
        GridLayer.this.repaint();
      }
      if (actionEvent.getAction() == 55) {
        GridLayer.this.repaint();
      }
    }
  };
}
