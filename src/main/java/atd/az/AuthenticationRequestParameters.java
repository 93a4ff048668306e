/*
 * Wraps a stream in a buffer but reports that mark and reset are not supported.
 */
package atd.az;

import java.io.BufferedInputStream;
import java.io.InputStream;

public final class AuthenticationRequestParameters
  extends BufferedInputStream
{
  public AuthenticationRequestParameters(InputStream stream)
  {
    super(stream);
  }
  
  @Override
  public final boolean markSupported()
  {
    return false;
  }
}
