/*
 * Shared layout and appearance values for pages, held in static fields. Paper sizes, gaps and
 * shadow size drive how pages are stacked, scaled and printed. Fonts and bounds rectangles give
 * the text and image areas of the cover, XML data, album and paper layouts in page coordinates. A
 * static initializer loads two custom cursors once, falling back to built-in cursors if loading
 * fails.
 */
package ch.valsatra.allenium.client.gui.pane.page;

import talnora.image.ImageFactory;

import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

public class PageConstants
{
	/**
	 * Vertical space between stacked pages; it is also added to the page size when computing the
	 * fit-to-page zoom.
	 */
	public static final double PAGE_GAP = 30;
	/**
	 * Offset of the drop shadow painted behind each page; it is included in the preferred page
	 * size.
	 */
	public static final double PAGE_SHADOW_SIZE = 5;
	/**
	 * Sizes are in points, 72 to the inch; A4 is 596 by 842, and each larger size's width equals
	 * the next smaller size's height (842 for A3, 1191 for A2).
	 */
	public static final double PAGE_A4_WIDTH = 596;
	public static final double PAGE_A4_HEIGHT = 842;
	public static final double PAGE_A3_WIDTH = 842;
	public static final double PAGE_A3_HEIGHT = 1191;
	public static final double PAGE_A2_WIDTH = 1191;
	public static final double PAGE_A2_HEIGHT = 1684;
	public static final Color PAGE_SHADOW_COLOR = Color.lightGray;
	public static final Color PAGE_MONITOR_BACKGROUND = Color.black;
	public static final Color PAGE_PAPER_BACKGROUND = Color.white;
	public static final Color EDITOR_BACKGROUND = Color.white;
	public static final Color EDITOR_FOREGROUND = Color.black;
	public static final Border EDITOR_BORDER = new SoftBevelBorder(SoftBevelBorder.LOWERED);
	public static final Font COVER_TITLE_FONT = new Font("Helvetica", Font.BOLD, 30);
	/**
	 * Cover layout stacks its areas down a 596-wide page: title from y 15 to 60, image from 105 to
	 * 585, comment from 645 to 795, path from 795 to 804; each starts at x 75 and is 480 wide,
	 * ending at x 555.
	 */
	public static final Rectangle2D COVER_TITLE_BOUNDS = new Rectangle2D.Double(75, 15, 480, 45);
	public static final Font COVER_COMMENT_FONT = new Font("Helvetica", Font.PLAIN, 20);
	public static final Rectangle2D COVER_COMMENT_BOUNDS = new Rectangle2D.Double(75, 645, 480, 150);
	public static final Font COVER_PATH_FONT = new Font("Helvetica", Font.PLAIN, 9);
	public static final Rectangle2D COVER_PATH_BOUNDS = new Rectangle2D.Double(75, 795, 480, 9);
	public static final Rectangle2D COVER_IAMGE_BOUNDS = new Rectangle2D.Double(75, 105, 480, 480);
	public static final Font XMLDATA_TITLE_FONT = new Font("Helvetica", Font.BOLD, 30);
	/**
	 * The title and comment start at x 245, 15 points to the right of the 155-wide image at x 75,
	 * and end at x 555 like the other areas.
	 */
	public static final Rectangle2D XMLDATA_TITLE_BOUNDS = new Rectangle2D.Double(245, 15, 310, 40);
	public static final Font XMLDATA_COMMENT_FONT = new Font("Helvetica", Font.PLAIN, 20);
	public static final Rectangle2D XMLDATA_COMMENT_BOUNDS = new Rectangle2D.Double(245, 70, 310, 100);
	public static final Font XMLDATA_DATA_FONT = new Font("Courier", Font.PLAIN, 12);
	/**
	 * The data area runs from y 185 to 780, just above the path line at 795.
	 */
	public static final Rectangle2D XMLDATA_DATA_BOUNDS = new Rectangle2D.Double(75, 185, 480, 595);
	public static final Font XMLDATA_PATH_FONT = new Font("Helvetica", Font.PLAIN, 9);
	public static final Rectangle2D XMLDATA_PATH_BOUNDS = new Rectangle2D.Double(75, 795, 480, 9);
	public static final Rectangle2D XMLDATA_IAMGE_BOUNDS = new Rectangle2D.Double(75, 15, 155, 155);
	public static final Font ALBUM_TITLE_FONT = new Font("Helvetica", Font.BOLD, 30);
	public static final Rectangle2D ALBUM_TITLE_BOUNDS = new Rectangle2D.Double(75, 15, 480, 45);
	public static final Font ALBUM_PATH_FONT = new Font("Helvetica", Font.PLAIN, 9);
	/**
	 * The path and page-number areas share the same rectangle at y 802.
	 */
	public static final Rectangle2D ALBUM_PATH_BOUNDS = new Rectangle2D.Double(75, 802, 480, 9);
	public static final Font ALBUM_PAGE_FONT = new Font("Helvetica", Font.PLAIN, 9);
	public static final Rectangle2D ALBUM_PAGE_BOUNDS = new Rectangle2D.Double(75, 802, 480, 9);
	public static final Font ALBUM_NAME_FONT = new Font("Helvetica", Font.PLAIN, 15);
	public static final Rectangle2D ALBUM_NAME_BOUNDS = new Rectangle2D.Double(75, 75, 150, 30);
	public static final Rectangle2D ALBUM_IMAGE_BOUNDS = new Rectangle2D.Double(75, 105, 150, 150);
	/**
	 * A step of 165 is the 150-wide image plus a 15-point gap, and 180 is the 30-high name plus
	 * the 150-high image; three steps from x 75 place cells at 75, 240 and 405, the last ending at
	 * 555.
	 */
	public static final double ALBUM_X_DISPLACEMENT = 165;
	public static final double ALBUM_Y_DISPLACEMENT = 180;
	public static final Font PAPER_TITLE_FONT = new Font("Helvetica", Font.BOLD, 20);
	public static final Rectangle2D PAPER_TITLE_PORTRAIT_BOUNDS = new Rectangle2D.Double(75, 15, 480, 35);
	public static final Rectangle2D PAPER_TITLE_LANDSCAPE_BOUNDS = new Rectangle2D.Double(75, 15, 480, 35);
	public static final Font PAPER_PRINTDATE_FONT = new Font("Helvetica", Font.PLAIN, 9);
	/**
	 * Portrait footers sit 40 points above the paper's bottom edge and landscape footers 30 above
	 * it; each ends 41 points short of the right edge, e.g. landscape A4 is 842 wide, so 75 + 726
	 * = 801.
	 */
	public static final Rectangle2D PAPER_FOOTER_PORTRAIT_A4_BOUNDS = new Rectangle2D.Double(75, 802, 480, 9);
	public static final Rectangle2D PAPER_FOOTER_LANDSCAPE_A4_BOUNDS = new Rectangle2D.Double(75, 566, 726, 9);
	public static final Rectangle2D PAPER_FOOTER_PORTRAIT_A3_BOUNDS = new Rectangle2D.Double(75, 1151, 726, 9);
	public static final Rectangle2D PAPER_FOOTER_LANDSCAPE_A3_BOUNDS = new Rectangle2D.Double(75, 812, 1075, 9);
	public static final Rectangle2D PAPER_FOOTER_PORTRAIT_A2_BOUNDS = new Rectangle2D.Double(75, 1644, 1075, 9);
	public static final Rectangle2D PAPER_FOOTER_LANDSCAPE_A2_BOUNDS = new Rectangle2D.Double(75, 1161, 1568, 9);
	public static final Font PAPER_PAGE_FONT = new Font("Helvetica", Font.PLAIN, 9);
	public static final Font PAPER_NAME_FONT = new Font("Helvetica", Font.PLAIN, 9);
	public static final double PAPER_TOP_INDENT = 40;
	public static final double PAPER_BOTTOM_INDENT = 20;
	public static final double PAPER_LEFT_INDENT = 20;
	public static final double PAPER_RIGHT_INDENT = 20;
	public static final double PAPER_MARKER_LENGTH = 14;
	public static final double PAPER_MARKER_GAP = 3;
	/**
	 * Assigned once in the static initializer below, either to the custom cursor or to the
	 * fallback.
	 */
	public static Cursor ZOOM_CURSOR;
	public static Cursor MOVE_CURSOR;

	/**
	 * Any Throwable from loading or decoding the images is logged, and a predefined cursor is
	 * used, so both fields are always set after class initialization. The hotspot of each custom
	 * cursor is its top-left corner.
	 */
	static
	{
		try
		{
			byte [] data = AppEnv.getResourceAsByteArray("/resources/cursor/zoom.gif");
			PageConstants.ZOOM_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(ImageFactory.createImageIcon(data, "gif").getImage(), new Point(0,0), "ZoomCursor");
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
			PageConstants.ZOOM_CURSOR = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
		}

		try
		{
			byte [] data = AppEnv.getResourceAsByteArray("/resources/cursor/pan.gif");
			PageConstants.MOVE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(ImageFactory.createImageIcon(data, "gif").getImage(), new Point(0,0), "MoveCursor");
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
			PageConstants.MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		}
	}
}
