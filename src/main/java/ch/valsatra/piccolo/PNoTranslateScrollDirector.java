package ch.valsatra.piccolo;

import edu.umd.cs.piccolox.swing.PDefaultScrollDirector;

/**
 * A scroll director that never translates the camera, for views that place their content
 * themselves. The scroll bars still reflect the view.
 */
public class PNoTranslateScrollDirector extends PDefaultScrollDirector {

  /** setViewPosition<br> leaves the camera where it is */
  public void setViewPosition(double x, double y) {
  }
}
