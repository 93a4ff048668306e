/*
 * A plain holder of one public int field, with no behavior.
 */
package atd.az;

public final class ChallengeResultError
{
  public int sdkAppId;
}
