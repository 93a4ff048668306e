/*
 * Adapts the five ChallengeStatusReceiver callbacks to a single ChallengeStatusHandler: completed,
 * cancelled, timedout, protocolError and runtimeError each build one ChallengeResult and pass it
 * to the stored handler. The message for every outcome except completion comes from decodeString.
 * decodeString runs sixteen rounds on each char pair and calls helper methods that are found by
 * reflection, cached in ReflectionCache.entries and named by decodeMethodName. cancelled reaches
 * its work through dispatch and notifyCancelled. All keys, counters and the name table are static,
 * so every instance shares them, and the static block fills them before any callback can run.
 */
package com.adyen.threeds2.internal;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.stream.LoopCounter;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.ChallengeStatusHandler;
import com.adyen.threeds2.ChallengeStatusReceiver;
import com.adyen.threeds2.CompletionEvent;
import com.adyen.threeds2.ProtocolErrorEvent;
import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.result.AdditionalDetailsUtilsKt;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers;

import java.lang.reflect.Method;

final class ChallengeStatusHandlerReceiver implements ChallengeStatusReceiver {
    /**
     * Read only by decodeMethodName; the static block sets it through initMethodNameTable before
     * anything can read it.
     */
    private static byte[] methodNameTable = null;
    private static int methodNameSeed;
    private static int decodeCounterA;
    private static int decodeCounterB;
    /**
     * counterA and counterB are updated only after each callback has handed its result to the
     * handler, so the results passed on do not depend on them.
     */
    private static int counterA;
    private static int counterB;
    /**
     * roundKeyC and roundKeyA go into the mixed term of the two half-updates, while roundKeyD and
     * roundKeyB are passed as the fourth helper argument.
     */
    private static char roundKeyA;
    private static char roundKeyB;
    private static char roundKeyC;
    private static char roundKeyD;
    private TransactionImpl transaction;
    private ChallengeStatusHandler handler;

    static {
        methodNameSeed = 0;
        initMethodNameTable();
        decodeCounterA = 0;
        decodeCounterB = 1;
        counterA = 0;
        counterB = 1;
        roundKeyA = '\uaab6';
        roundKeyB = '\ufc2b';
        roundKeyC = '\ue571';
        roundKeyD = '\u14de';
    }

    /**
     * first, second and hash are ignored; args[0] must hold the receiver, which cancelled
     * supplies.
     */
    public static Object dispatch(Object[] args, int first, int second, int hash) {
        return notifyCancelled(args);
    }

