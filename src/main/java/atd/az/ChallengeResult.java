package atd.az;

public final class ChallengeResult
{
  /** XORs every byte whose index bit is set in {@code mask} with {@code key}. */
  public static void xorBytes(byte[] data, byte key, long mask)
  {
    // Indices past 63 wrap, since a long shift uses only the low six bits; index 64 tests bit 0
    // again.
    for (int i = 0; i < data.length; i++)
    {
      if ((1L << i & mask) != 0L) {
        data[i] = ((byte)(data[i] ^ key));
      }
    }
  }
}
