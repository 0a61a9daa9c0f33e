/*
 * Checked IOException subtype that only carries a reason text, so any IOException handler also
 * catches it.
 */
package ch.valsatra.registry;

import java.io.IOException;

public class RegistryErrorException
    extends IOException
 {
  private static final long serialVersionUID = 6808250237986709799L;

  public RegistryErrorException(String reason)
   {
    super(reason);
   }

} // class RegistryErrorException
