package ch.valsatra.util;

import java.util.prefs.Preferences;

/**
 * This class implement a generic wrapper for using an application registry or alike.
 * 
 */
public class ApplicationRegistry implements Deallocate {
    protected Preferences prefs;
    private transient boolean dirty;
    private transient boolean deallocated;
    
    /* Inherit javadoc */
    public void _deallocate() {
        // The flag makes repeated calls, including the one from finalize, flush at most once.
        if (!deallocated) {
            deallocated = true;
            
            if (prefs != null && dirty) {
                try {
                    // Flushes only when dirty. Failures are logged rather than thrown, since this
                    // also runs from finalize.
                    prefs.flush();
                }
                catch (Throwable ex) {
                    Logging.logWarning(ex);
                }
            }
        }
    }

    /* Inherit javadoc */
    @Override
    protected void finalize() throws Throwable {
        _deallocate();
        super.finalize();
    }

    protected void setDirty(boolean aFlag) {
        dirty = aFlag;
    }
}
