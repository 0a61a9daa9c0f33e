/*
 * Keeps the resource paths of the organizer's 21-pixel icons as string constants and turns any
 * such path into a Swing ImageIcon on demand. A caller passes one of the constants, or any other
 * path string, to getIcon. getIcon looks the string up in a static map, reads the bytes through
 * AppEnv only on a miss, builds the icon and stores it under that same string. The map is the only
 * shared state, and because getIcon is synchronized on the class, callers never touch the HashMap
 * at the same time. A path whose bytes cannot be fetched or built into an icon gives null and
 * leaves the map unchanged, so the next request tries again.
 */
package ch.valsatra.allenium.client.organizer.resource;

import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Icons with width and height 21
 */
public class Icon21Resource {
	
	/**
	 * Each constant below is only a path string under the icon21 folder, and nothing is read until
	 * getIcon is called with it, so a path that does not match a packaged file shows up as a null
	 * icon at the point of use rather than as a failure when the class loads. Many icons come in
	 * pairs: the plain constant and a *_DISABLED constant that points at a separate file with
	 * _disabled in its name. The disabled image is not derived from the plain one at runtime, so
	 * adding a new pair means adding both files.
	 */
	public static final String ICON_ALPHA =	                 "/resources/organizer/images/icon21/icon_alpha_21.gif";
	public static final String ICON_ARC =	                   "/resources/organizer/images/icon21/icon_arc_21.gif";
	public static final String ICON_ARC_DISABLED =	         "/resources/organizer/images/icon21/icon_arc_disabled_21.gif";
	public static final String ICON_BACKUP =                 "/resources/organizer/images/icon21/icon_backup_21.gif";
	public static final String ICON_BACKUP_DISABLED =        "/resources/organizer/images/icon21/icon_backup_disabled_21.gif";
	public static final String ICON_BROWSER =                "/resources/organizer/images/icon21/icon_browser_21.gif";
	public static final String ICON_BOUNDS =                 "/resources/organizer/images/icon21/icon_bounds_21.gif";
	/**
	 * Points at the same file as ICON_LINK. The cache is keyed by path, so getIcon returns the one
	 * shared ImageIcon instance for both names, and any change made to that instance is seen
	 * through either name.
	 */
	public static final String ICON_BUTTONGROUP =	           "/resources/organizer/images/icon21/icon_link_21.gif";
	public static final String ICON_CACHE =                  "/resources/organizer/images/icon21/icon_cache_21.gif";
	public static final String ICON_CIRLE =	                 "/resources/organizer/images/icon21/icon_circle_21.gif";
	public static final String ICON_CIRCLE_DISABLED	=        "/resources/organizer/images/icon21/icon_circle_disabled_21.gif";	
	public static final String ICON_CLEAR =                  "/resources/organizer/images/icon21/icon_clear_21.gif";	
	public static final String ICON_CLEAR_DISABLED =         "/resources/organizer/images/icon21/icon_clear_disabled_21.gif";
	public static final String ICON_CLOCK_HANDS =            "/resources/organizer/images/icon21/icon_clock_hands_21.gif";
	public static final String ICON_COMMENT =                "/resources/organizer/images/icon21/icon_comment_21.gif";
	public static final String ICON_COPY =                   "/resources/organizer/images/icon21/icon_copy_21.gif";
	public static final String ICON_COPY_DISABLED =          "/resources/organizer/images/icon21/icon_copy_disabled_21.gif";
	public static final String ICON_CUT =                    "/resources/organizer/images/icon21/icon_cut_21.gif";
	public static final String ICON_CUT_DISABLED =           "/resources/organizer/images/icon21/icon_cut_disabled_21.gif";
	public static final String ICON_DELETE =                 "/resources/organizer/images/icon21/icon_delete_21.gif";
	public static final String ICON_DELETE_DISABLED =        "/resources/organizer/images/icon21/icon_delete_disabled_21.gif";
	public static final String ICON_DIMENSION =              "/resources/organizer/images/icon21/icon_dimension_21.gif";
	public static final String ICON_DISCRIMINATOR =          "/resources/organizer/images/icon21/icon_discriminator_21.gif";
	public static final String ICON_DISPLAY =                "/resources/organizer/images/icon21/icon_display_21.gif";
	public static final String ICON_DISPLAY_DISABLED =       "/resources/organizer/images/icon21/icon_display_disabled_21.gif";
	public static final String ICON_EDIT =                   "/resources/organizer/images/icon21/icon_edit_21.gif";
	public static final String ICON_EDIT_DISABLED =          "/resources/organizer/images/icon21/icon_edit_disabled_21.gif";
  public static final String ICON_EDIT_STOP =              "/resources/organizer/images/icon21/icon_edit_stop_21.gif";
  public static final String ICON_EDIT_STOP_DISABLED =     "/resources/organizer/images/icon21/icon_edit_stop_disabled_21.gif";
  /**
   * The file name writes eventlog as one word, unlike the split words in the constant name, so a
   * search by file name must use icon_eventlog.
   */
  public static final String ICON_EVENT_LOG = 	           "/resources/organizer/images/icon21/icon_eventlog_21.gif";
	public static final String ICON_EXPORT =                 "/resources/organizer/images/icon21/icon_export_21.gif";
	public static final String ICON_EXPORT_DISABLED =        "/resources/organizer/images/icon21/icon_export_disabled_21.gif";
	public static final String ICON_EXTERNAL =               "/resources/organizer/images/icon21/icon_external_21.gif";
	public static final String ICON_FILTER =                 "/resources/organizer/images/icon21/icon_filter_21.gif";
	public static final String ICON_FILTER_DISABLED =        "/resources/organizer/images/icon21/icon_filter_disabled_21.gif";
	public static final String ICON_FIT_TO_PAGE =	           "/resources/organizer/images/icon21/icon_fit_to_page_21.gif";
	public static final String ICON_FIT_TO_PAGE_DISABLED =   "/resources/organizer/images/icon21/icon_fit_to_page_disabled_21.gif";
	public static final String ICON_FONT =	                 "/resources/organizer/images/icon21/icon_font_21.gif";
	public static final String ICON_FOREGROUND =	           "/resources/organizer/images/icon21/icon_foreground_21.gif";
	public static final String ICON_FRAME =	                 "/resources/organizer/images/icon21/icon_frame_21.gif";
	public static final String ICON_HELP =                   "/resources/organizer/images/icon21/icon_help_21.gif";
	public static final String ICON_HELP_DISABLED =          "/resources/organizer/images/icon21/icon_help_disabled_21.gif";
	public static final String ICON_HTML =	                 "/resources/organizer/images/icon21/icon_html_21.gif";
	public static final String ICON_IMAGE =                  "/resources/organizer/images/icon21/icon_image_21.gif";
	public static final String ICON_IMPORT =                 "/resources/organizer/images/icon21/icon_import_21.gif";
	public static final String ICON_IMPORT_DELETE =          "/resources/organizer/images/icon21/icon_import_delete_21.gif";
	public static final String ICON_IMPORT_DELETE_DISABLED = "/resources/organizer/images/icon21/icon_import_delete_disabled_21.gif";
	public static final String ICON_IMPORT_DISABLED =        "/resources/organizer/images/icon21/icon_import_disabled_21.gif";
	public static final String ICON_INFORMATION =	           "/resources/organizer/images/icon21/icon_information_21.gif";
	public static final String ICON_KEY =	                   "/resources/organizer/images/icon21/icon_key_21.gif";
  public static final String ICON_KIOSK_OBJECT =           "/resources/organizer/images/icon21/icon_kiosk_object_21.gif";
	public static final String ICON_LAYOUT =                 "/resources/organizer/images/icon21/icon_layout_21.gif";
	public static final String ICON_LAYOUT_DISABLED =        "/resources/organizer/images/icon21/icon_layout_disabled_21.gif";
	public static final String ICON_LINE	=                   "/resources/organizer/images/icon21/icon_line_21.gif";
	public static final String ICON_LINE_DISABLED	=	       "/resources/organizer/images/icon21/icon_line_disabled_21.gif";
	/**
	 * Shares its path with ICON_BUTTONGROUP above, so the first of the two to be requested loads
	 * the image for both.
	 */
	public static final String ICON_LINK =                   "/resources/organizer/images/icon21/icon_link_21.gif";
	public static final String ICON_LINK_DISABLED =          "/resources/organizer/images/icon21/icon_link_disabled_21.gif";
	public static final String ICON_LOG =                    "/resources/organizer/images/icon21/icon_log_21.gif";
  /**
   * The file name has no _new part, so the files for this constant and its disabled partner are
   * icon_login_21.gif and icon_login_disabled_21.gif.
   */
  public static final String ICON_LOGIN_NEW =              "/resources/organizer/images/icon21/icon_login_21.gif";
  public static final String ICON_LOGIN_NEW_DISABLED =     "/resources/organizer/images/icon21/icon_login_disabled_21.gif";
	public static final String ICON_MODEL =	                 "/resources/organizer/images/icon21/icon_model_21.gif";
	public static final String ICON_MOVIE =                  "/resources/organizer/images/icon21/icon_movie_21.gif";
	public static final String ICON_MOBILE_SITE =            "/resources/organizer/images/icon21/icon_mobile_site_21.gif";
	public static final String ICON_MOBILE_RESOURCE =        "/resources/organizer/images/icon21/icon_mobile_resource_21.gif";
	public static final String ICON_NEW =                    "/resources/organizer/images/icon21/icon_new_21.gif";
	public static final String ICON_NEW_DISABLED =           "/resources/organizer/images/icon21/icon_new_disabled_21.gif";
	public static final String ICON_OBJECT =                 "/resources/organizer/images/icon21/icon_object_21.gif";
	public static final String ICON_OBJECT_DISABLED =        "/resources/organizer/images/icon21/icon_object_disabled_21.gif";
	public static final String ICON_OFF =	                   "/resources/organizer/images/icon21/icon_off_21.gif";
	public static final String ICON_ON =	                   "/resources/organizer/images/icon21/icon_on_21.gif";
  public static final String ICON_ON_DISABLED =            "/resources/organizer/images/icon21/icon_on_disabled_21.gif";
	public static final String ICON_OPTION =                 "/resources/organizer/images/icon21/icon_option_21.gif";
	public static final String ICON_PAPERSIGN =              "/resources/organizer/images/icon21/icon_papersign_21.gif";
	/**
	 * The file name joins parent, children and view into one word, while the constant separates
	 * them with underscores.
	 */
	public static final String ICON_PARENT_CHILDREN_VIEW =           "/resources/organizer/images/icon21/icon_parentchildrenview_21.gif";
  public static final String ICON_PARENT_CHILDREN_VIEW_DISABLED =  "/resources/organizer/images/icon21/icon_parentchildrenview_disabled_21.gif";
	public static final String ICON_PASTE =                  "/resources/organizer/images/icon21/icon_paste_21.gif";
	public static final String ICON_PASTE_DISABLED =         "/resources/organizer/images/icon21/icon_paste_disabled_21.gif";
	public static final String ICON_PDF =                    "/resources/organizer/images/icon21/icon_pdf_21.gif";
	public static final String ICON_PERSON =                 "/resources/organizer/images/icon21/icon_person_21.gif";
	public static final String ICON_PIE	=                    "/resources/organizer/images/icon21/icon_pie_21.gif";
	public static final String ICON_PIE_DISABLED =	         "/resources/organizer/images/icon21/icon_pie_disabled_21.gif";
	public static final String ICON_PLAYER =                 "/resources/organizer/images/icon21/icon_player_21.gif";
	public static final String ICON_POLYGON	=                "/resources/organizer/images/icon21/icon_polygon_21.gif";	
	public static final String ICON_POLYGON_DISABLED =	     "/resources/organizer/images/icon21/icon_polygon_disabled_21.gif";	
	public static final String ICON_PORTIER =                "/resources/organizer/images/icon21/icon_portier_21.gif";
	public static final String ICON_PORTIER_DISABLED =	     "/resources/organizer/images/icon21/icon_portier_disabled_21.gif";	
	public static final String ICON_POWERPOINT =	           "/resources/organizer/images/icon21/icon_powerpoint_21.gif";	
	public static final String ICON_PREVIEW =                "/resources/organizer/images/icon21/icon_preview_21.gif";
	public static final String ICON_PREVIEW_DISABLED =       "/resources/organizer/images/icon21/icon_preview_disabled_21.gif";
	public static final String ICON_PRINT =                  "/resources/organizer/images/icon21/icon_print_21.gif";
	public static final String ICON_PRINT_DISABLED =         "/resources/organizer/images/icon21/icon_print_disabled_21.gif";
	public static final String ICON_PROPERTY =               "/resources/organizer/images/icon21/icon_property_21.gif";
	public static final String ICON_PROPERTY_DISABLED=       "/resources/organizer/images/icon21/icon_property_disabled_21.gif";
	public static final String ICON_PROXY	=                  "/resources/organizer/images/icon21/icon_proxy_21.gif";
  public static final String ICON_PWM_DEFAULT =            "/resources/organizer/images/icon21/icon_pwm_default_21.gif";
  public static final String ICON_PWM_DEFAULT_DISABLED =   "/resources/organizer/images/icon21/icon_pwm_default_disabled_21.gif";
  public static final String ICON_PWM_VACATION =           "/resources/organizer/images/icon21/icon_pwm_vacation_21.gif";
	public static final String ICON_RASTER =                 "/resources/organizer/images/icon21/icon_raster_21.gif";
	public static final String ICON_RASTER_DISABLED=         "/resources/organizer/images/icon21/icon_raster_disabled_21.gif";
	public static final String ICON_RECTANGLE	=              "/resources/organizer/images/icon21/icon_rectangle_21.gif";
	public static final String ICON_RECTANGLE_DISABLED	=    "/resources/organizer/images/icon21/icon_rectangle_disabled_21.gif";
	public static final String ICON_REGISTER_BROADCAST =     "/resources/organizer/images/icon21/icon_registerbroadcast_21.gif";
	public static final String ICON_REGISTER_BROADCAST_DISABLED = "/resources/organizer/images/icon21/icon_registerbroadcast_disabled_21.gif";
	public static final String ICON_RESTORE =                "/resources/organizer/images/icon21/icon_restore_21.gif";
	public static final String ICON_RESTORE_DISABLED =       "/resources/organizer/images/icon21/icon_restore_disabled_21.gif";
	public static final String ICON_REPLACE =                "/resources/organizer/images/icon21/icon_replace_21.gif";
	public static final String ICON_RESOURCE =               "/resources/organizer/images/icon21/icon_resource_21.gif";
	public static final String ICON_REPLACE_DISABLED =       "/resources/organizer/images/icon21/icon_replace_disabled_21.gif";
	public static final String ICON_ROUND_RECTANGLE	=        "/resources/organizer/images/icon21/icon_roundrectangle_21.gif";	
	public static final String ICON_ROUND_RECTANGLE_DISABLED= "/resources/organizer/images/icon21/icon_roundrectangle_disabled_21.gif";	
	public static final String ICON_SAVE =                   "/resources/organizer/images/icon21/icon_save_21.gif";
	public static final String ICON_SAVE_DISABLED =          "/resources/organizer/images/icon21/icon_save_disabled_21.gif";
  public static final String ICON_SCROLL =                 "/resources/organizer/images/icon21/icon_scroll_21.gif";
	public static final String ICON_SCROLL_BAR_DOWN =        "/resources/organizer/images/icon21/icon_scrollbar_down_21.gif";
	public static final String ICON_SCROLL_BAR_LEFT =        "/resources/organizer/images/icon21/icon_scrollbar_left_21.gif";
	public static final String ICON_SCROLL_BAR_RIGHT =       "/resources/organizer/images/icon21/icon_scrollbar_right_21.gif";
	public static final String ICON_SCROLL_BAR_UP =          "/resources/organizer/images/icon21/icon_scrollbar_up_21.gif";
	public static final String ICON_SEARCH =                 "/resources/organizer/images/icon21/icon_search_21.gif";
	public static final String ICON_SEARCH_DISABLED = 	     "/resources/organizer/images/icon21/icon_search_disabled_21.gif";
  public static final String ICON_SELECTOR =               "/resources/organizer/images/icon21/icon_selector_21.gif";
  public static final String ICON_SETTINGS =               "/resources/organizer/images/icon21/icon_settings_21.gif";
  public static final String ICON_SETTINGS_DISABLED =      "/resources/organizer/images/icon21/icon_settings_disabled_21.gif";
  public static final String ICON_SHOP =                   "/resources/organizer/images/icon21/icon_shop_21.gif";
	/**
	 * This constant and its disabled partner load the children image files. The constant name and
	 * the file names differ, so renaming either side must keep this pairing intact.
	 */
	public static final String ICON_SIGNS_OF_TEMPLATE 	=    "/resources/organizer/images/icon21/icon_children_21.gif";
	public static final String ICON_SIGNS_OF_TEMPLATE_DISABLED= "/resources/organizer/images/icon21/icon_children_disabled_21.gif";
	public static final String ICON_SLIDE_SHOW =             "/resources/organizer/images/icon21/icon_slideshow_21.gif";	
  public static final String ICON_SLIDESHOW_SYNC =         "/resources/organizer/images/icon21/icon_slideshow_sync_21.gif";
  public static final String ICON_SORT =                   "/resources/organizer/images/icon21/icon_sort_21.gif";  
  public static final String ICON_STATE =                   "/resources/organizer/images/icon21/icon_state_21.gif";  	
  public static final String ICON_TABLE =                  "/resources/organizer/images/icon21/icon_table_21.gif";
  public static final String ICON_TABLE_DISABLED =         "/resources/organizer/images/icon21/icon_table_disabled_21.gif";
  public static final String ICON_TEXT =	                 "/resources/organizer/images/icon21/icon_text_21.gif";
  public static final String ICON_TEXT_DISABLED=           "/resources/organizer/images/icon21/icon_text_disabled_21.gif";
  /**
   * Loads the clearthumbnail file rather than a file named after the constant.
   */
  public static final String ICON_THUMBNAIL =              "/resources/organizer/images/icon21/icon_clearthumbnail_21.gif";
  public static final String ICON_TIME =                   "/resources/organizer/images/icon21/icon_time_21.gif";
  public static final String ICON_TIMELINE_BOOKING =       "/resources/organizer/images/icon21/icon_timeline_booking_21.gif";
  public static final String ICON_TIMELINE_BOOKING_DISABLED= "/resources/organizer/images/icon21/icon_timeline_booking_disabled_21.gif";
  public static final String ICON_TIMELINE_CALENDAR =      "/resources/organizer/images/icon21/icon_timeline_calendar_21.gif";
  public static final String ICON_TIMELINE_CALENDAR_DISABLED="/resources/organizer/images/icon21/icon_timeline_calendar_disabled_21.gif";
  public static final String ICON_TIMELINE_NEXT =       "/resources/organizer/images/icon21/icon_timeline_next_21.gif";
  public static final String ICON_TIMELINE_NEXT_DISABLED= "/resources/organizer/images/icon21/icon_timeline_next_disabled_21.gif";
  public static final String ICON_TIMELINE_PREV =       "/resources/organizer/images/icon21/icon_timeline_prev_21.gif";
  public static final String ICON_TIMELINE_PREV_DISABLED= "/resources/organizer/images/icon21/icon_timeline_prev_disabled_21.gif";
  public static final String ICON_TIMELINE_TODAY =         "/resources/organizer/images/icon21/icon_timeline_today_21.gif";
  public static final String ICON_TIMELINE_TODAY_DISABLED= "/resources/organizer/images/icon21/icon_timeline_today_disabled_21.gif";
  public static final String ICON_TO_BACK =                "/resources/organizer/images/icon21/icon_toback_21.gif";
  public static final String ICON_TO_BACK_DISABLED =       "/resources/organizer/images/icon21/icon_toback_disabled_21.gif";
	public static final String ICON_TO_FRONT =               "/resources/organizer/images/icon21/icon_tofront_21.gif";
	public static final String ICON_TO_FRONT_DISABLED =      "/resources/organizer/images/icon21/icon_tofront_disabled_21.gif";
  public static final String ICON_TREE =                   "/resources/organizer/images/icon21/icon_tree_21.gif";
  public static final String ICON_TREE_DISABLED =          "/resources/organizer/images/icon21/icon_tree_disabled_21.gif";
  public static final String ICON_TV =                     "/resources/organizer/images/icon21/icon_tv_21.gif";
	public static final String ICON_UNDO =                   "/resources/organizer/images/icon21/icon_undo_21.gif";
	public static final String ICON_UNDO_DISABLED =          "/resources/organizer/images/icon21/icon_undo_disabled_21.gif";
	public static final String ICON_VARIABLE =               "/resources/organizer/images/icon21/icon_variable_21.gif";
	public static final String ICON_VIEW =                   "/resources/organizer/images/icon21/icon_view_21.gif";
	public static final String ICON_VISIBILITY =             "/resources/organizer/images/icon21/icon_visibility_21.gif";
  public static final String ICON_WOL =                    "/resources/organizer/images/icon21/icon_wol_21.gif";
	
