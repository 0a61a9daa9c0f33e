/*
 * Installs the Metal look and feel, then overrides entries in the UIManager defaults to give
 * buttons, toggle buttons, scroll bars, tabs, text fields, popups and tooltips a grey look with
 * orange accents. The one static method must run before the components it should style are
 * created, since existing components keep their installed UI until it is updated.
 */
package ch.valsatra.allenium.client.gui;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;

public class BrushedmetalUtility {
	public final static void initializeUIManager() {
		// Setting the system property has its own try block, so a failure there is only printed
		// and the look and feel setup still runs.
		try {
			System.setProperty("i18n", Boolean.TRUE.toString());
		} catch (Throwable ex) {
			ex.printStackTrace();
		}


		// All remaining steps share one try block, so if installing Metal fails, none of the
		// following defaults are written.
		try
		{
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");

			UIDefaults defaults = UIManager.getDefaults();

			//Change  divider size
			defaults.put("SplitPane.dividerSize",Integer.valueOf(3));

			// Metal reads a gradient as two Float ratios followed by three colors. Here the first
			// 20% blends 220 grey to white, a 0% solid band follows, the next 20% blends back to
			// 220 grey, and the remaining 60% runs down to 120 grey.
			java.util.ArrayList<Object> values = new java.util.ArrayList<Object>();
			values.add(new Float(.2));
			values.add(new Float(0));
			values.add(new ColorUIResource(220, 220, 220));
			values.add(new ColorUIResource(255, 255, 255));
			values.add(new ColorUIResource(120, 120, 120));
			// The same list instance is shared by the button, toggle button and scroll bar keys,
			// so changing it alters all three.
			defaults.put("Button.gradient", values);
			defaults.put("ToggleButton.gradient", values);
			defaults.put("ScrollBar.gradient", values);

			// Colors are wrapped in ColorUIResource so Swing treats them as look-and-feel defaults
			// that a later UI update may replace, unlike colors set directly on a component.
			defaults.put("Button.background", new ColorUIResource((int) 100, (int) 100, (int) 100));
			defaults.put("Button.select", new ColorUIResource(new Color(200, 200, 200)));
			defaults.put("Button.focus", new ColorUIResource(Color.orange));
			defaults.put("Button.shadow", new ColorUIResource(Color.darkGray));
			defaults.put("Button.darkShadow", new ColorUIResource(Color.darkGray));

			defaults.put("Button.border", BorderUIResource.getEtchedBorderUIResource());
			defaults.put("Button.foreground", new ColorUIResource(Color.darkGray));
			defaults.put("Button.toolBarBorderBackground", new ColorUIResource(Color.darkGray));

			defaults.put("ToggleButton.background", new ColorUIResource((int) 100, (int) 100, (int) 100));
			defaults.put("ToggleButton.select", new ColorUIResource(new Color(200, 200, 200)));
			defaults.put("ToggleButton.focus", new ColorUIResource(Color.lightGray));
			defaults.put("ToggleButton.shadow", new ColorUIResource(Color.darkGray));
			defaults.put("ToggleButton.darkShadow", new ColorUIResource(Color.darkGray));
			defaults.put("ToggleButton.border", BorderUIResource.getEtchedBorderUIResource());
			defaults.put("ToggleButton.foreground", new ColorUIResource(Color.darkGray));
			defaults.put("ToggleButton.toolBarBorderBackground", new ColorUIResource(Color.darkGray));

			defaults.put("ComboBox.disabledForeground", new ColorUIResource(Color.gray));

			defaults.put("ScrollBar.width", Integer.valueOf(21));

			defaults.put("PopupMenu.background", new ColorUIResource((int) 234, (int) 237, (int) 244));
			defaults.put("ToolTip.background", new ColorUIResource((int) 234, (int) 237, (int) 244));

			defaults.put("TextField.selectionBackground", new ColorUIResource(Color.orange));
			defaults.put("TextField.inactiveForeground", new ColorUIResource(Color.gray));

			defaults.put("TextArea.inactiveForeground", new ColorUIResource(Color.gray));
			defaults.put("TextArea.selectionBackground", new ColorUIResource(Color.orange));

			defaults.put("TabbedPane.selected", new ColorUIResource(Color.orange));
			defaults.put("TabbedPane.contentAreaColor", new ColorUIResource(Color.gray));
			defaults.put("TabbedPane.contentOpaque", Boolean.FALSE );
			defaults.put("TabbedPane.light", new ColorUIResource(Color.lightGray));
			defaults.put("TabbedPane.darkShadow", new ColorUIResource(Color.lightGray));
			defaults.put("TabbedPane.tabsOpaque", Boolean.TRUE );
			defaults.put("TabbedPane.focus", new ColorUIResource(Color.gray));
			defaults.put("TabbedPane.selectHighlight", new ColorUIResource(Color.white));
			defaults.put("TabbedPane.unselectedBackground", new ColorUIResource(Color.lightGray));
			defaults.put("TabbedPane.tabInsets", new InsetsUIResource(2, 5, 2, 5));
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

}
