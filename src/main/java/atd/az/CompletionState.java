/*
 * Holds seven public fields, two of type char and five of type int, and has no methods.
 */
package atd.az;

public final class CompletionState
{
  public char sdkReferenceNumber;
  public int sdkTransactionId;
  public int sdkEphemeralPublicKey;
  public int deviceData;
  public int messageVersion;
  public int authenticationRequestParameters;
  public char sdkAppId;
}
