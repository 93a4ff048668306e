/*
 * Holds a public static instance slot and a public int matrix, nothing more.
 */
package atd.az;

public final class ChallengeResultCancelled
{
  public static ChallengeResultCancelled instance;
  public int[][] sBoxes;
}
