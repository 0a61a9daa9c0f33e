/*
 * Combo box of dash patterns for stroke lines, built once per class load from the settings
 * manager's configured patterns with a solid-line entry in front. Callers exchange patterns as
 * float arrays: setSelectedStroke looks an array up by element-wise equality, and
 * getSelectedStroke returns the selected one, reporting the solid entry as an empty array. The
 * nested renderer draws each row as a horizontal sample line in that row's pattern instead of
 * text.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class StrokePatternComboBox extends BrushedComboBox
{
  private static final long serialVersionUID = 3586296638762677773L;
  /**
   * Shared by every instance and filled only by the static block; it stays null when no
   * SettingsManager is registered, and the constructor then passes null to the superclass.
   */
  private static float[][]  strokePattern;
  static
  {
    try
    {
      // Runs once when the class is loaded, so settings changed afterwards are not picked up by
      // combo boxes created later.
      SettingsManager sm = (SettingsManager) AppEnv.getStateRepository().get("SettingsManager");
      if (sm != null)
      {
        float[][] pattern = sm.getStrokePatterns();
        // entry 0 stands for the solid line, followed by the configured patterns
        strokePattern = new float[pattern.length + 1][];
        strokePattern[0] = new float[1];
        strokePattern[0][0] = 1;
        // Configured pattern i lands at index i + 1; for example, two configured patterns give a
        // three-entry array with the solid entry at 0.
        for (int i = 0; i < pattern.length; i++)
          strokePattern[i + 1] = pattern[i];
      }
    }
    catch (Throwable ex)
    {
      // The catch reports the error on the info bus instead of letting it escape the static block,
      // so a failure leaves strokePattern null rather than breaking class loading.
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }
  }
  public StrokePatternComboBox()
  {
    super(strokePattern);
    try
    {
      setRenderer(new StrokeComboBoxRenderer());
      setEditable(false);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
  }
  public float[] getSelectedStroke()
  {
    try
    {
      int index = getSelectedIndex();
      // Index 0 is the solid entry and -1 means nothing is selected; both are reported as an empty
      // array, not as the stored {1} entry.
      if (index <= 0) return new float[0];
      Object obj = getSelectedItem();
      // A non-array item yields null, which callers can tell apart from the empty array used for
      // the solid entry.
      if (!(obj instanceof float[])) return null;
      return (float[]) obj;
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
    return null;
  }
  public void setSelectedStroke(float[] pattern)
  {
    try
    {
      // The first match wins, so a pattern configured twice selects its lower index.
      for (int i = 0; i < strokePattern.length; i++)
      {
        if (floatArrayEquals(strokePattern[i], pattern))
        {
          setSelectedIndex(i);
          return;
        }
      }
      // Any pattern that matches no entry falls back to the solid entry; this is how the empty
      // array from getSelectedStroke maps back to index 0 when no configured pattern is empty.
      setSelectedIndex(0);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
  }
  public boolean floatArrayEquals(float[] first, float[] second)
  {
    try
    {
      if (first == null && second != null) return false;
      if (first != null && second == null) return false;
      if (first == null && second == null) return true;
      // Arrays match only when they have equal length and equal elements in order: {4, 2} equals
      // {4, 2} but not {4} or {2, 4}.
      if (first != null && first.length == second.length)
      {
        for (int i = 0; i < first.length; i++)
        {
          if (first[i] != second[i]) return false;
        }
      }
      else
      {
        return false;
      }
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
    return true;
  }
  public static class StrokeComboBoxRenderer extends BasicComboBoxRenderer
  {
    private static final long serialVersionUID = 1460020090850445707L;
    private Color             patternColor;
    private float[]           pattern;
    public StrokeComboBoxRenderer()
    {
      super();
      setOpaque(false);
      setBorder(noFocusBorder);
    }
    /**
     * Only records the pattern and colour for the next paint; text and icon are cleared so the row
     * shows nothing but the drawn line.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus)
    {
      try
      {
        // Index -1 is the closed combo box's own display, which is drawn black like a selected
        // row; unselected list rows are drawn gray.
        if (!isSelected && index >= 0)
        {
          patternColor = Color.gray;
        }
        else
        {
          patternColor = Color.black;
        }
        // The closed display stays transparent so the combo box's background shows through, while
        // list rows get their background filled in paint.
        setOpaque(index >= 0);
        setForeground(GuiConstants.COMBOBOX_FOREGROUND);
        setText("");
        setIcon(null);
        setBackground(GuiConstants.COMBOBOX_BACKGROUND);
        if (value != null)
        {
          // Combo items are expected to be float arrays; any other value type throws here and is
          // only logged.
          pattern = (float[]) value;
        }
        else
        {
          pattern = null;
        }
      }
      catch (Throwable ex)
      {
        Logging.logWarning(ex);
      }
      return this;
    }
    public void paint(Graphics g)
    {
      try
      {
        if (isOpaque())
        {
          g.setColor(getBackground());
          g.fillRect(0, 0, getWidth(), getHeight());
        }
        Dimension size = getSize();
        // The sample line runs at mid-height from x 7 to width minus 14; for example, a 120x20
        // cell draws from (7, 10) to (106, 10).
        int y = size.height / 2;
        BasicStroke stroke;
        // With no pattern, a plain 2-pixel line is drawn; otherwise the array is used as the dash
        // pattern with phase 0.
        if (pattern == null)
          stroke = new BasicStroke(2f);
        else
          stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 20, pattern, 0f);
        ((Graphics2D) g).setStroke(stroke);
        g.setColor(patternColor);
        g.drawLine(7, y, size.width - 14, y);
      }
      catch (Throwable ex)
      {
        Logging.logWarning(ex);
      }
    }
  }
}
