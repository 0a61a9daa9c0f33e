/*
 * Stores window geometry, UI switches, per-archive tree and page-layout state, thumbnail settings
 * and directory paths in a java.util.prefs user node. A single instance is created by
 * createRegistry and kept in the application's state repository. Each setter writes straight into
 * the node and then calls the inherited setDirty. Each getter reads with a built-in default.
 * Almost every accessor catches Throwable, logs a warning and falls back to that default or to
 * null, so a failing preferences backend shows up as defaults rather than exceptions.
 */
package ch.valsatra.allenium;

import talnora.protocol.system.AcpDatabaseMaintainRecord;

import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.ApplicationRegistry;
import ch.valsatra.util.Logging;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class PaperRegistry extends ApplicationRegistry
{
	private static final String FRAME_BOUNDS			= "frame_bounds";
	private static final String DIALOG_BOUNDS			= "dialog_bounds";
	private static final String TREE_PATH				= "tree_path";
	
	// Preferences
	private static final String IMPORT_LIMIT			= "import_limit";
	/**
	 * Returned by getImportLimit when the key is absent or cannot be read; no method in this class
	 * writes the key.
	 */
	private static final int DEFAULT_IMPORT_LIMIT		= 60000000;	
	
	private static final String SETTINGS_CONFIRM 		= "settings_confirm";
	private static final boolean DEFAULT_SETTINGS_CONFIRM = true;
	
	private static final String SETTINGS_PREVIEW 		= "settings_preview";
	private static final int DEFAULT_SETTINGS_PREVIEW 	= 5;
	
	private static final String SETTINGS_TOOLTIPS 		= "settings_tooltips";
	private static final boolean DEFALUT_SETTINGS_TOOLTIPS = true;
	
	private static final String SETTINGS_LANGUAGE		= "language";
	private static final String SETTINGS_ALWAYSONTOP	= "settings_always_on_top";
	private static final boolean DEFAULT_SETTINGS_ALWAYSONTOP = true;
	
	private static final String SETTINGS_STICKY		= "settings_sticky";
	private static final boolean DEFAULT_SETTINGS_STICKY = true;

	// Page Layout
	private static final String PAGE_LAYOUT				= "page_layout.";
	/**
	 * PAGE_LAYOUT ends in a dot because an id is appended to it, and ids never stored read back as
	 * this 0.
	 */
	private static final int DEFAULT_PAGE_LAYOUT		= 0;

	private static final String THUMBNAIL_ENABLE 		= "thumbnail_enable";
	private static final boolean DEFAULT_THUMBNAIL_ENABLE = true;
	private static final String THUMBNAIL_SIZE 			= "thumbnail_size";
	private static final int DEFAULT_THUMBNAIL_SIZE 	= 150;
	private static final String THUMBNAIL_QUALITY 		= "thumbnail_quality";
	private static final float DEFAULT_THUMBNAIL_QUALITY = 0.5f;

	private static final String DATABASE_DIRECTORY		= "database_directory";
	private static final String DIVIDER_POSITION		= "divider_position";
	/**
	 * Split-pane position returned by getDividerPosition until setDividerPosition has stored one.
	 */
	private static final int DEFAULT_MIDDLE_SPLITTER_VERTICAL_LOCATION = 340;

	private static final String CACHE_DIRECTORY			= "cache_directory";
	private static final String DEFAULT_CACHE_DIRECTORY	= "";
	
	/**
	 * create the registry instance
	 */
	public static void createRegistry()
	{
		// Looks the instance up by a fixed key; whatever is stored under that key is cast to
		// PaperRegistry, so another type there throws ClassCastException.
		PaperRegistry prefs = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
		
		// A new registry is created and stored only when none exists, so repeated calls keep the
		// first instance and its state.
		if (prefs == null)
		{
			prefs = new PaperRegistry();
			AppEnv.getStateRepository().set("PaperRegistry", prefs, null);
		}
	}
	
	public PaperRegistry()
	{
		try
		{	
			// If opening the node throws, the warning is logged and prefs keeps whatever the base
			// class set; the accessors below catch Throwable, so getters then return defaults and
			// setters only log.
			prefs = Preferences.userRoot().node("/a-design/office");
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}

	/**
	 * Gives callers the raw node for keys not covered here; writes made through it do not call
	 * setDirty.
	 */
	public Preferences getPrefs()
	{
		return prefs;
	}
	
	/* Main Frame (last) */
	public void setFrameBounds(Rectangle aBounds)
	{
		// A rectangle with zero width or height is ignored, so the previously saved bounds
		// survive.
		if (aBounds.width == 0 || aBounds.height == 0)
			return;
		
		setRectangle(FRAME_BOUNDS, aBounds);
		// setRectangle swallows its own failures, so the registry is marked dirty even when
		// nothing was written.
		setDirty(true);
	}
	
	public Rectangle getFrameBounds()
	{
		return getRectangle(FRAME_BOUNDS);
	}
	
	public void setDialogBounds(String aName, Rectangle aBounds)
	{
		// The key is the dialog name followed by dialog_bounds, for example "export" becomes
		// exportdialog_bounds, and setRectangle then adds X, Y, W and H. Unlike the frame, zero
		// sizes are stored.
		StringBuffer sb = new StringBuffer();
		sb.append(aName);
		sb.append(DIALOG_BOUNDS);
		setRectangle(sb.toString(), aBounds);
		setDirty(true);
	}
	
	public Rectangle getDialogBounds(String aName)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(aName);
		sb.append(DIALOG_BOUNDS);
		return getRectangle(sb.toString());
	}
	
	/* Client Settings */
	public int getImportLimit()
	{
		try
		{
			// A stored value wins; otherwise 60000000 comes back, and the same value is returned
			// when the read throws.
			return prefs.getInt(IMPORT_LIMIT, DEFAULT_IMPORT_LIMIT);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return DEFAULT_IMPORT_LIMIT;
	}
	
	public String getLanguage()
	{
		try
		{
			// Null covers both "no language stored" and "read failed", and callers cannot tell the
			// two apart.
			return prefs.get(SETTINGS_LANGUAGE, null);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return null;
	}
	
	public void setSettingsConfirm(boolean aValue)
	{
		try
		{
			// The put runs before setDirty, so a throwing put leaves the registry unmarked; every
			// setter below follows this order.
			prefs.putBoolean(SETTINGS_CONFIRM, aValue);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public boolean getSettingsConfirm()
	{
		try
		{
			return prefs.getBoolean(SETTINGS_CONFIRM, DEFAULT_SETTINGS_CONFIRM);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return DEFAULT_SETTINGS_CONFIRM;
	}

	public void setSettingsPreview(int aValue)
	{
		try
		{
			prefs.putInt(SETTINGS_PREVIEW, aValue);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public int getSettingsPreview()
	{
		try
		{
			return prefs.getInt(SETTINGS_PREVIEW, DEFAULT_SETTINGS_PREVIEW);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return DEFAULT_SETTINGS_PREVIEW;
	}

	public void setSettingsTooltips(boolean aValue)
	{
		try
		{
			prefs.putBoolean(SETTINGS_TOOLTIPS, aValue);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public boolean getSettingsTooltips()
	{
		try
		{
			return prefs.getBoolean(SETTINGS_TOOLTIPS, DEFALUT_SETTINGS_TOOLTIPS);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return DEFALUT_SETTINGS_TOOLTIPS;
	}

	public void setSettingsAlwaysOnTop(boolean aValue)
	{
		try
		{
			prefs.putBoolean(SETTINGS_ALWAYSONTOP, aValue);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public boolean getSettingsAlwaysOnTop()
	{
		try
		{
			return prefs.getBoolean(SETTINGS_ALWAYSONTOP, DEFAULT_SETTINGS_ALWAYSONTOP);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return DEFAULT_SETTINGS_ALWAYSONTOP;
	}
	
	public void setSettingsSticky(boolean aValue)
	{
		try
		{
			prefs.putBoolean(SETTINGS_STICKY, aValue);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public boolean getSettingsSticky()
	{
		try
		{
			return prefs.getBoolean(SETTINGS_STICKY, DEFAULT_SETTINGS_STICKY);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return DEFAULT_SETTINGS_STICKY;
	}

	public void setTreePath(String aPath)
	{
		try
		{
			// Preferences.put throws NullPointerException for a null value, which is caught here,
			// so setTreePath(null) stores nothing and marks nothing.
			prefs.put(getWorkingsetString(TREE_PATH), aPath);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public String getTreePath()
	{
		try
		{
			// Reads archive.tree_path; null means no path has been saved yet.
			return (prefs.get(getWorkingsetString(TREE_PATH), null));
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return null; // is ok (we have no path)
	}
	
	public void setPageLayout(String aId, int aValue)
	{
		try
		{
			// For aId "7" the key becomes archive.page_layout.7, so each id keeps its own layout
			// value.
			prefs.putInt(getWorkingsetString(PAGE_LAYOUT + aId), aValue);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public int getPageLayout(String aId)
	{
		try
		{
			return prefs.getInt(getWorkingsetString(PAGE_LAYOUT + aId), DEFAULT_PAGE_LAYOUT);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return DEFAULT_PAGE_LAYOUT;
	}
	
	public String getDatabaseDirectory()
	{
	    // try system (global) value first
        try
        {
            // The system root is read first, so a machine-wide directory overrides the user's; if
            // that read fails, the warning is logged and the user node is tried.
            Preferences sysprefs = Preferences.systemRoot().node("/a-design/office");
            String db = sysprefs.get(DATABASE_DIRECTORY, null);
            if (db != null)
                return db;
        }
        catch (Throwable ex)
        {
            Logging.logWarning(ex);
        }
        
        // try the local (user) value
        try
        {
            // Null when neither node holds the key.
            return prefs.get(DATABASE_DIRECTORY, null);
        }
        catch (Throwable ex)
        {
            Logging.logWarning(ex);
        }
        
		return null;
	}
	
	public AcpDatabaseMaintainRecord getDatabaseMaintainRecord()
	{
	    // The record is built before the reads, so if one read throws, the fields not yet read
	    // keep whatever a new record holds, and the partly filled record is still returned.
	    AcpDatabaseMaintainRecord record = new AcpDatabaseMaintainRecord();
	    
		try
		{
		    record.setThumbnailEnable(prefs.getBoolean(THUMBNAIL_ENABLE, DEFAULT_THUMBNAIL_ENABLE));
		    record.setThumbnailSize(prefs.getInt(THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE));
		    record.setThumbnailQuality(prefs.getFloat(THUMBNAIL_QUALITY, DEFAULT_THUMBNAIL_QUALITY));
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		
		return record;
	}

	public void setDatabaseMaintan(AcpDatabaseMaintainRecord aRecord)
	{
		try
		{
		    // The three values are written in order; a failure part way leaves the earlier writes
		    // in place and skips setDirty.
		    prefs.putBoolean(THUMBNAIL_ENABLE, aRecord.getThumbnailEnable());
			prefs.putInt(THUMBNAIL_SIZE, aRecord.getThumbnailSize());
			prefs.putFloat(THUMBNAIL_QUALITY, aRecord.getThumbnailQuality());
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	/**
	 * Prefixes archive-scoped keys, for example tree_path becomes archive.tree_path.
	 */
	private String getWorkingsetString(String aKeyBase)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("archive.");
		sb.append(aKeyBase);
		return sb.toString();
	}
	
	private void setRectangle(String aKeyBase, Rectangle aBounds)
	{
		try
		{
			// One int key per component, so "frame_bounds" yields frame_boundsX, frame_boundsY,
			// frame_boundsW and frame_boundsH.
			prefs.putInt(aKeyBase + "X", aBounds.x);
			prefs.putInt(aKeyBase + "Y", aBounds.y);
			prefs.putInt(aKeyBase + "W", aBounds.width);
			prefs.putInt(aKeyBase + "H", aBounds.height);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	private Rectangle getRectangle(String aKeyBase)
	{
	    try
	    {
	        // Integer.MIN_VALUE marks an absent key, and any missing component makes the whole
	        // result null. A component really stored as Integer.MIN_VALUE is read the same way.
	        int x = prefs.getInt(aKeyBase + "X", Integer.MIN_VALUE);
	        if (x == Integer.MIN_VALUE)
	            return null;
	        
	        int y = prefs.getInt(aKeyBase + "Y", Integer.MIN_VALUE);
	        if (y == Integer.MIN_VALUE)
	            return null;
	        
	        int w = prefs.getInt(aKeyBase + "W", Integer.MIN_VALUE);
	        if (w == Integer.MIN_VALUE)
	            return null;
	        
	        int h = prefs.getInt(aKeyBase + "H", Integer.MIN_VALUE);
	        if (h == Integer.MIN_VALUE)
	            return null;
	        
	        return (new Rectangle(x, y, w, h));
	    }
	    catch (Throwable ex)
	    {
	        Logging.logWarning(ex);
	    }
	   
	    return null;
	}

	public int getDividerPosition()
	{
	    try
	    {
	        // Falls back to 340 when the key is unset or the read throws.
	        return (prefs.getInt(DIVIDER_POSITION, DEFAULT_MIDDLE_SPLITTER_VERTICAL_LOCATION));
	    }
	    catch (Throwable ex)
	    {
	        Logging.logWarning(ex);
	    }
	    
	    return DEFAULT_MIDDLE_SPLITTER_VERTICAL_LOCATION;
	}
	
	public void setDividerPosition(int aValue)
	{
		try
		{
			prefs.putInt(DIVIDER_POSITION, aValue);
			setDirty(true);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
	
	public String getCacheDirectory()
    {
        try
        {
            // Returns the stored path, or the default when the key is unset or the read fails.
            return (prefs.get(CACHE_DIRECTORY, DEFAULT_CACHE_DIRECTORY));
        }
        catch (Throwable ex)
        {
            Logging.logWarning(ex);
        }
        
        return DEFAULT_CACHE_DIRECTORY;
    }
    
    public void setCacheDirectory(String aValue)
    {
        try
        {
            // A null value makes put throw, which is logged here; nothing is stored and the dirty
            // flag is not set.
            prefs.put(CACHE_DIRECTORY, aValue);
            setDirty(true);
        }
        catch (Throwable ex)
        {
            Logging.logWarning(ex);
        }
    }
}
