/*
 * Wraps a ResourceBundle and fills MessageFormat placeholders such as {0} with arguments. The
 * one-, two- and three-parameter overloads format only when every argument is non-null and
 * otherwise return the raw pattern.
 */
package ch.valsatra.runtime;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class holds the localized strings
 *
 * @see java.text.MessageFormat
 */
public class StringResource
 {
  public StringResource(String bundleName)
   {
    // Uses the default locale; an unknown bundle name makes ResourceBundle throw from this
    // constructor.
    bundle = ResourceBundle.getBundle(bundleName);
   } // StringResource()

  public StringResource(ResourceBundle bundle)
   {
	  this.bundle = bundle;
   } // StringResource()

  public String getString(String key)
   {
    // A missing key throws MissingResourceException from the bundle instead of returning a
    // default.
    return(bundle.getString(key));
   } // getString()

  public String getString(String key,String param)
   {
    if (param != null)
     {
      Object[] args = new Object[1];
      args[0]       = param;
      return(getString(key,args));
     }
    else
     {
      return(getString(key));
     }

   } // getString()

  public String getString(String key,String param1,String param2)
   {
    // If either parameter is null, formatting is skipped, so a pattern such as "{0} of {1}" comes
    // back with both placeholders intact.
    if ((param1 != null) &&
        (param2 != null))
     {
      Object[] args = new Object[2];
      args[0]       = param1;
      args[1]       = param2;
      return(getString(key,args));
     }
    else
     {
      return(getString(key));
     }

   } // getString()

  public String getString(String key,String param1,String param2,String param3)
   {
    if ((param1 != null) &&
        (param2 != null) &&
        (param3 != null))
     {
      Object[] args = new Object[3];
      args[0]       = param1;
      args[1]       = param2;
      args[2]       = param3;
      return(getString(key,args));
     }
    else
     {
      return(getString(key));
     }

   } // getString()

  public String getString(String key,Object[] args)
   {
    // Any failure, whether a missing key or a malformed pattern, returns the key itself, which
    // callers can compare with the key to detect a miss.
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


  private ResourceBundle bundle = null;

 } // class StringResource
