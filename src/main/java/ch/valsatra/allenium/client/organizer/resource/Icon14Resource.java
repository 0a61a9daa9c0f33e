/*
 * Loads 14-pixel organizer icons from application resources and caches them by path. Callers pass
 * one of the path constants, or any other resource path, to getIcon, which first looks in a static
 * map shared by the whole process. On a miss it reads the resource bytes through AppEnv, builds a
 * Swing ImageIcon from them and stores it, so later calls with the same path return the same
 * instance. Loading is serialized on the class lock, and a failed load yields null without being
 * cached.
 */
package ch.valsatra.allenium.client.organizer.resource;

import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class Icon14Resource
{
	/**
	 * Each constant is an absolute resource path and also the exact cache key; most name GIF
	 * files, while the QR code icon is a PNG, and ImageIcon decodes both from raw bytes.
	 */
	public static final String ICON_ARROW_LEFT = "/resources/organizer/images/icon14/icon_arrow_left_14.gif";
	public static final String ICON_ARROW_RIGHT = "/resources/organizer/images/icon14/icon_arrow_right_14.gif";
	public static final String ICON_COLLAPSED = "/resources/organizer/images/icon14/icon_collapsed_14.gif";
	public static final String ICON_COMPONENT = "/resources/organizer/images/icon14/icon_component_14.gif";
	public static final String ICON_DOCUMENT = "/resources/organizer/images/icon14/icon_document_14.gif";
	public static final String ICON_ETIQUETTE = "/resources/organizer/images/icon14/icon_ettiquette_14.gif";
	public static final String ICON_EXPANDED = "/resources/organizer/images/icon14/icon_expanded_14.gif";
	public static final String ICON_EXPORT = "/resources/organizer/images/icon14/icon_export_14.gif";
	public static final String ICON_EXTERNAL = "/resources/organizer/images/icon14/icon_external_14.gif";
	public static final String ICON_FLASH = "/resources/organizer/images/icon14/icon_flash_14.gif";
	public static final String ICON_FOLDER = "/resources/organizer/images/icon14/icon_folder_14.gif";
	public static final String ICON_FONT = "/resources/organizer/images/icon14/icon_font_14.gif";
	public static final String ICON_HTML = "/resources/organizer/images/icon14/icon_html_14.gif";
	public static final String ICON_KIOSK_OBJECT = "/resources/organizer/images/icon14/icon_kiosk_object_14.gif";
	public static final String ICON_PDF = "/resources/organizer/images/icon14/icon_pdf_14.gif";
	public static final String ICON_POWERPOINT = "/resources/organizer/images/icon14/icon_powerpoint_14.gif";
	public static final String ICON_IMAGE = "/resources/organizer/images/icon14/icon_image_14.gif";
	public static final String ICON_IMPORT = "/resources/organizer/images/icon14/icon_import_14.gif";
	public static final String ICON_LED_WALL = "/resources/organizer/images/icon14/icon_ledwall_14.gif";
	public static final String ICON_LINKED_PAPER = "/resources/organizer/images/icon14/icon_linkedpaper_14.gif";
	public static final String ICON_LINKED_SLIDE = "/resources/organizer/images/icon14/icon_linkedslide_14.gif";
	public static final String ICON_LOCALE_LABEL = "/resources/organizer/images/icon14/icon_locale_label_14.gif";
	public static final String ICON_MODULE = "/resources/organizer/images/icon14/icon_module_14.gif";
	public static final String ICON_MONITOR = "/resources/organizer/images/icon14/icon_monitor_14.gif";
	public static final String ICON_MOVIE = "/resources/organizer/images/icon14/icon_movie_14.gif";
	public static final String ICON_MOBILE_SITE = "/resources/organizer/images/icon14/icon_mobile_site_14.gif";
	public static final String ICON_MOBILE_RESOURCE = "/resources/organizer/images/icon14/icon_mobile_resource_14.gif";
	public static final String ICON_PAPER_SIGN = "/resources/organizer/images/icon14/icon_papersign_14.gif";
	public static final String ICON_PERSON = "/resources/organizer/images/icon14/icon_person_14.gif";
	public static final String ICON_QRCODE = "/resources/organizer/images/icon14/icon_qrcode_14.png";
	public static final String ICON_RESOURCE = "/resources/organizer/images/icon14/icon_resource_14.gif";
	public static final String ICON_RESOURCE_GROUP = "/resources/organizer/images/icon14/icon_resource_group_14.gif";
	public static final String ICON_SCRIPT = "/resources/organizer/images/icon14/icon_script_14.gif";
	public static final String ICON_SELECTOR = "/resources/organizer/images/icon14/icon_selector_14.gif";
	public static final String ICON_SERVERJOB = "/resources/organizer/images/icon14/icon_serverjob_14.gif";
	public static final String ICON_SERVER_DAEMON = "/resources/organizer/images/icon14/icon_server_daemon_14.gif";
	public static final String ICON_SETTINGS = "/resources/organizer/images/icon14/icon_settings_14.gif";
	public static final String ICON_SHAPE = "/resources/organizer/images/icon14/icon_shape_14.gif";
	public static final String ICON_SIGN = "/resources/organizer/images/icon14/icon_sign_14.gif";
	public static final String ICON_SLIDE = "/resources/organizer/images/icon14/icon_slidepaper_14.gif";
	public static final String ICON_SLIDE_SHOW = "/resources/organizer/images/icon14/icon_slideshow_14.gif";
	public static final String ICON_SLIDE_SHOW_SYNC = "/resources/organizer/images/icon14/icon_slideshow_sync_14.gif";
	public static final String ICON_TEMPLATE = "/resources/organizer/images/icon14/icon_template_14.gif";
	public static final String ICON_TEMPLATE_PAPER = "/resources/organizer/images/icon14/icon_templatepaper_14.gif";
	public static final String ICON_TV = "/resources/organizer/images/icon14/icon_tv_14.gif";
	public static final String ICON_USERGROUP = "/resources/organizer/images/icon14/icon_usergroup_14.gif";
	public static final String ICON_USERRIGHTS = "/resources/organizer/images/icon14/icon_userrights_14.gif";
	public static final String ICON_VARIABLE = "/resources/organizer/images/icon14/icon_variable_14.gif";

	/**
	 * Returns the cached icon for aIcon, or null when the resource cannot be read or decoded.
	 * Synchronizing on the class keeps the check-then-put on the shared map atomic, so two threads
	 * asking for the same new path build at most one cached icon.
	 */
	public static synchronized ImageIcon getIcon(String aIcon)
		{
		ImageIcon		icon;
		byte[]			array;

		// Lookup uses string equality, so two different spellings of the same file produce two
		// separate cache entries.
		icon = icons.get(aIcon);

		if (icon == null)
			{
			// A null array is treated as a missing resource: nothing is cached and null is
			// returned, so the read is attempted again on every later call with that path.
			array = AppEnv.getResourceAsByteArray(aIcon);
			if (array != null)
				{
				try
					{
					// Creating the icon from bytes goes through the AWT toolkit; any Throwable
					// here, including errors, is caught so that one unreadable image cannot break
					// the caller.
					icon = new ImageIcon(array);
					// Only an icon whose construction returned normally is stored; after a caught
					// failure the entry stays absent and the next call retries the whole load.
					icons.put(aIcon, icon);
					}
				catch (Throwable aThrowable)
					{
					// After logging, icon is still null, so the caller receives null just as for a
					// missing resource.
					Logging.logWarning(aThrowable);
					}
				}
			}

		// The returned instance is shared by every caller using this path, so changing it changes
		// the icon seen everywhere.
		return(icon);
		}

	/**
	 * Entries are never removed, so the map grows by one entry per distinct path that loaded
	 * successfully; it is only touched inside the synchronized getIcon.
	 */
	private static HashMap<String, ImageIcon> icons = new HashMap<>();
	}