    // Runs 16 mixing rounds over each char pair of the input and stores the first length chars in out[0].
    private static void decodeString(String encoded, int length, Object[] out) {
        // Every Throwable, including checked ones from reflection, leaves through rethrow without
        // being wrapped or declared.
        try {
            int counter = decodeCounterA;
            int next = counter + 91;
            decodeCounterB = next % 128;
            Object source;
            // A null encoded leaves input null, so input.length throws NullPointerException, which
            // the outer catch passes on.
            if (encoded != null) {
                counter += 75;
                decodeCounterB = counter % 128;
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            LoopCounter state = new LoopCounter();
            char[] result = new char[input.length];
            state.index = 0;
            char[] pair = new char[2];
            // This method sets state.index only to 0; the loop depends on the step invoked after
            // each pair to move it on.
            while (state.index < input.length) {
                pair[0] = input[state.index];
                // Each pass reads two chars, so an odd-length input reads past the end and throws
                // ArrayIndexOutOfBoundsException.
                pair[1] = input[state.index + 1];
                // sum restarts at this constant for every pair and falls by 40503 per round, so
                // every pair sees the same sixteen sum values.
                int sum = 58224;
                int round = 0;
                while (true) {
                    Throwable error;
                    // A failed helper call breaks out of this block with error set, skipping the
                    // remaining rounds and the step call and going straight to the rethrow below.
                    rounds: {
                        if (round < 16) {
                            int roundCounter = decodeCounterB + 101;
                            decodeCounterA = roundCounter % 128;
                            char second = pair[1];
                            char first = pair[0];
                            // Addition binds tighter than ^, so this is (first + sum) ^ ((first <<
                            // 4) + key); the long XOR is cast to int and then char, so only its
                            // low 16 bits matter.
                            int mixed = first + sum ^ (first << 4) + (char) (int) (roundKeyC ^ 0xd80357e90bdc0e84L);
                            int shifted = first >>> 5;
                            char key = ChallengeStatusHandlerReceiver.roundKeyD;
                            char secondResult;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) key;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) second;
                                // Both half-updates use the same cache slot, so whichever runs
                                // first resolves the four-int helper and the other reuses it.
                                Object method = ReflectionCache.entries.get(59536824);
                                if (method == null) {
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    // A positive scroll friction makes the sign term 1, so the
                                    // class index is 1745; AudioTrack.getMinVolume is 0.0, so the
                                    // last argument is 29.
                                    int classIndex = 1746 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                                    char classKey = (char) (TextUtils.indexOf("", '0', 0) + 16683);
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class helperClass = (Class) ReflectionCache.resolveClass(classIndex, classKey,
                                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 29);
                                    byte start = (byte) 0;
                                    byte size = (byte) start;
                                    Object[] name = new Object[1];
                                    // With all three arguments 0, decodeMethodName builds a
                                    // one-byte name.
                                    decodeMethodName(start, size, (byte) size, name);
                                    method = helperClass.getMethod((String) name[0], int.class, int.class, int.class,
                                            int.class);
                                    ReflectionCache.entries.put(59536824, method);
                                }
                                // The ints are boxed into args and unboxed by invoke; the null
                                // receiver means the helper is static, and its result must be a
                                // char for the Character cast.
                                secondResult = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break rounds;
                            }
                            // pair[1] is replaced before pair[0] is computed, so the second update
                            // already sees the new second half; swapping the two steps changes
                            // every output.
                            pair[1] = secondResult;
                            char firstValue = pair[0];
                            int mixedSecond = secondResult + sum
                                    ^ (secondResult << 4) + (char) (int) (roundKeyA ^ 0xd80357e90bdc0e84L);
                            int shiftedSecond = secondResult >>> 5;
                            char secondKey = ChallengeStatusHandlerReceiver.roundKeyB;
                            char firstResult;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) secondKey;
                                args[2] = shiftedSecond;
                                args[1] = mixedSecond;
                                args[0] = (int) firstValue;
                                Object method = ReflectionCache.entries.get(59536824);
                                if (method == null) {
                                    Class helperClass = (Class) ReflectionCache.resolveClass(TextUtils.getTrimmedLength("")
                                            + 1745, (char) (16682 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 29);
                                    byte start = (byte) 0;
                                    byte size = (byte) start;
                                    Object[] name = new Object[1];
                                    decodeMethodName(start, size, (byte) size, name);
                                    method = helperClass.getMethod((String) name[0], int.class, int.class, int.class,
                                            int.class);
                                    ReflectionCache.entries.put(59536824, method);
                                }
                                firstResult = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break rounds;
                            }
                            pair[0] = firstResult;
                            sum -= 40503;
                            round++;
                            continue;
                        }
                        result[state.index] = pair[0];
                        result[state.index + 1] = pair[1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = ReflectionCache.entries.get(1312076635);
                            if (method == null) {
                                int classIndex = 1596 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                Class helperClass = (Class) ReflectionCache.resolveClass(classIndex,
                                        (char) (27823
                                        - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                                        26 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                                // methodNameSeed is 95 after static init, so start is 1 and size
                                // 0: again a one-byte name, but from a different starting value.
                                byte start = (byte) (methodNameSeed & 1);
                                byte size = (byte) (start - 1);
                                Object[] name = new Object[1];
                                decodeMethodName(start, size, (byte) size, name);
                                method = helperClass.getMethod((String) name[0], Object.class, Object.class);
                                ReflectionCache.entries.put(1312076635, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Leaves the round loop for this pair; the outer loop then rechecks
                            // state.index.
                            break;
                        } catch (Throwable thrown) {
                            error = thrown;
                        }
                    }
                    // Method.invoke wraps a helper's own exception in InvocationTargetException,
                    // so its cause is thrown to surface the original; other failures are thrown as
                    // they are.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            // length must not exceed input.length, or new String throws
            // StringIndexOutOfBoundsException.
            out[0] = new String(result, 0, length);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    ChallengeStatusHandlerReceiver(TransactionImpl transaction, ChallengeStatusHandler handler) {
        this.transaction = transaction;
        this.handler = handler;
    }

    @Override
    public final void completed(CompletionEvent event) {
        // Only the transaction status is passed on; the event's transaction id is not used.
        handler.onCompletion(new ChallengeResult.Completed(event.getTransactionStatus()));
        int next = counterA + 57;
        counterB = next % 128;
    }

    /**
     * Expects args[0] to be a ChallengeStatusHandlerReceiver; any other object causes a
     * ClassCastException, which reaches the caller.
     */
    private static Object notifyCancelled(Object[] args) {
        ChallengeStatusHandlerReceiver receiver = (ChallengeStatusHandlerReceiver) args[0];
        ChallengeStatusHandler handler = receiver.handler;
        // resolveOpacity returns its first argument when both are equal, so length is 1.
        int length = 1 - Drawable.resolveOpacity(0, 0);
        Object[] out = new Object[1];
        decodeString("", length, out);
        String message = ((String) out[0]).intern();
        // Cancellation and timeout build their details here from a result code, fresh
        // TransactionIdentifiers and null extras, while the two error callbacks take them from the
        // event.
        String additionalDetails = AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(ResultCode.USER_CANCEL,
                null, new TransactionIdentifiers(), null);
        handler.onCompletion(new ChallengeResult.Cancelled(message, additionalDetails));
        int next = counterA + 29;
        counterB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return null;
    }

    @Override
    public final void timedout() {
        ChallengeStatusHandler handler = this.handler;
        // Shifting right by 16 gives 0 for any fade duration below 65536, so length is 1.
        int length = 1 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] out = new Object[1];
        decodeString("", length, out);
        String message = ((String) out[0]).intern();
        String additionalDetails = AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(ResultCode.TIMEOUT, null,
                new TransactionIdentifiers(), null);
        handler.onCompletion(new ChallengeResult.Timeout(message, additionalDetails));
        int next = counterA + 73;
        counterB = next % 128;
    }

    @Override
    public final void protocolError(ProtocolErrorEvent event) {
        ChallengeStatusHandler handler = this.handler;
        // As in timedout, a delay below 65536 shifts to 0, giving length 1.
        int length = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1;
        Object[] out = new Object[1];
        decodeString("", length, out);
        String message = ((String) out[0]).intern();
        String additionalDetails = event.getAdditionalDetails();
        // Protocol and runtime errors both end as ChallengeResult.Error, so the handler cannot
        // tell them apart by type.
        handler.onCompletion(new ChallengeResult.Error(message, additionalDetails));
        int next = counterB + 99;
        counterA = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void runtimeError(RuntimeErrorEvent event) {
        ChallengeStatusHandler handler = this.handler;
        int length = 1 - Drawable.resolveOpacity(0, 0);
        Object[] out = new Object[1];
        decodeString("", length, out);
        String message = ((String) out[0]).intern();
        String additionalDetails = event.getAdditionalDetails();
        // Only the event's additional details are passed on; its error code and message are not
        // read.
        handler.onCompletion(new ChallengeResult.Error(message, additionalDetails));
        int next = counterB + 67;
        counterA = next % 128;
    }

    @Override
    public final void cancelled() {
        // dispatch ignores the three int arguments; only the receiver in the array matters.
        dispatch(new Object[]{this}, 509779046, -509779046, System.identityHashCode(this));
    }

    // Builds a method name from methodNameTable and stores it in out[0].
    private static void decodeMethodName(int offset, byte start, byte size, Object[] out) {
        // The first argument sets the starting byte (offset * 4 + 112), the second sets the first
        // table index (start * 3 + 4) and the third sets the length (1 - 3 * size bytes); each
        // later byte is the previous one minus the next table entry.
        byte[] table = methodNameTable;
        int value = offset * 4 + 112;
        int scaled = size * 3;
        int index = start * 3 + 4;
        // size 0 gives one byte and size -1 gives four; last is the index of the final byte.
        byte[] bytes = new byte[1 - scaled];
        int last = 0 - scaled;
        int position;
        if (table == null) {
            value = last + -index;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                // The two-argument byte constructor sets each char's high byte to 0, so every byte
                // becomes one char from 0 to 255 with no charset decoding.
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            value += -table[index];
            index++;
        }
    }

    /**
     * Sets both the table that decodeMethodName reads and the seed that decodeString masks at its
     * third lookup.
     */
    static void initMethodNameTable() {
        methodNameTable = new byte[]{};
        methodNameSeed = 95;
    }

    /**
     * The cast to T is unchecked, so any Throwable escapes without a throws clause; callers write
     * throw rethrow(e) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
