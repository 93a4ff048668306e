/*
 * A plain holder of one char and one int field, with no methods.
 */
package atd.az;

public final class ChallengeResultTimeout
{
  public char deviceData;
  public int sdkTransactionId;
}
