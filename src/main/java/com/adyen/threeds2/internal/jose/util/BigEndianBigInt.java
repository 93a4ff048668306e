package com.adyen.threeds2.internal.jose.util;

import decoder.support.DecodeCursor;

import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Conversion between {@link BigInteger} values and their unsigned big-endian magnitude bytes.
 */
public final class BigEndianBigInt {

    // Counters driving the inserted control-flow checks.
    private static int decodeFlowState;
    private static int decodeFlowShadow = 1;
    private static int flowState;
    private static int flowShadow = 1;

    public static BigInteger fromMagnitude(final byte[] magnitude) {
        final BigInteger result = new BigInteger(1, magnitude);
        int i = flowState + 53;
        flowShadow = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return result;
    }

    public static byte[] getMagnitude(final BigInteger n) {
        if (n.signum() < 0) {
            int[] params = {};
            Object[] out = new Object[1];
            unscramble("", true, params, out);
            final String obj = ((String) out[0]).intern();
            throw new IllegalArgumentException(obj);
        }
        byte[] magnitude = n.toByteArray();
        if (n.bitLength() % 8 == 0) {
            int i = flowState + 123;
            int shadow = flowShadow = i % 128;
            if (magnitude[0] == 0) {
                int next = shadow + 71;
                flowState = next % 128;
                if (next % 2 != 0 ? magnitude.length > 1 : magnitude.length > 1) {
                    magnitude = Arrays.copyOfRange(magnitude, 1, magnitude.length);
                    int after = flowShadow + 19;
                    flowState = after % 128;
                    if (after % 2 != 0) {
                        int trap = 71 / 0;
                    }
                }
            }
        }
        return magnitude;
    }

    private BigEndianBigInt() {
        throw new NoConstructorException();
    }

    private static char[] scrambled = new char[0];

    // Rebuilds a string from the shared character table: per-character chaining,
    // rotation, optional reversal and a fixed character offset.
    private static void unscramble(String encoded, boolean reverse, int[] params, Object[] out) {
        try {
            byte[] bytes;
            if (encoded != null) {
                bytes = encoded.getBytes("ISO-8859-1");
            } else {
                bytes = null;
            }
            DecodeCursor cursor = new DecodeCursor();
            int offset = params[0];
            int length = params[1];
            int charOffset = params[2];
            int rotation = params[3];
            char[] table = scrambled;
            if (table != null) {
                int tableLength = table.length;
                char[] mapped = new char[tableLength];
                for (int i = 0; i < tableLength; i++) {
                    int step = decodeFlowState + 91;
                    decodeFlowShadow = step % 128;
                    mapped[i] = Response.Builder.x(table[i]);
                }
                table = mapped;
            }
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            if (bytes != null) {
                int step = decodeFlowState + 33;
                decodeFlowShadow = step % 128;
                char[] decoded;
                char previous;
                if (step % 2 == 0) {
                    decoded = new char[length];
                    cursor.position = 0;
                    previous = '\u0001';
                } else {
                    decoded = new char[length];
                    cursor.position = 0;
                    previous = '\0';
                }
                while (cursor.position < length) {
                    if (bytes[cursor.position] == 1) {
                        int markStep = decodeFlowShadow + 53;
                        decodeFlowState = markStep % 128;
                        if (markStep % 2 != 0) {
                            decoded[cursor.position] = ((TextAutoCaps.Companion) null)
                                    .decodeFlaggedChar(chars[cursor.position], previous);
                            int trap = 69 / 0;
                        } else {
                            decoded[cursor.position] = ((TextAutoCaps.Companion) null)
                                    .decodeFlaggedChar(chars[cursor.position], previous);
                        }
                    } else {
                        decoded[cursor.position] = AuthenticationRequestParametersImpl.decodeChar(chars[cursor.position],
                                previous);
                    }
                    previous = decoded[cursor.position];
                    CompletionEventImpl.advanceCursor(cursor, cursor);
                }
                chars = decoded;
            }
            if (rotation > 0) {
                int step = decodeFlowState + 63;
                decodeFlowShadow = step % 128;
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            if (reverse) {
                char[] reversed = new char[length];
                cursor.position = 0;
                while (cursor.position < length) {
                    int step = decodeFlowState + 65;
                    decodeFlowShadow = step % 128;
                    int nextPosition;
                    if (step % 2 == 0) {
                        reversed[cursor.position] = chars[length % cursor.position % 0];
                        nextPosition = cursor.position / 0;
                    } else {
                        reversed[cursor.position] = chars[length - cursor.position - 1];
                        nextPosition = cursor.position + 1;
                    }
                    cursor.position = nextPosition;
                    int stepAfter = decodeFlowState + 99;
                    decodeFlowShadow = stepAfter % 128;
                }
                chars = reversed;
            }
            if (charOffset > 0) {
                cursor.position = 0;
                while (cursor.position < length) {
                    int step = decodeFlowShadow + 11;
                    decodeFlowState = step % 128;
                    chars[cursor.position] = (char) (chars[cursor.position] - params[2]);
                    cursor.position++;
                }
            }
            out[0] = new String(chars);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
