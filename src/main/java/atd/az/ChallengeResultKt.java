/*
 * A plain holder of two char and two int fields, with no methods.
 */
package atd.az;

public final class ChallengeResultKt
{
  public char sdkAppId;
  public int deviceData;
  public int sdkReferenceNumber;
  public char sdkTransactionId;
}
