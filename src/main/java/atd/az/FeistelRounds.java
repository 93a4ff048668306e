package atd.az;

/**
 * Feistel block rounds with a four S-box round function.
 */
public final class FeistelRounds
{
  /**
   * @param word1 first half of the block
   * @param word0 second half of the block
   * @param isDecrypt when false, the round keys are applied in reverse order
   * @param rounds number of rounds
   * @param roundKeys round keys; the last two are applied after the final round
   * @param sBox four 256-entry S-boxes
   * @param outWords receives the two result halves
   */
  public static void processRounds(int word1, int word0, boolean isDecrypt, int rounds, int[] roundKeys, int[][] sBox, int[] outWords)
  {
    // Encryption reverses the key array in place and restores it before returning; other threads
    // sharing the array see it reversed meanwhile.
    if (!isDecrypt) {
      reverseArray(roundKeys);
    }
    int l = word1, h = word0;
    for (int i = 0; i < rounds; i++)
    {
      // roundKeys must hold at least rounds + 2 entries, counting the two final whitening keys.
      int mixed = l ^ roundKeys[i];
      int sub = sBoxMix(mixed, sBox);
      int newL = h ^ sub;
      // The halves swap each round.
      h = mixed;
      l = newL;
    }
    word0 = l ^ roundKeys[roundKeys.length - 2];
    word1 = h ^ roundKeys[roundKeys.length - 1];
    if (!isDecrypt) {
      reverseArray(roundKeys);
    }
    outWords[0] = word1;
    outWords[1] = word0;
  }
  
  private static void reverseArray(int[] values)
  {
    for (int i = 0; i < values.length / 2; i++)
    {
      int j = values[i];
      values[i] = values[(values.length - i - 1)];
      values[(values.length - i - 1)] = j;
    }
  }

  /**
   * Round function ((S0 + S1) ^ S2) + S3 over the four bytes of {@code v}.
   */
  private static int sBoxMix(int v, int[][] sBox)
  {
    // v >>> 24 is already 0..255, so it needs no mask.
    int h = sBox[0][ v >>> 24 ] + sBox[1][ v >>> 16 & 0xFF ];
    return (h ^ sBox[2][ v >>> 8 & 0xFF ]) + sBox[3][ v & 0xFF ];
  }
}
