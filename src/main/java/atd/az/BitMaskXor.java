package atd.az;

/**
 * XORs every byte whose index bit is set in the mask with the given byte.
 */
public class BitMaskXor
{
  public static void xorBytes(byte[] data, byte key, long mask)
  {
    for (int i = 0; i < data.length; i++)
    {
      if ((1L << i & mask) != 0L) {
        data[i] = ((byte)(data[i] ^ key));
      }
    }
  }
}
