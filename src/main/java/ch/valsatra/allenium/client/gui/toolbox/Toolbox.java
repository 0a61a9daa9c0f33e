/*
 * A fixed-height horizontal bar that is its own layout manager and arranges up to three
 * ToolboxPanel children: left, right and middle. Each setter removes and deallocates the previous
 * panel of its slot, builds a new panel from the given components (null just clears the slot) and
 * calls validate, which leads to layoutContainer. Placement comes from the three panel fields, not
 * from the child order or from add constraints. A name-keyed map of parts lets callers look up
 * single toolbox components.
 */
package ch.valsatra.allenium.client.gui.toolbox;

import ch.valsatra.util.Deallocate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * Toolbox.
 *
 */
public class Toolbox extends JPanel implements Deallocate, LayoutManager {

  private static final long serialVersionUID = 4820192878149082884L;
  
  private boolean deallocated;

  /**
   * Each slot holds at most one panel; null means the slot is empty, and layout skips it.
   */
  private ToolboxPanel leftPanel, rightPanel, middlePanel;

  private HashMap<String, ToolboxComponent> parts;

  public Toolbox() {

    super();

    setLayout(this);

    setBackground(ToolboxConstants.TOOLBOX_BACKGROUND);

    // The width of 1024 is only a preference; both layout-size methods report this size no matter
    // what children are present.
    setPreferredSize(new Dimension(1024, ToolboxConstants.TOOLBOX_HEIGHT));

    parts = new HashMap<String, ToolboxComponent>();

  }

  public void setLeftComponents(ToolboxComponent[] components) {

    if (leftPanel != null) {

      remove(leftPanel);

      leftPanel._deallocate();

      leftPanel = null;

    }

    if (components != null) {

      leftPanel = new ToolboxPanel(this, components);

      add(leftPanel);

    }

    validate();

  }

  public void setRightComponents(ToolboxComponent[] components) {

    if (rightPanel != null) {

      remove(rightPanel);

      rightPanel._deallocate();

      rightPanel = null;

    }

    if (components != null) {

      rightPanel = new ToolboxPanel(this, components);

      // With a left panel present, the right panel is inserted before the last child instead of
      // appended; the slot fields, not this index, decide where it is placed.
      if (leftPanel != null)
        add(rightPanel, getComponentCount() - 1);
      else
        add(rightPanel);

    }

    validate();

  }

  public void setMiddleComponents(ToolboxComponent[] components) {

    if (middlePanel != null) {

      remove(middlePanel);

      middlePanel._deallocate();

      middlePanel = null;

    }

    if (components != null) {

      middlePanel = new ToolboxPanel(this, components);

      add(middlePanel, 0);

    }

    validate();

  }

  public void _deallocate() {

    // The flag makes every call after the first do nothing, including the one from finalize; the
    // parts map is left as it is.
    if (!deallocated) {

      deallocated = true;

      if (leftPanel != null) {

        remove(leftPanel);

        leftPanel._deallocate();

        leftPanel = null;

      }

      if (rightPanel != null) {

        remove(rightPanel);

        rightPanel._deallocate();

        rightPanel = null;

      }

      if (middlePanel != null) {

        remove(middlePanel);

        middlePanel._deallocate();

        middlePanel = null;

      }

    }

  }

  protected void finalize() throws Throwable {

    _deallocate();

    super.finalize();

  }

  // ----------------------------------------------------------------------------
  // LayoutManager interface -
  // ----------------------------------------------------------------------------

  public void addLayoutComponent(String name, Component comp) {

  }

  public void removeLayoutComponent(Component comp) {

  }

  public Dimension preferredLayoutSize(Container parent) {

    return getPreferredSize();

  }

  public Dimension minimumLayoutSize(Container parent) {

    return getPreferredSize();

  }

  /**
   * The left panel gets its preferred width starting at x 0, the right panel is pinned to the
   * right edge, and the middle panel gets the space between them, centered if it needs less; every
   * panel gets the full toolbox height. Example: width 1000, left 200, right 150 leaves 650, so a
   * middle panel preferring 300 gets x 200 + 175 = 375 and width 300.
   */
  public void layoutContainer(Container parent) {

    int height = getHeight();

    int width = getWidth();

    int x = 0;

    if (leftPanel != null) {

      Dimension d = leftPanel.getPreferredSize();

      leftPanel.setBounds(x, 0, d.width, height);

      x += d.width;

      width -= d.width;

    }

    if (rightPanel != null) {

      Dimension d = rightPanel.getPreferredSize();

      // If the right panel does not fit in the space left, it is placed just past the right edge,
      // out of view, and the free width becomes 0, which collapses the middle panel below.
      if (width < d.width) {

        width = 0;

        x = getWidth();

        rightPanel.setBounds(x, 0, d.width, height);

      } else {

        width -= d.width;

        rightPanel.setBounds(getWidth() - d.width, 0, d.width, height);

      }

    }

    if (middlePanel != null) {

      if (width == 0) {

        middlePanel.setBounds(x, 0, 0, 0);

      } else {

        Dimension d = middlePanel.getPreferredSize();

        // A middle panel that wants less than the free space is centered in it; otherwise it is
        // squeezed into the free width.
        if (width > d.width) {

          x += (width - d.width) / 2;

          width = d.width;

        }

        middlePanel.setBounds(x, 0, width, height);

      }

    }

  }

  // ----------------------------------------------------------------------------
  // Parts
  // ----------------------------------------------------------------------------

  protected void addPart(String aName, ToolboxComponent aPart) {

    // An entry with the same name replaces the earlier part.
    parts.put(aName, aPart);

  }

  protected void removePart(String aName) {

    parts.remove(aName);

  }

  /**
   * Yields null for a name that was never added or has been removed.
   */
  public ToolboxComponent getPart(String aName) {

    return (ToolboxComponent) parts.get(aName);

  }

}
