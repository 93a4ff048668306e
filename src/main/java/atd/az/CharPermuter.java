package atd.az;

/**
 * Reorders chars: up to four whose mask bit equals {@code bit} move to the front,
 * the others fill the array from index 4.
 */
public final class CharPermuter
{
  public int deviceData;
  public int sdkTransactionId;
  
  public static char[] permute(long mask, char[] chars, int bit)
  {
    int i = chars.length;
    char[] result = new char[i];
    int j = 0;
    int k = 4;
    for (int m = 0; m < chars.length; m++)
    {
      if (((mask >>> m & 1L) == bit) && (j < 4))
      {
        result[j] = chars[m];
        j++;
      }
      else if (k < i)
      {
        result[k] = chars[m];
        k++;
      }
      else
      {
        result[j] = chars[m];
        j++;
      }
    }
    // With length under 4, slot 4 is never reached, so every char lands at the front in input
    // order.
    return result;
  }
}
