/*
 * Defines int node type codes and long record ids, and decides which node types may have children.
 * It also gives lookups from file extensions to node types and between node type names and codes.
 * All three maps are filled once when the class loads. The name map and the code map are inverses
 * of each other and must be kept in step when a node type is added.
 */
package ch.valsatra.allenium.protocol;

import ch.valsatra.collection.TLongObjectHashMap;

import java.util.HashMap;

public class AcpRecordConstants
{
	/**
	 * This sentinel lies below every real code and appears in neither name map, so it has no name.
	 */
	public static final int NODE_NONE = -1;
	/**
	 * Codes 0 to 22 form one consecutive block; the other groups start at 100, 200, 300, 400, 500
	 * and 600.
	 */
	public static final int NODE_ROOT = 0;
	public static final int NODE_COMPONENT = 1;
	public static final int NODE_FOLDER = 2;
	public static final int NODE_SLIDE = 3;
	public static final int NODE_TEMPLATE = 4;
	public static final int NODE_SLIDELINKED = 5;
	public static final int NODE_IMAGE = 6;
	public static final int NODE_SHAPE = 7;
	public static final int NODE_LABEL = 8;
	public static final int NODE_MOVIE = 9;
	public static final int NODE_DOCUMENT = 10;
	public static final int NODE_SELECTOR = 11;
	public static final int NODE_TV = 12;
	public static final int NODE_EXTERNAL = 13;
	public static final int NODE_SLIDESHOW = 14;
	public static final int NODE_FONT = 15;
	public static final int NODE_PDF = 16;
	public static final int NODE_POWERPOINT = 17;
	public static final int NODE_FLASH = 18;
	public static final int NODE_HTML = 19;
	public static final int NODE_SLIDESHOW_SYNC = 20;
	public static final int NODE_PAPER_TEMPLATE = 21;
	public static final int NODE_PAPER_SIGN = 22;

	/**
	 * Resource sits alone at 100. Together with folders, it is one of only two types that
	 * canHaveChildren accepts.
	 */
	public static final int NODE_RESOURCE = 100;

	public static final int NODE_MSIGN = 200;
	public static final int NODE_ESIGN = 201;
	public static final int NODE_PSIGN = 202;
	public static final int NODE_LEDPANEL = 203;

	public static final int NODE_USER = 300;
	public static final int NODE_KIOSK = 301;

	/**
	 * The 400 block is not contiguous: 400, 405 and 406 are unassigned.
	 */
	public static final int NODE_USERGROUP = 401;
	public static final int NODE_USERRIGHTS = 402;
	public static final int NODE_MODULE = 403;
	public static final int NODE_SETTINGS = 404;
	public static final int NODE_EXPORT = 407;
	public static final int NODE_IMPORT = 408;
	public static final int NODE_LAUNCHER = 409;
	public static final int NODE_SERVER_JOB = 410;
	public static final int NODE_ETIQUETTE = 411;
	public static final int NODE_VARIABLE = 412;
	public static final int NODE_SERVER_DAEMON = 413;
	public static final int NODE_DATABASE = 500;
	public static final int NODE_PWM = 501;

	//Mobile
	public static final int NODE_MOBILE_SITE = 600;
	/**
	 * Mobile codes 600 and 601 are registered in both name maps below.
	 */
	public static final int NODE_MOBILE_RESOURCE = 601;

	/**
	 * Record ids are long, unlike the int node type codes, and are numbered apart from them.
	 */
	public static final long ID_ANY = 0;
	public static final long ID_ADMINISTRATOR = 1;
	public static final long ID_ADMIN_USERGROUP = 2;
	public static final long ID_ADMIN_USERRIGHTS = 3;
	/**
	 * This fixed record id is 54, outside the run 0 to 3 used by the other fixed ids.
	 */
	public static final long ID_PWM_DEFAULT = 54;

