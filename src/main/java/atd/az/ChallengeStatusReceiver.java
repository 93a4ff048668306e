/*
 * A plain holder of two public int fields, with no methods.
 */
package atd.az;

public final class ChallengeStatusReceiver
{
  public int deviceData;
  public int sdkReferenceNumber;
}