  /**
   * Returns the icon for the given path, building and caching it on first use, or null when the
   * resource gives no bytes or the icon cannot be built. The lock is held for the whole call,
   * including the resource read, so a slow read makes every other caller of this method wait. In
   * return, a path whose load succeeds is read and built at most once, because a second caller
   * blocked on the lock finds the entry already stored. The lock belongs to this class alone, so
   * loads through other resource classes do not wait on it.
   */
  public static synchronized ImageIcon getIcon( String aIcon) {
    // The lookup matches by string equality, not identity, so a path built at runtime that equals
    // a constant hits the same entry. Nulls are never stored, so a null here always means the path
    // has not been loaded yet.
    ImageIcon icon = icons.get(aIcon);
    if ( icon == null) {
      // Reached only on a cache miss. The path string is handed over unchanged, and a null result
      // is taken to mean that nothing could be read for it.
      byte[] data = AppEnv.getResourceAsByteArray(aIcon);
      // When there are no bytes, the method skips caching, so a missing image is not remembered:
      // each later request for that path reads the resource again and returns null again.
      if ( data != null) {
        try {
          // Builds the icon directly from the image bytes held in memory, with no file or URL in
          // between.
          icon = new ImageIcon(data);
          // The entry is stored only after construction has returned normally, so a build that
          // throws never leaves a half-made or null entry in the map.
          icons.put( aIcon, icon);
        } catch (Throwable aEx) {
          // Any Throwable, errors included, is logged as a warning and swallowed instead of
          // reaching the caller. icon is still null here because the assignment above never
          // completed, so the caller gets null exactly as for a missing resource.
          Logging.logWarning(aEx);
        }
      }
    }
    // The result is the cached icon, a freshly built one, or null, and callers must cope with null
    // themselves. For example, a first call with ICON_SAVE reads and stores the image, a second
    // call returns the same instance without a read, and a call with a path that has no bytes
    // returns null every time.
    return( icon);
  }

  /**
   * Maps each path string to its built icon. It is filled lazily and never cleared, so it grows by
   * at most one entry per distinct path that loads successfully and keeps every icon for the life
   * of the class. It is a plain HashMap and is safe only because getIcon holds the class lock, so
   * any new method that reads or writes it must also synchronize on the class. Being a static
   * field, it is set when the class initializes, before any call to getIcon can run, even though
   * it is declared after the method.
   */
  private static HashMap< String, ImageIcon> icons = new HashMap< String, ImageIcon>();

}
