/*
 * Draws the module identifiers from ModuleManager as a row of tabs and turns mouse clicks into
 * module switches. Tab widths are computed lazily, in paintComponent or validate, by shrinking the
 * bold font one point at a time until all labels fit the component width. getPreferredSize
 * measures at full font size instead. findButtonSelected maps an x position back to a tab index
 * through the same widths, and a changed index is repainted and passed to
 * ModuleManager.setCurrent.
 */
package ch.valsatra.allenium.client.organizer.manager.module;

import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.util.RenderingHintManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class Navigator extends JComponent implements MouseListener {
	private static final long serialVersionUID = 8414641716054967331L;
	private ModuleManager manager;
	private String[] nameList;
	/**
	 * Pixel width of each tab, which is the label width plus dx on both sides. It stays null until
	 * measured, and validate resets it.
	 */
	private double[] widths;
	/**
	 * Horizontal padding on each side of a label, scaled with the font size.
	 */
	private int dx;
	/**
	 * Null when even a 1-point font does not fit; in that case the tabs are drawn without labels.
	 */
	private Font font;
	private int selected = -1;
	private int preferredHeight;
	private int preferredWidth;
	public Navigator(ModuleManager aModuleManager) {
		manager = aModuleManager;
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
		nameList = manager.getModuleNames();
		selected = manager.getCurrent();
	}
	protected void paintComponent(Graphics g) {
		if (widths == null) {
			computeWidths(g);
		}
		if (widths == null) return;
		
		int height = getHeight();
		int x = 0;
		for (int i=0; i<widths.length; i++) {
			//
			// draw line
			//
			g.setColor(GuiConstants.FOREGROUND_BLACK);
			int xstart = x;
			// Each tab ends with a vertical divider at its right edge.
			x += widths[i];
			g.drawLine(x, 0, x, height);
			
			// The selected tab gets a three-pixel black top bar that fades through gray to light
			// gray. It also gets three shadow columns just left of its divider, with lengths of
			// the full height, two thirds and one third.
			if (i == selected) {
				//
				// top lines
				//
				g.setColor(GuiConstants.FOREGROUND_BLACK);
				g.drawLine(xstart+1, 0, x-1, 0);
				g.drawLine(xstart+1, 1, x-1, 1);
				g.drawLine(xstart+1, 2, x-1, 2);
				
				g.setColor(GuiConstants.FOREGROUND_GRAY);
				g.drawLine(xstart+1, 3, x-1, 3);
				
				g.setColor(GuiConstants.FOREGROUND_LIGHTGRAY);
				g.drawLine(xstart+1, 4, x-1, 4);
				
				//
				// shadow lines
				//
				drawVShadowLine(g, x, 1, height);
				drawVShadowLine(g, x, 2, 2*height/3);
				drawVShadowLine(g, x, 3, height/3);
			}
		}
		if (font != null) {
			g.setColor(GuiConstants.FOREGROUND_BLACK);
			g.setFont(font);
			//
			// now draw letters
			//
			x = 0;
			// The baseline centres the font size vertically. For example, height 20 and size 12
			// give (20-12)/2+12 = 16.
			final int y = (height-font.getSize())/2+font.getSize();
			for (int i=0; i<nameList.length; i++) {
				g.drawString(nameList[i], x+dx, y);
				x += widths[i];
			}
		}
	}
	private void drawVShadowLine(Graphics g, int x, int dx, int h) {
		// nothing to draw; also avoids a division by zero for h == 3
		if (h <= 3) return;
		// Example: with a red value of 0 and h 12, the step is 240/9 = 26, so rows 3 to 11 get 0,
		// 26, 52 and so on up to 208.
		int fb = GuiConstants.FOREGROUND_BLACK.getRed();
		int fg = 240;
		// Fades from black's red value toward 240; the step is at least 1, so tall lines reach
		// 240 early and stay there.
		final int fstep = Math.max(1, (fg-fb)/(h-3));
		
		int fi = fb;
		for (int k=3; k<h; k++) {
			Color c = new Color(Math.min(fi, fg), Math.min(fi, fg), Math.min(fi, fg));
			g.setColor(c);
			g.drawLine(x-dx, k, x-dx, k);
			fi += fstep;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// Measured once from the full-size font. Without a Graphics yet, a fixed 1000 by 10
		// placeholder is returned.
		if ((preferredHeight == 0) || (preferredWidth == 0)) 
			preComputeWidths();
		if (widths == null) 
			return new Dimension(1000, 10);
		// The extra pixel leaves room for the last divider, which is drawn at x equal to the total
		// width.
		return new Dimension(preferredWidth+1, preferredHeight);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#validate()
	 */
	public void validate() {
		// Dropping the widths forces them to be measured again against the current size. Without a
		// Graphics, paintComponent measures them on its next paint.
		widths = null;
		Graphics g = getGraphics();
		if (g != null) {
			((Graphics2D)g).setRenderingHints(RenderingHintManager.getQualityRenderingHints());
			computeWidths(g);
			g.dispose();
		}
	}
	public void setSelected(int aIndex) {
		selected = aIndex;
		repaint();
	}
	
	private void preComputeWidths() {
		if (nameList == null) return;
		Graphics g = getGraphics();
		if (g == null) return;
		((Graphics2D)g).setRenderingHints(RenderingHintManager.getQualityRenderingHints());
		widths = new double[nameList.length];
		preferredWidth = 0;
		preferredHeight = 0;

		font = GuiConstants.BOLD_FONT;
		
		FontMetrics fm = getFontMetrics(font);
		dx = 15;
		
		for (int i=0; i<nameList.length; i++) {
			Rectangle2D bounds = fm.getStringBounds(nameList[i], g);
			widths[i] = bounds.getWidth()+2*dx;
			preferredWidth += widths[i];
			preferredHeight = (int)Math.max(preferredHeight, bounds.getHeight());
		}
		g.dispose();
	}
	private void computeWidths(Graphics g) {
		int componentWidth = getWidth();
		Rectangle2D[] bounds = new Rectangle2D[nameList.length];
		int defaultDx = 15;
		font = GuiConstants.BOLD_FONT;
		dx = defaultDx;
		int totalWidth;
		// Example: if the labels need 300 pixels in a 250 pixel component, the font drops a point
		// per pass and dx follows it, so size 10 gives 15*10/12 = 12. This repeats until the total
		// fits or the size would reach 0.
		do {
			totalWidth = 0;
			g.setFont(font);
			FontMetrics fm = getFontMetrics(font);
		
			for (int i=0; i<nameList.length; i++) {
				bounds[i] = fm.getStringBounds(nameList[i], g);
				totalWidth += (int)bounds[i].getWidth() + 2*dx;
			}
			if (totalWidth > componentWidth) {
				int size = font.getSize()-1;
				if (size<=0) {
					font = null;
				} else {
					font = new Font(font.getName(), font.getStyle(), size);
					dx = defaultDx*size/12;
				}
			}
		} while((font != null) && (totalWidth > componentWidth));

		
		// Widths use the last measured bounds, so when font became null they come from the 1-point
		// pass.
		widths = new double[bounds.length];
		for (int i=0; i<widths.length; i++)
			widths[i] = bounds[i].getWidth() + 2*dx;
		
	}
	public void mouseClicked(MouseEvent e) {
		int index = findButtonSelected(e.getX());
		// Release and click both run this check. The release updates selected first, so the click
		// that follows finds the same index and does nothing, and setCurrent runs once per change.
		if ((index >= 0) && (selected != index)) {
			selected = index;
			repaint();
			manager.setCurrent(selected);
		}
	}
	public void mousePressed(MouseEvent e) {
		requestFocus();
	}
	public void mouseReleased(MouseEvent e) {
		int index = findButtonSelected(e.getX());
		if ((index >= 0) && (selected != index)) {
			selected = index;
			repaint();
			manager.setCurrent(selected);
		}
	}	
	public void mouseEntered(MouseEvent e) {
		
	}
	public void mouseExited(MouseEvent e) {
		
	}
	/**
	 * Walks the cumulative widths until it passes the x position. For example, with widths 80 and
	 * 100, x 50 gives 0, x 150 gives 1, and x 200 is beyond 180 and gives -1.
	 */
	private int findButtonSelected(int aMouseX) {
		if (widths == null) return -1;
		int index = 1;
		int pos = 0;
		pos += (int)widths[0];
		while((aMouseX > pos) && (index<widths.length)) {
			pos += widths[index];
			index++;
		}
		if (aMouseX > pos) return -1;
		return index-1;
	}
}
