/*
 * Unchecked exception that only carries a caller-supplied message, so callers need not declare or
 * catch it.
 */
package ch.valsatra.registry;

public class NotSupportedOSException
    extends RuntimeException
 {
  private static final long serialVersionUID = 2037789028900685210L;

  public NotSupportedOSException(String message)
   {
    super(message);
   }

} // class NotSupportedOSException
