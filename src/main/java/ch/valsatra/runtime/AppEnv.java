/*
 * Process-wide static holder for shared runtime services: an info bus, a batch-job thread pool,
 * localized strings, a property set, a state repository and a clock. Each service is installed by
 * a setter or factory and read back through static accessors. The helpers that use a service
 * dereference it without a null check, so setLocalizedMessageFile, createBatchJobHandler and
 * setClock must run before them. Replacing the clock, the thread pool or the state repository
 * first releases the old instance and logs any failure. The cache-directory helpers build paths
 * from the PaperRegistry stored in the state repository, and the resource and exception helpers
 * turn classpath data and throwables into bytes and text.
 */
package ch.valsatra.runtime;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.runtime.clock.ClockInterface;
import ch.valsatra.runtime.infobus.InfoBusSupport;
import ch.valsatra.runtime.threadpool.ThreadPool;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.swing.ImageIcon;

public class AppEnv
 {
  /**
   * Created once at class load and never replaced, so every caller shares the same bus.
   */
  public  static final InfoBusSupport   infoBus  = new InfoBusSupport();

  private static ThreadPool             threadPool;
  private static StringResource         localizedResource;
  private static XMLResourceProperty    property;
  /**
   * Starts non-null, and only clearStateRepository swaps it, after deallocating the old one.
   */
  private static StateRepository        stateRepository = new StateRepository();
  private static ClockInterface         clock;

  public static void setPropertyFile(XMLResourceProperty propertyFile)
   {
    property = propertyFile;
   } // setPropertyFile()

  public static XMLResourceProperty getPropertyFile()
   {
    return (property);
   } // getPropertyFile()

  public static void setClock(ClockInterface manager)
   {
    // A previous clock that implements Deallocate is released before it is replaced; a failure
    // there is only logged and the new clock is still installed.
    if ((AppEnv.clock != null) &&
        (AppEnv.clock instanceof Deallocate))
     {
      try
       {
        ((Deallocate)AppEnv.clock)._deallocate();
       }
      catch (Throwable ex)
       {
        Logging.logException(exceptionMessage(ex));
       }
     }

    AppEnv.clock = manager;
   } // setClock()

  public static ClockInterface getClock()
   {
    return (clock);
   } // getClock()

  /**
   * Compares only year, month and day with the clock's current time, so any time on the same date
   * matches; needs a clock to be set and a non-null date.
   */
  public static boolean isToday(ValsaTraDateInterface aDate)
   {
    ValsaTraDateInterface time;

    time = getClock().getTime();

    if ((time.getYear()  == aDate.getYear())  &&
        (time.getMonth() == aDate.getMonth()) &&
        (time.getDay()   == aDate.getDay()))
     {
      return(true);
     }
    else
     {
      return(false);
     }
   } // isToday()

  public static StateRepository getStateRepository()
   {
    return(stateRepository);
   } // getStateRepository()

  public static void clearStateRepository()
   {
    // The old repository releases its Deallocate values and empties itself; references obtained
    // earlier from getStateRepository still point at that emptied instance, not the new one.
    stateRepository._deallocate();
    stateRepository = new StateRepository();
   } // clearStateRepository()

  // localized message access routines
  public static void setLocalizedMessageFile(String name)
   {
    // Loads the bundle for the default locale; must run before any getLocalizedString call with a
    // non-null key.
    localizedResource = new StringResource(name);
   } // setLocalizedMessageFile()


  public static String getLocalizedString(String key)
   {
    // A null key returns an empty string before the bundle is touched, even if no message file was
    // set.
    if (key == null) return("");

    return(localizedResource.getString(key));
   } // getLocalizedString()

  public static String getLocalizedString(String key,String param)
   {
    if (key == null) return("");

    return(localizedResource.getString(key,param));
   } // getLocalizedString()

  public static String getLocalizedString(String key,String param1,String param2)
   {
    if (key == null) return("");

    return(localizedResource.getString(key,param1,param2));
   } // getLocalizedString()

  public static String getLocalizedString(String key,String[] params)
   {
    if (key == null) return("");

    return(localizedResource.getString(key,params));
   } // getLocalizedString()

  // BatchJob handling



  public static void createBatchJobHandler(int count)
   {
    // Any existing pool is closed first, with failures only logged, so a repeated call replaces
    // the old pool instead of keeping both.
    if (threadPool != null)
     {
      try
       {
        threadPool.close();
       }
      catch (Throwable ex)
       {
        Logging.logException(exceptionMessage(ex));
       }
     }

    // The pool is built from count and twice count, for example 4 and 8.
    threadPool = new ThreadPool(count,count*2);
   } // createBatchJobHandler()

  public static void finalizeBatchJobHandler()
   {
    // Unlike the creator, this has no null check or catch, and the closed pool stays in the field
    // where add, remove and exist still reach it.
    threadPool.close();
   } // finalizeBatchJobHandler()

  /**
   * Like the other batch-job helpers, this forwards straight to the pool and needs
   * createBatchJobHandler to have run first.
   */
  public static void addBatchJob(ThreadPoolJobAdapter job)
   {
    threadPool.add(job);
   } // addBatchJob()

  public static void removeBatchJob(String id)
   {
    threadPool.remove(id);
   } // removeBatchJob()

  public static boolean existBatchJob(String id)
   {
    return (threadPool.exist(id));
   } // existBatchJob()

  public static ThreadPool getThreadPool()
   {
    return(threadPool);
   } // getThreadPool()

  /**
   * Works one level deep: each direct child of a Container that implements Deallocate is released,
   * then all children are removed; nested containers are detached but their own children are not
   * visited. Non-containers and empty containers are left untouched.
   */
  public static void deallocator(Object obj)
   {
    if (obj instanceof Container)
     {
      Container cobj = (Container)obj;
      Component[] comps;

      if (cobj.getComponentCount() >0)
       {
        comps = cobj.getComponents();
        for (int i=0;i<comps.length;i++)
         {
          if (comps[i] instanceof Deallocate)
           {
            try
             {
              ((Deallocate)comps[i])._deallocate();
             }
            catch (Throwable ex)
             {
              Logging.logException(exceptionMessage(ex));
             }
           }
         }
        // Children are detached even when a _deallocate call failed.
        cobj.removeAll();
       }
     }
   } // deallocator()

  /**
   * Null or empty names and resources that cannot be read yield null instead of an icon.
   */
  public static ImageIcon loadImageFromResource(String name)
   {
    byte[] data;

    if ((name != null) &&
        (name.length() >0))
     {
      data = getResourceAsByteArray(name);
      if (data != null)
       {
        return(new ImageIcon(data));
       }
     }

    return(null);
   } // loadImageFromResource()

  /**
   * Resolves the name relative to this class's package unless it starts with '/', copies the
   * stream in 4096-byte chunks into memory, and returns null after logging a warning if opening or
   * reading fails.
   */
  public static byte[] getResourceAsByteArray(String name)
   {
    InputStream              is;
    BufferedInputStream      fis = null;
    byte[]                   data;

    try
     {
      is   = AppEnv.class.getResourceAsStream(name);
      fis  = new BufferedInputStream(is);
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int    n;

      while ((n = fis.read(buf,0,buf.length)) != -1) bout.write(buf,0,n);
      data = bout.toByteArray();
     }
    catch (Throwable ex)
     {
      data = null;
      Logging.logWarning(AppEnv.exceptionMessage(ex));
     }
    finally
     {
      if (fis != null)
       {
        // Close errors are swallowed so the bytes already read are still returned.
        try { fis.close(); } catch (Throwable e) { }
       }
     }

    return(data);
   } // getResourceAsByteArray()

  /**
   * Returns the base cache directory plus "browser" with no trailing separator, creating the
   * directory and any missing parents if absent.
   */
  public static String getBrowserHomeDirectory()
   {
    StringBuffer   fileCacheDir = getBaseCacheDirectory();
    File           dir;

    fileCacheDir.append("browser");

    dir = new File(fileCacheDir.toString());
    if (!dir.exists())
     {
      dir.mkdirs();
     }
    return(fileCacheDir.toString());
   } // getBrowserHomeDirectory()



  private static StringBuffer getBaseCacheDirectory()
   {
    // Needs a PaperRegistry stored under the key "PaperRegistry" in the state repository.
    PaperRegistry  registry       = (PaperRegistry)getStateRepository().get("PaperRegistry");
    String         path           = registry.getCacheDirectory();
    StringBuffer   fileCacheDir   = new StringBuffer();
    char           chr;

    // A configured path is trimmed and used as is; a null or blank one falls back to the user's
    // home directory plus a fixed subfolder. Either way the result ends in a separator, for
    // example "/data/cache" becomes "/data/cache/".
    if (path != null)
     {
      path = path.trim();
      if (path.length() >0)
       {
        fileCacheDir.append(path);
       }
     }

    if (fileCacheDir.length() == 0)
     {
      fileCacheDir.append(System.getProperty("user.home"));

      if (fileCacheDir.length() >0)
       {
        // Either slash counts as a separator, so a home ending in '\\' gets no extra '/'.
        chr = fileCacheDir.charAt(fileCacheDir.length()-1);
        if ((chr != '/') &&
            (chr != '\\'))
         {
          fileCacheDir.append('/');
         }
       }

      fileCacheDir.append("a-design/office/");
     }
    else if (fileCacheDir.length() > 0)
     {
      chr = fileCacheDir.charAt(fileCacheDir.length()-1);
      if ((chr != '/') &&
          (chr != '\\'))
       {
        fileCacheDir.append('/');
       }
     }

    return(fileCacheDir);
   } // getBaseCacheDirectory()

  public static String createCacheDirectory(long aUserId)
   {
    // Only builds the path, such as "/data/cache/42" for user 42; unlike the browser and pdf
    // helpers it does not create the directory.
    StringBuffer   fileCacheDir = getBaseCacheDirectory();

    fileCacheDir.append(aUserId);
    return(fileCacheDir.toString());
   } // createCacheDirectory()

  public static String getPdfHomeDirectory()
   {
    // Same as the browser directory but under "pdf", again created with its parents if absent.
    StringBuffer   fileCacheDir = getBaseCacheDirectory();
    File           dir;

    fileCacheDir.append("pdf");

    dir = new File(fileCacheDir.toString());
    if (!dir.exists())
     {
      dir.mkdirs();
     }
    return(fileCacheDir.toString());
   } // getPdfHomeDirectory()

  /**
   * Puts the exception's message, or its class name when there is none, on the first line,
   * followed by the full stack trace; the buffer is turned into text with the platform default
   * charset.
   */
  public static String exceptionMessage(Throwable ex)
   {
    ByteArrayOutputStream   bout = null;
    PrintWriter             out  = null;
    String                  text;

    try
     {
      bout = new ByteArrayOutputStream(2048);
      // Auto-flush makes each println flush, so the trace has reached the buffer before it is
      // converted to a string.
      out  = new PrintWriter(bout,true);

      text = ex.getMessage();
      if (text == null) text = ex.getMessage();
      if (text == null) text = ex.getClass().getName();

      out.write(text);
      out.println();

      ex.printStackTrace(out);

      return(bout.toString());

     }
    finally
     {
      if (out != null)  out.close();
     }
   } // exceptionMessage()

 } // class AppEnv