	/**
	 * Returns true only for NODE_FOLDER (2) and NODE_RESOURCE (100). Every other code gives false,
	 * including NODE_ROOT (0) and unknown codes such as -1.
	 */
	public static final boolean canHaveChildren(int aNodeType)
	{
		if(aNodeType == NODE_FOLDER || aNodeType == NODE_RESOURCE)
			return(true);
		return(false);
	}

	/**
	 * Keys are lowercase extensions without a dot, and HashMap lookups are case sensitive. So
	 * ".jpg" and "JPG" find nothing, while "jpg" gives NODE_IMAGE (6).
	 */
	public static final HashMap<String, Integer> fileExtensionToNodeType = new HashMap<String, Integer>();
	/**
	 * Maps each code's name string to its code and covers every NODE_ constant except NODE_NONE.
	 */
	public static final HashMap<String, Integer> nodeNameIdMap;
	/**
	 * Reverse of nodeNameIdMap, keyed by the int codes widened to long.
	 */
	public static final TLongObjectHashMap<String> nodeIdNameMap;

	/**
	 * fileExtensionToNodeType is created by its declaration before this block runs, because static
	 * initializers execute in source order. The two name maps are final and so must be assigned
	 * here exactly once.
	 */
	static
	{
		//map of file extensions to node types
		fileExtensionToNodeType.put("svg", new Integer(NODE_SHAPE));
		fileExtensionToNodeType.put("pdf", new Integer(NODE_PDF));
		// Several extensions can share one code: ppt and pps both give NODE_POWERPOINT (17), so
		// this map cannot be inverted.
		fileExtensionToNodeType.put("ppt", new Integer(NODE_POWERPOINT));
		fileExtensionToNodeType.put("pps", new Integer(NODE_POWERPOINT));
		fileExtensionToNodeType.put("jpg", new Integer(NODE_IMAGE));
		fileExtensionToNodeType.put("jpeg", new Integer(NODE_IMAGE));
		fileExtensionToNodeType.put("gif", new Integer(NODE_IMAGE));
		fileExtensionToNodeType.put("png", new Integer(NODE_IMAGE));
		fileExtensionToNodeType.put("bmp", new Integer(NODE_IMAGE));
		// Only the four-letter form tiff is registered; tif is not a key.
		fileExtensionToNodeType.put("tiff", new Integer(NODE_IMAGE));

		nodeNameIdMap = new HashMap<String, Integer>();
		nodeIdNameMap = new TLongObjectHashMap<String>();

		nodeNameIdMap.put("NODE_ROOT", new Integer(NODE_ROOT));
		nodeNameIdMap.put("NODE_FOLDER", new Integer(NODE_FOLDER));
		nodeNameIdMap.put("NODE_SLIDE", new Integer(NODE_SLIDE));
		nodeNameIdMap.put("NODE_TEMPLATE", new Integer(NODE_TEMPLATE));
		nodeNameIdMap.put("NODE_PAPER_TEMPLATE", new Integer(NODE_PAPER_TEMPLATE));
		nodeNameIdMap.put("NODE_PAPER_SIGN", new Integer(NODE_PAPER_SIGN));
		nodeNameIdMap.put("NODE_SLIDELINKED", new Integer(NODE_SLIDELINKED));
		nodeNameIdMap.put("NODE_IMAGE", new Integer(NODE_IMAGE));
		nodeNameIdMap.put("NODE_SHAPE", new Integer(NODE_SHAPE));
		nodeNameIdMap.put("NODE_LABEL", new Integer(NODE_LABEL));
		nodeNameIdMap.put("NODE_MOVIE", new Integer(NODE_MOVIE));
		nodeNameIdMap.put("NODE_DOCUMENT", new Integer(NODE_DOCUMENT));
		nodeNameIdMap.put("NODE_SELECTOR", new Integer(NODE_SELECTOR));
		nodeNameIdMap.put("NODE_TV", new Integer(NODE_TV));
		nodeNameIdMap.put("NODE_EXTERNAL", new Integer(NODE_EXTERNAL));
		nodeNameIdMap.put("NODE_SLIDESHOW", new Integer(NODE_SLIDESHOW));
		nodeNameIdMap.put("NODE_SLIDESHOW_SYNC", new Integer(NODE_SLIDESHOW_SYNC));
		nodeNameIdMap.put("NODE_FONT", new Integer(NODE_FONT));
		nodeNameIdMap.put("NODE_PDF", new Integer(NODE_PDF));
		nodeNameIdMap.put("NODE_POWERPOINT", new Integer(NODE_POWERPOINT));
		nodeNameIdMap.put("NODE_FLASH", new Integer(NODE_FLASH));
		nodeNameIdMap.put("NODE_HTML", new Integer(NODE_HTML));

		nodeNameIdMap.put("NODE_COMPONENT", new Integer(NODE_COMPONENT));
		nodeNameIdMap.put("NODE_RESOURCE", new Integer(NODE_RESOURCE));

		nodeNameIdMap.put("NODE_MSIGN", new Integer(NODE_MSIGN));
		nodeNameIdMap.put("NODE_ESIGN", new Integer(NODE_ESIGN));
		nodeNameIdMap.put("NODE_PSIGN", new Integer(NODE_PSIGN));
		nodeNameIdMap.put("NODE_LEDPANEL", new Integer(NODE_LEDPANEL));
		nodeNameIdMap.put("NODE_KIOSK", new Integer(NODE_KIOSK));
		nodeNameIdMap.put("NODE_USER", new Integer(NODE_USER));
		nodeNameIdMap.put("NODE_USERGROUP", new Integer(NODE_USERGROUP));
		nodeNameIdMap.put("NODE_USERRIGHTS", new Integer(NODE_USERRIGHTS));
		nodeNameIdMap.put("NODE_MODULE", new Integer(NODE_MODULE));
		nodeNameIdMap.put("NODE_SETTINGS", new Integer(NODE_SETTINGS));

		nodeNameIdMap.put("NODE_EXPORT", new Integer(NODE_EXPORT));
		nodeNameIdMap.put("NODE_IMPORT", new Integer(NODE_IMPORT));
		nodeNameIdMap.put("NODE_LAUNCHER", new Integer(NODE_LAUNCHER));
		// This key drops the underscore of the constant name NODE_SERVER_JOB. The reverse map uses
		// the same string, so a round trip from name to code and back returns NODE_SERVERJOB.
		nodeNameIdMap.put("NODE_SERVERJOB", new Integer(NODE_SERVER_JOB));
		nodeNameIdMap.put("NODE_SERVER_DAEMON", new Integer(NODE_SERVER_DAEMON));
		nodeNameIdMap.put("NODE_ETIQUETTE", new Integer(NODE_ETIQUETTE));
		nodeNameIdMap.put("NODE_VARIABLE", new Integer(NODE_VARIABLE));

		nodeNameIdMap.put("NODE_DATABASE", new Integer(NODE_DATABASE));

		//Mobile
		nodeNameIdMap.put("NODE_MOBILE_SITE", new Integer(NODE_MOBILE_SITE));
		nodeNameIdMap.put("NODE_MOBILE_RESOURCE", new Integer(NODE_MOBILE_RESOURCE));

		//Palette Web Manager
		nodeNameIdMap.put("NODE_PWM", new Integer(NODE_PWM));

		//das Mapping darf nicht mehrere male mit der gleichen ID stattfinden
		nodeIdNameMap.put(NODE_ROOT, "NODE_ROOT");
		// Each string here must equal the key used for the same code in nodeNameIdMap, or a round
		// trip through both maps changes the name.
		nodeIdNameMap.put(NODE_FOLDER, "NODE_FOLDER");
		nodeIdNameMap.put(NODE_SLIDE, "NODE_SLIDE");
		nodeIdNameMap.put(NODE_TEMPLATE, "NODE_TEMPLATE");
		nodeIdNameMap.put(NODE_PAPER_TEMPLATE, "NODE_PAPER_TEMPLATE");
		nodeIdNameMap.put(NODE_PAPER_SIGN, "NODE_PAPER_SIGN");
		nodeIdNameMap.put(NODE_SLIDELINKED, "NODE_SLIDELINKED");
		nodeIdNameMap.put(NODE_IMAGE, "NODE_IMAGE");
		nodeIdNameMap.put(NODE_SHAPE, "NODE_SHAPE");
		nodeIdNameMap.put(NODE_LABEL, "NODE_LABEL");
		nodeIdNameMap.put(NODE_MOVIE, "NODE_MOVIE");
		nodeIdNameMap.put(NODE_DOCUMENT, "NODE_DOCUMENT");
		nodeIdNameMap.put(NODE_SELECTOR, "NODE_SELECTOR");
		nodeIdNameMap.put(NODE_TV, "NODE_TV");
		nodeIdNameMap.put(NODE_EXTERNAL, "NODE_EXTERNAL");
		nodeIdNameMap.put(NODE_SLIDESHOW, "NODE_SLIDESHOW");
		nodeIdNameMap.put(NODE_SLIDESHOW_SYNC, "NODE_SLIDESHOW_SYNC");
		nodeIdNameMap.put(NODE_FONT, "NODE_FONT");
		nodeIdNameMap.put(NODE_PDF, "NODE_PDF");
		nodeIdNameMap.put(NODE_POWERPOINT, "NODE_POWERPOINT");
		nodeIdNameMap.put(NODE_FLASH, "NODE_FLASH");
		nodeIdNameMap.put(NODE_HTML, "NODE_HTML");

		nodeIdNameMap.put(NODE_COMPONENT, "NODE_COMPONENT");
		// NODE_COMPONENT (1) and NODE_RESOURCE (100) are grouped here out of code order; the order
		// of puts has no effect on lookups.
		nodeIdNameMap.put(NODE_RESOURCE, "NODE_RESOURCE");

		nodeIdNameMap.put(NODE_MSIGN, "NODE_MSIGN");
		nodeIdNameMap.put(NODE_ESIGN, "NODE_ESIGN");
		nodeIdNameMap.put(NODE_PSIGN, "NODE_PSIGN");//Palette Sign
		nodeIdNameMap.put(NODE_LEDPANEL, "NODE_LEDPANEL");
		nodeIdNameMap.put(NODE_KIOSK, "NODE_KIOSK");
		nodeIdNameMap.put(NODE_USER, "NODE_USER");
		nodeIdNameMap.put(NODE_USERGROUP, "NODE_USERGROUP");
		nodeIdNameMap.put(NODE_USERRIGHTS, "NODE_USERRIGHTS");
		nodeIdNameMap.put(NODE_MODULE, "NODE_MODULE");
		nodeIdNameMap.put(NODE_SETTINGS, "NODE_SETTINGS");

		nodeIdNameMap.put(NODE_EXPORT, "NODE_EXPORT");
		nodeIdNameMap.put(NODE_IMPORT, "NODE_IMPORT");
		nodeIdNameMap.put(NODE_LAUNCHER, "NODE_LAUNCHER");
		nodeIdNameMap.put(NODE_SERVER_JOB, "NODE_SERVERJOB");
		nodeIdNameMap.put(NODE_SERVER_DAEMON, "NODE_SERVER_DAEMON");
		nodeIdNameMap.put(NODE_ETIQUETTE, "NODE_ETIQUETTE");
		nodeIdNameMap.put(NODE_VARIABLE, "NODE_VARIABLE");

		nodeIdNameMap.put(NODE_DATABASE, "NODE_DATABASE");

		//Mobile
		nodeIdNameMap.put(NODE_MOBILE_SITE, "NODE_MOBILE_SITE");
		nodeIdNameMap.put(NODE_MOBILE_RESOURCE, "NODE_MOBILE_RESOURCE");

		nodeIdNameMap.put(NODE_PWM, "NODE_PWM");
	}
}
