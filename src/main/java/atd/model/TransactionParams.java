/*
 * Reads two JSON Web Keys and a transaction identifier out of a JSON object, and releases them
 * when closed. The constructor gets each JSON member name from decrypt, which rebuilds a string
 * from a static character table and key character using static methods looked up by reflection and
 * cached in ClassResolver.methodCache. It then parses the two key objects with JsonWebKey.parse
 * and reads the identifier as a plain string. close destroys both keys and clears all three
 * fields. The static counters are shared by every instance and are stepped modulo 128 by the
 * accessors and the decoding loops.
 */
package atd.model;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.cipher.PairCipherState;
import atd.loader.ClassResolver;

import com.adyen.threeds2.internal.jose.jwk.JsonWebKey;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionParams {

    /**
     * First parsed key; close destroys it and sets the field to null.
     */
    private JsonWebKey appParams;
    /**
     * Second parsed key, with the same lifecycle as appParams. No getter reads it.
     */
    private JsonWebKey refParams;
    private String transactionId;

    /**
     * Each member name comes from its own decrypt call, which writes into a one-element array; the
     * name is interned before the lookup. getJSONObject and getString throw JSONException when a
     * member is missing or has the wrong type, so construction succeeds only when all three
     * members are present.
     */
    public TransactionParams(JSONObject jsonObject) throws JSONException {
        // The length and shift for decrypt combine a constant with an Android platform call, so
        // they are not written as literals.
        int appLength = -16777202 - Color.rgb(0, 0, 0);
        byte appShift = (byte) (105 - View.MeasureSpec.getSize(0));
        Object[] appKey = new Object[1];
        decrypt(appLength, "", appShift, appKey);
        // JsonWebKey.parse builds the key object that close later destroys.
        this.appParams = JsonWebKey.parse(jsonObject.getJSONObject(((String) appKey[0]).intern()));
        int refLength = 14 - ExpandableListView.getPackedPositionType(0L);
        byte refShift = (byte) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 35);
        Object[] refKey = new Object[1];
        decrypt(refLength, "", refShift, refKey);
        this.refParams = JsonWebKey.parse(jsonObject.getJSONObject(((String) refKey[0]).intern()));
        int idLength = 6 - (ViewConfiguration.getTapTimeout() >> 16);
        byte idShift = (byte) (89 - ImageFormat.getBitsPerPixel(0));
        Object[] idKey = new Object[1];
        decrypt(idLength, "", idShift, idKey);
        this.transactionId = jsonObject.getString(((String) idKey[0]).intern());
    }

    /**
     * Destroys each key that is still held and nulls its field, so a second call finds both null
     * and skips destroy. transactionId is cleared whatever its state.
     */
    public final void close() {
        int next = stateB + 17;
        stateA = next % 128;
        if (next % 2 != 0) {
            JsonWebKey appParams = this.appParams;
            int trap = 20 / 0;
            if (appParams != null) {
                this.appParams.destroy();
                this.appParams = null;
            }
        } else if (this.appParams != null) {
            this.appParams.destroy();
            this.appParams = null;
        }
        // Copying the field to a local first means destroy and the null check act on the same
        // reference.
        JsonWebKey refParams = this.refParams;
        if (refParams != null) {
            refParams.destroy();
            this.refParams = null;
            int step = stateB + 61;
            stateA = step % 128;
        }
        this.transactionId = null;
        int step = stateA + 87;
        stateB = step % 128;
    }

    /**
     * Returns the held key; after close this is null.
     */
    public final JsonWebKey getAppParams() {
        int next = stateA + 5;
        stateB = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return this.appParams;
    }

    /**
     * The value is read into a local before the counters are stepped, and that local is returned.
     */
    public final String getTransactionId() {
        int current = stateA;
        int next = current + 119;
        stateB = next % 128;
        String transactionId = this.transactionId;
        int after = current + 89;
        stateB = after % 128;
        if (after % 2 == 0) {
            int trap = 3 / 0;
        }
        return transactionId;
    }

    /**
     * Source bytes for decodeBytes. The static block replaces this null through initKeyData.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    /**
     * counterA and counterB are stepped inside decrypt's loops; stateA and stateB are stepped by
     * the instance methods. All four wrap modulo 128.
     */
    private static int counterA;
    private static int counterB;
    private static int stateA;
    private static int stateB;
    /**
     * Substitution table for decrypt; each call remaps it character by character without changing
     * this field.
     */
    private static char[] encodedChars;
    /**
     * Run through the same reflective method as the table characters to give the table's side
     * length.
     */
    private static char keyChar;

    // Decodes an obfuscated string into result[0]: pair-wise substitution over a square table, then an XOR mask.
    private static void decrypt(int length, String encoded, byte shift, Object[] result) {
        try {
            // A null encoded string stays null. The length argument, not input.length, sets how
            // many characters are read and written.
            char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            PairCipherState state = new PairCipherState();
            char[] table = encodedChars;
            Throwable failure;
            decode: {
                // The mapping loop runs only for a non-null table; otherwise the static array is
                // used as it is.
                if (table != null) {
                    int tableLength = table.length;
                    char[] mapped = new char[tableLength];
                    for (int i = 0; i < tableLength; i++) {
                        int step = counterA + 115;
                        counterB = step % 128;
                        char c = table[i];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            // The resolved Method is cached under a fixed key. The first lookup,
                            // here or at the key-character step, fills the cache for every later
                            // call.
                            Object method = ClassResolver.methodCache.get(-1709775791);
                            if (method == null) {
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class loaded = (Class) ClassResolver.resolveClass(2314
                                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                        (char) (android.os.Process.myTid() >> 22),
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 24);
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeBytes((byte) 55, zero, (byte) (zero - 1), name);
                                // The method name comes from decodeBytes, and the method must be
                                // static and take one int, because invoke is called with a null
                                // receiver.
                                method = loaded.getMethod((String) name[0], int.class);
                                ClassResolver.methodCache.put(-1709775791, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        mapped[i] = charValue;
                    }
                    // The remapped copy is used only for this call, so encodedChars keeps its
                    // stored form.
                    table = mapped;
                }
                char key = keyChar;
                char size;
                try {
                    Object[] args = {(int) key};
                    Object method = ClassResolver.methodCache.get(-1709775791);
                    if (method == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Class loaded = (Class) ClassResolver.resolveClass(2314
                                - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                24 - (android.os.Process.myTid() >> 22));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeBytes((byte) 55, zero, (byte) (zero - 1), name);
                        method = loaded.getMethod((String) name[0], int.class);
                        ClassResolver.methodCache.put(-1709775791, method);
                    }
                    // size is the side length of the square table. Every index below is row * size
                    // + column.
                    size = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                char[] output = new char[length];
                int pairedLength;
                // With an odd length the last character has no partner, so it is only shifted. For
                // length 7, pairs cover indexes 0 to 5 and index 6 gets input[6] - shift.
                if (length % 2 != 0) {
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (input[pairedLength] - shift);
                } else {
                    pairedLength = length;
                }
                if (pairedLength > 1) {
                    int position = 0;
                    while (true) {
                        // The state object carries the pair's index, characters, rows and columns
                        // between this loop and the reflective helpers.
                        state.index = position;
                        if (state.index >= pairedLength) {
                            break;
                        }
                        int step = counterB + 111;
                        counterA = step % 128;
                        state.first = input[state.index];
                        state.second = input[state.index + 1];
                        // Two identical characters skip the table and are each reduced by shift.
                        if (state.first == state.second) {
                            output[state.index] = (char) (state.first - shift);
                            output[state.index + 1] = (char) (state.second - shift);
                        } else {
                            int column;
                            try {
                                // The helper gets the shared state and size in a fixed argument
                                // order that must match the getMethod parameter list below. The
                                // branches after it read the row and column fields of state, and
                                // the returned value is compared with secondColumn.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) size;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) size;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) size;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) size;
                                args[1] = state;
                                args[0] = state;
                                Object method = ClassResolver.methodCache.get(700818725);
                                if (method == null) {
                                    Class loaded = (Class) ClassResolver.resolveClass(1919
                                            - (android.os.Process.myTid() >> 22),
                                            (char) (ViewConfiguration.getEdgeSlop() >> 16),
                                            (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 29);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeBytes(zero, zeroCopy, (byte) (zeroCopy - 1), name);
                                    method = loaded.getMethod((String) name[0], Object.class, Object.class,
                                            int.class, Object.class, Object.class, int.class, Object.class,
                                            Object.class, int.class, Object.class, Object.class, int.class,
                                            Object.class);
                                    ClassResolver.methodCache.put(700818725, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            // Same-column case: the first output index comes from a second
                            // reflective helper, and the second uses the pair's own row and column
                            // unchanged.
                            if (column == state.secondColumn) {
                                int sameColumnStep = counterA + 107;
                                counterB = sameColumnStep % 128;
                                int firstIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) size;
                                    args[8] = state;
                                    args[7] = (int) size;
                                    args[6] = (int) size;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) size;
                                    args[2] = (int) size;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = ClassResolver.methodCache.get(-248084636);
                                    if (method == null) {
                                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                        Class loaded = (Class) ClassResolver.resolveClass(1722
                                                - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                                (char) (View.MeasureSpec.getSize(0) + 48634),
                                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 24);
                                        byte zero = (byte) 0;
                                        Object[] name = new Object[1];
                                        decodeBytes((byte) 49, zero, (byte) (zero - 1), name);
                                        method = loaded.getMethod((String) name[0], Object.class, Object.class,
                                                int.class, int.class, Object.class, Object.class, int.class, int.class,
                                                Object.class, int.class, Object.class);
                                        ClassResolver.methodCache.put(-248084636, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                // For example, with size 5, secondRow 2 and secondColumn 3,
                                // secondIndex is 2 * 5 + 3 = 13.
                                int secondIndex = state.secondRow * size + state.secondColumn;
                                output[state.index] = table[firstIndex];
                                output[state.index + 1] = table[secondIndex];
                            } else if (state.firstRow == state.secondRow) {
                                int sameRowStep = counterA + 65;
                                counterB = sameRowStep % 128;
                                // Adding size - 1 instead of subtracting 1 keeps the value
                                // non-negative before the modulo. With size 5, column 0 becomes (0
                                // + 4) % 5 = 4, the last column.
                                state.firstColumn = (state.firstColumn + size - 1) % size;
                                state.secondColumn = (state.secondColumn + size - 1) % size;
                                int firstIndex = state.firstRow * size + state.firstColumn;
                                int secondIndex = state.secondRow * size + state.secondColumn;
                                output[state.index] = table[firstIndex];
                                output[state.index + 1] = table[secondIndex];
                            } else {
                                int firstIndex = state.firstRow * size + state.secondColumn;
                                int secondIndex = state.secondRow * size + state.firstColumn;
                                output[state.index] = table[firstIndex];
                                output[state.index + 1] = table[secondIndex];
                            }
                        }
                        // The loop advances from state.index, not from position, so it depends on
                        // index being restored at the top of each pass.
                        position = state.index + 2;
                    }
                }
                // The XOR pass covers every character, including an unpaired last one.
                for (int i = 0; i < length; i++) {
                    output[i] ^= 0x359a;
                }
                result[0] = new String(output);
                return;
            }
            // Reached only through break decode. Method.invoke wraps exceptions from the target in
            // InvocationTargetException, so the cause is thrown when there is one, and the wrapper
            // only when there is not.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave a method that declares none, and the throw
            // keeps the compiler satisfied.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds count * 3 + 1 bytes as a running difference. It starts from 122 - base and subtracts
     * one source byte per step, reading from index offset + 5 onward. With offset -1, the first
     * byte read is source[4].
     */
    private static void decodeBytes(int base, int count, byte offset, Object[] result) {
        byte[] source = keyBytes;
        int last = count * 3;
        int position = offset + 4;
        int value = 122 - base;
        byte[] output = new byte[last + 1];
        int index;
        // With no source array, the starting value is mirrored around the start position before
        // the loop.
        if (source == null) {
            value = -value + position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            output[index] = (byte) value;
            // The check comes before the next subtraction, so the last byte is written without
            // reading past its source index.
            if (index == last) {
                // The hibyte constructor with 0 turns each byte into a char in the range 0 to 255.
                result[0] = new String(output, 0);
                return;
            }
            index++;
            value = -source[position] + value;
        }
    }

    /**
     * Called from the static block after the field initializers run, so these values take the
     * place of the null and 0 set where keyBytes and keyOffset are declared.
     */
    static void initKeyData() {
        keyBytes = new byte[]{};
        keyOffset = 94;
    }

    /**
     * The unchecked cast to T is not checked at run time. This lets any Throwable, checked or not,
     * be thrown from a method without declaring it, and callers write throw rethrow(x) so the
     * compiler sees a thrown expression.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Static initializers run in textual order, so this block runs after the field
        // declarations and its assignments are the ones that stay.
        initKeyData();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        encodedChars = new char[]{};
        keyChar = '\uf941';
    }
}
