/*
 * Holds three int fields, reverses int arrays in place, and mixes a word through four S-boxes held
 * by a shared instance.
 */
package atd.az;

public final class ChallengeResultCompleted
{
  public int deviceData;
  public int sdkAppId;
  public int sdkReferenceNumber;
  
  /**
   * Swaps elements from both ends toward the middle; an odd length keeps its middle element in
   * place.
   */
  public static void reverse(int[] values)
  {
    for (int i = 0; i < values.length / 2; i++)
    {
      int j = values[i];
      values[i] = values[(values.length - i - 1)];
      values[(values.length - i - 1)] = j;
    }
  }
  
  /** Round function ((S0 + S1) ^ S2) + S3 over the four bytes of {@code x}. */
  public static int transform(int x)
  {
    ChallengeResultCancelled tables = ChallengeResultCancelled.instance;
    return (tables.sBoxes[0][(x >>> 24 & 0xFF)] + tables.sBoxes[1][(x >>> 16 & 0xFF)] ^ tables.sBoxes[2][(x >>> 8 & 0xFF)]) + tables.sBoxes[3][(x & 0xFF)];
  }
}
