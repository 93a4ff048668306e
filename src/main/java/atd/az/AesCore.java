/*
 * Builds the AES S-box, its inverse, four InvMixColumns lookup tables and the round constants
 * once, during static initialization, then uses them to expand a 16-byte key into decryption round
 * keys. The first static block only allocates the arrays and the second fills them, so the
 * allocation must come first.
 */
package atd.az;

/**
 * AES-128 S-boxes, InvMixColumns round tables and key schedule.
 */
public final class AesCore
{
  private static byte[] sbox;
  static final byte[] invSbox;
  // InvMixColumns of each byte, indexed by its S-box value, in four rotations
  static final int[] te0;
  static final int[] te1;
  static final int[] te2;
  static final int[] te3;
  /**
   * Each round constant sits in the top byte of its word; with ten entries, expandKey can handle
   * at most ten rounds.
   */
  private static int[] rcon = new int[10];
  
  static
  {
    byte[] table = new byte[256];
    sbox = table;
    
    invSbox = new byte[256];
    te0 = new int[256];
    te1 = new int[256];
    te2 = new int[256];
    te3 = new int[256];
  }
  
  static
  {
    byte b1 = 1;
    byte b2 = 1;
    for (;;)
    {
      // Multiplies b1 by 3 in GF(2^8), so p steps through all 255 nonzero bytes and then returns
      // to 1.
      b1 = (byte)(((b1 & 0x80) != 0 ? 27 : 0) ^ (b1 << 1 ^ b1));
      // These four steps divide b2 by 3, which keeps m equal to the multiplicative inverse of p.
      b2 = (byte)(b2 ^ b2 << 1);
      b2 = (byte)(b2 ^ b2 << 2);
      b2 = (byte)(b2 ^ b2 << 4);
      b2 = (byte)(b2 ^ ((b2 & 0x80) != 0 ? 9 : 0));
      int p = b1 & 0xFF;
      int m = b2 & 0xFF;
      
      // This is the affine step: m is XORed with its four left rotations and with 0x63.
      sbox[p] = ((byte)(m ^ 0x63 ^ (m << 1 | m >> 7) ^ (m << 2 | m >> 6) ^ (m << 3 | m >> 5) ^ (m << 4 | m >> 4)));
      if (p == 1)
      {
        // Zero has no inverse, so it is given the constant directly once the cycle has closed.
        sbox[0] = 99;
        for (int i = 0; i < 256; i++)
        {
          int n = sbox[i] & 0xFF;
          invSbox[n] = ((byte)i);
          int i0 = i << 1;i0 = i0 < 256 ? i0 : i0 ^ 0x11B;
          int i2 = i0 << 1;i2 = i2 < 256 ? i2 : i2 ^ 0x11B;
          int i4 = i2 << 1;i4 = i4 < 256 ? i4 : i4 ^ 0x11B;
          int i8 = i4 ^ i;
          
          // For i = 1 this packs 14, 9, 13 and 11 into 0x0E090D0B, the InvMixColumns column of 1,
          // stored at te0[sbox[1]].
          int q = (i0 ^ (i2 ^ i4)) << 24 | i8 << 16 | (i8 ^ i2) << 8 | i8 ^ i0;
          te0[n] = q;
          te1[n] = (q << 24 | q >>> 8);
          te2[n] = (q << 16 | q >>> 16);
          te3[n] = (q << 8 | q >>> 24);
        }
        rcon[0] = (1 << 24);
        int b = 1;
        for (int s = 1; s < 10; s++)
        {
          b <<= 1;
          if (b >= 256) {
            b ^= 0x11B;
          }
          rcon[s] = (b << 24);
        }
        break;
      }
    }
  }
  
  /**
   * Splits each byte of word, lowest byte first, into four 2-bit fields, low bits first; for
   * example, byte 0xE4 gives {0, 1, 2, 3}.
   */
  public static byte[][] toBitPairs(int word)
  {
    byte[][] pairs = new byte[4][];
    for (int i = 0; i < 4; i++)
    {
      int j = word >>> (i << 3);
      pairs[i] = new byte[] { (byte)(j & 0x3), (byte)(j >> 2 & 0x3), (byte)(j >> 4 & 0x3), (byte)(j >> 6 & 0x3) };
    }
    return pairs;
  }
  
  /**
   * AES-128 key expansion. Returns the decryption round keys: the last round key first,
   * the inner round keys passed through InvMixColumns, the cipher key last.
   */
  static int[] expandKey(byte[] key, int nr) throws IllegalArgumentException
  {
    if (key.length != 16) {
      throw new IllegalArgumentException();
    }
    int nw = (nr + 1) * 4;    // total word count: (rounds+1)*4

    int[] ekey = new int[nw];
    // first four words straight from the 16 key bytes
    for (int i = 0, j = 0; i < 4; i++, j += 4) {
      ekey[i] = key[j] << 24
              | (key[j+1] & 0xff) << 16
              | (key[j+2] & 0xff) <<  8
              | (key[j+3] & 0xff);
    }
    // every fourth word: RotWord, SubWord and round constant
    int left = 0, rconIndex = 0;
    for (int i = 4; i < nw; i++) {
      int w = ekey[i-1];
      if (left == 0) {
        int g = sbox[(w >>> 16) & 0xff] << 24
              | (sbox[(w >>>  8) & 0xff] & 0xff) << 16
              | (sbox[w & 0xff] & 0xff) <<  8;
        // The top byte's substitution goes into the bottom byte, which completes the one-byte left
        // rotation before the round constant is XORed in.
        w = ((sbox[w >>> 24] & 0xff) | g) ^ rcon[rconIndex];
        left = 4;
        rconIndex++;
      }
      ekey[i] = w ^ ekey[i-4];
      left--;
    }

    if (key.length != 16) {
      throw new IllegalArgumentException();
    }
    int[] dkey = new int[nw];
    int start = nw - 4 * 2; // nw-8
    for (int i = 0; i < 4; i++) {
      dkey[i] = ekey[nw - 4 + i];
    }
    int seq = start;
    int out = 4;
    // inner rounds in reverse order, each word through InvMixColumns
    for (int round = 1; round < nr; round++) {
      for (int k = 0; k < 4; k++) {
        int w = ekey[seq + k];
        int h0 = te0[sbox[w >>> 24] & 0xff];
        int h1 = te1[sbox[(w >>> 16) & 0xff] & 0xff];
        int h2 = te2[sbox[(w >>>  8) & 0xff] & 0xff];
        int h3 = te3[sbox[w & 0xff] & 0xff];
        dkey[out + k] = h0 ^ h1 ^ h2 ^ h3;
      }
      out += 4;
      seq -= 4;
    }
    for (int k = 0; k < 4; k++) {
      dkey[out + k] = ekey[seq + k];
    }

    return dkey;
  }
}
