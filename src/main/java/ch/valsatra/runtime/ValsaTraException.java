/*
 * Checked application exception that carries a numeric error code with optional parameters, a
 * plain reason text, or a wrapped foreign throwable. A code becomes the message "ERROR_<code>",
 * which also serves as the key for localized text looked up through AppEnv and formatted with the
 * parameters. getMessage and getLocalizedMessage each choose between three paths: a wrapped cause,
 * a code of 0, or a real code. Lookup failures are logged and fall back to unlocalized text.
 */
package ch.valsatra.runtime;

import ch.valsatra.util.Logging;

import java.text.MessageFormat;

public class ValsaTraException
    extends Exception
 {
  private static final long serialVersionUID = -2868252316182864948L;

  /**
   * The default for exceptions built without a code; these use their plain reason text or cause
   * instead of a code lookup.
   */
  public static final int CAUSE_UNKNOWN            =     0;

  /**
   * Each code's localized text is found under the key ERROR_ followed by the number.
   */
  public static final int CAUSE_LOGIN_FAILED            =  1000;
  public static final int CAUSE_PROTOCOL_ERROR          =  1001;
  public static final int CAUSE_OBJECT_NOT_FOUND        =  1002;
  public static final int CAUSE_OBJECT_LOCKED           =  1003;
  public static final int CAUSE_LICENSE_EXCEEDED        =  1004;
  public static final int CAUSE_SOCKET_TIMEDOUT         =  1005;
  public static final int CAUSE_INVALID_ARGUMENT        =  1006;
  public static final int CAUSE_SYNTAX_ERROR            =  1007;
  public static final int CAUSE_CTI_EXCEPTION           =  1008;
  public static final int CAUSE_CTI_PORT_ALREADY_OPEN   =  1009;
  public static final int CAUSE_UNEXPECTED_RESPONSE     =  1010;
  public static final int CAUSE_SHUTDOWN                =  1011;
  public static final int CAUSE_CIRULAR_REFERENCE       =  1012;
  public static final int CAUSE_RESERVATION_COLLISION   =  1013;
  public static final int CAUSE_DATABASE_NOT_READY      =  1014;
  public static final int CAUSE_FEATURE_NOT_LICENSED    =  1015;
  public static final int CAUSE_INCOMPATIBLE_FILE_FORMAT=  1016;
  public static final int CAUSE_OBJECT_IN_USE           =  1017;
  public static final int CAUSE_IMAGE_FORMAT_NOT_SUPPORTED =  1018;
  public static final int CAUSE_SERVERJOB_LOCKED        =  1019;
  public static final int CAUSE_SERVERJOB_NOT_FOUND     =  1020;
  public static final int CAUSE_FILE_NOT_FOUND          =  1021;
  public static final int CAUSE_NO_MAPPING_FOR_COLUMN   =  1022;

  public static final int CAUSE_RUNTIME_ERROR      =  1100;
  public static final int CAUSE_EXCEPTION_ERROR    =  1101;
  public static final int CAUSE_EXCEPTION_SQL      =  1102;
  public static final int ERROR_LICENSE_TIMEDOUT   =  1103;
  public static final int ERROR_LICENSE_ERROR      =  1104;
  public static final int ERROR_DATABASE_NOT_READY    =  1105;
  public static final int CAUSE_DATABASE_RESTORED     =  1106;
  public static final int CAUSE_SYSTEM_RESTART        =  1107;
  public static final int ERROR_LICENSE_NOT_READY     =  1108;
  public static final int CAUSE_SESSION_ALREADY_ACTIVE = 1109;
  public static final int CAUSE_CONCURRENT_LOGONS_EXCEEDED = 1110;
  public static final int CAUSE_INACTIVITY_TIMEOUT_EXPIRED = 1111;
  public static final int ERROR_INVALID_DATABASE_BACKUP_FILE = 1112;

  public static final int ERROR_ELECTRONIC_SIGNS_NOT_SUPPORTED = 2000;
  public static final int ERROR_PASSWORD_VERIFICATION_FAILED = 10012;
  public static final int ERROR_PASSWORD_IN_USE = 10013;

  public static final int ERROR_DELETE_NODE_WITH_CHILRDEN = 10007;

  public static final int ERROR_DISPLAY_MODULE_NOT_FOUND = 10050;
  public static final int ERROR_PERSON_ATTRIBUTE_SETTINGS_MISSING = 10051;
  public static final int ERROR_PORTIER_ATTRIBUTE_SETTINGS_MISSING = 10052;

  public static final int ERROR_RESERVATION_NOT_FOUND = 90001;
  public static final int ERROR_DELETE_NODE_WITH_RELATIONS = 90000;
  public static final int ERROR_XML_INVALID_TAG = 90002;
  public static final int ERROR_XML_MISSING_ATTRIBUTE = 90003;
  public static final int ERROR_XML_INVALID_SLIDE_VERSION = 90004;
  public static final int ERROR_INVALID_BOOKING_GROUP_CONTENT = 90005;
  public static final int ERROR_INVALID_BOOKING_TIME   = 9006;

  public static final int ERROR_NET_CONNECTION_CLOSED  = 40000;
  public static final int ERROR_NET_CONNECTION_ALREADY_OPEN  = 40001;
  public static final int ERROR_NET_MESSAGE_TRANSMISSION_TIMEOUT  = 40002;
  public static final int ERROR_NET_REMOTE_LOGOUT       = 40003;
  public static final int ERROR_NET_PING_TIMEOUT        = 40004;
  public static final int ERROR_NET_INVALID_LOGIN       = 40005;
  public static final int ERROR_NET_LOGIN_FAILED        = 40006;
  public static final int ERROR_NET_INVALID_NODE_INSERT_POSITION = 40007;
  public static final int ERROR_NET_LOB_TOO_LARGE       = 40008;
  public static final int ERROR_NET_INVALID_CONVERSION_SOURCE       = 40009;
  public static final int ERROR_INVALID_DATABASE_VERSION = 40010;

  /**
   * The wrapping constructor never stores another ValsaTraException here, only the innermost
   * foreign cause.
   */
  protected Throwable theOriginalException       = null;
  /**
   * Arguments for the placeholders in the code's localized text; null when none were given.
   */
  protected String[]  parameter;
  protected int       errorCode                  = 0;

  public ValsaTraException()
   {
   }

  protected ValsaTraException(Throwable aException)
   {
    // Unwraps nested wrappers. For example, wrapping an ValsaTraException that wraps an IOException
    // stores the IOException. The loop ends with null if the innermost ValsaTraException held no
    // cause.
    while (aException instanceof ValsaTraException)
     {
      aException = ((ValsaTraException)aException).theOriginalException;
     }

    // errorCode stays 0 and no reason text is set; if the unwrapping ended with null, the
    // exception behaves like one built with no arguments.
    theOriginalException = aException;
   } // ValsaTraException(Throwable)

  public ValsaTraException(String reason)
   {
    super(reason);
   }

  public ValsaTraException(int aErrorCode)
   {
    // For example, code 1002 gives the message "ERROR_1002", which the message methods later use
    // as the resource key.
    super("ERROR_" + Integer.toString(aErrorCode));
    errorCode = aErrorCode;
   }

  public ValsaTraException(int aErrorCode,String aParameter)
   {
    this(aErrorCode);
    // A null parameter leaves the array null instead of holding a null element.
    if (aParameter != null)
     {
      parameter          = new String[1];
      parameter[0]       = aParameter;
     }
   }

  public ValsaTraException(int aErrorCode,String[] aParameters)
   {
    this(aErrorCode);
    // The caller's array is kept by reference.
    parameter       = aParameters;
   }

  public int getErrorCode() { return(errorCode); }

  public Throwable getOringalException() { return(theOriginalException); }

  public String getLocalizedMessage()
   {
    String msg;

    // A wrapped cause's text, for example "disk full", becomes the single argument of the
    // ERR0R_00000 template.
    if (theOriginalException != null)
     {
      msg = theOriginalException.getLocalizedMessage();
      if (msg == null) msg = theOriginalException.getMessage();
      if (msg == null) msg = theOriginalException.getClass().getName();

      try
       {
        // A missing template yields the key itself from StringResource; this catch covers failures
        // such as no message file having been set.
        return(AppEnv.getLocalizedString("ERR0R_00000",msg));
       }
      catch (Throwable ex)
       {
        Logging.logWarning(ex);
        return(msg);
       }
     }
    else if (errorCode == 0)
     {
      // Code 0 uses the reason text in the same template; a null reason is passed as a null
      // argument, and the template comes back unformatted.
      msg =  super.getLocalizedMessage();
      if (msg == null) msg = super.getMessage();

      try
       {
        return(AppEnv.getLocalizedString("ERR0R_00000",msg));
       }
      catch (Throwable ex)
       {
        Logging.logWarning(ex);
        return(msg);
       }
     }
    else
     {
      // The stored message is the ERROR_<code> key, whose text is formatted with the parameters.
      msg =  super.getMessage();
      try
       {
        return(AppEnv.getLocalizedString(msg,parameter));
       }
      catch (Throwable ex)
       {
        Logging.logWarning(ex);
        return(msg);
       }
     }
   } // getLocalizedMessage()

  public String getMessage()
   {
    String cause = null;

    if (theOriginalException != null)
     {
      // Unlike getLocalizedMessage, a wrapped cause's message is returned unlocalized, falling
      // back to its class name.
      cause = theOriginalException.getMessage();
      if (cause == null) cause = theOriginalException.getClass().getName();
     }
    else if (errorCode == 0)
     {
      cause = super.getMessage();
      // Never null on this path: a missing reason becomes this exception's class name.
      if (cause == null) cause = getClass().getName();
     }
    else
     {
      cause = super.getMessage();
      try
       {
        // If the lookup throws, the key such as "ERROR_1002" is returned unchanged.
        cause = AppEnv.getLocalizedString(cause,parameter);
       }
      catch (Throwable ex)
       {
        Logging.logWarning(ex);
       }
     }
    return(cause);
   } // getMessage()


  public String toString()
   {
    // No class-name prefix is added, so logs show only the message text.
    return(getMessage());
   } // toString()

  /*
   * Looks up the localized message for the key "ERROR_<code>"; if the
   * lookup yields only the key itself, the given text is used instead
   */
  protected String getErrorMessage(int code,String text)
   {
    String codestr ="ERROR_"+Integer.toString(code);
    String         msg      = getString(codestr, text);

    // For code 1021 and text "report.xml", a missing ERROR_1021 makes getString return
    // "ERROR_1021", and the text takes its place; a null or empty text keeps the key.
    if (msg.equals(codestr) && text != null && text.length() > 0) msg = text;

    return(msg);
   } // getErrorMessage()

  protected String getString(String key)
   {
    return(AppEnv.getLocalizedString(key));
   } // getString()

  protected String getString(String key,String value)
   {
    // With a null value the lookup goes through getString(key), which does not catch a missing
    // key.
    if (value != null)
     {
      Object[] args = new Object[1];
      args[0]       = value;
      return(getString(key,args));
     }
    else
     {
      return(getString(key));
     }

   } // getString()

  protected String getString(String key,Object[] args)
   {
    // Resolved through AppEnv; any failure, including a malformed pattern, returns the key.
    try
     {
      String          text     = getString(key);
      MessageFormat   format   = new MessageFormat(text);

      return(format.format(args));
     }
    catch (Throwable ignore)
     {
      return(key);
     }
   } // getString()

  /**
   * Returns the same instance for an ValsaTraException, so it is never wrapped twice. Other
   * throwables get code 0, and their messages come from the cause.
   */
  public static ValsaTraException createException(Throwable ex)
   {
    if (ex instanceof ValsaTraException)
     {
      return((ValsaTraException)ex);
     }
    else
     {
      return(new ValsaTraException(ex));
     }
   } // createException()

 } // class ValsaTraException
