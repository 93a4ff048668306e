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
    private static byte[] $$a = null;
    private static int $$b;
    private static int $10;
    private static int $11;
    private static int getSDKEphemeralPublicKey;
    private static int ChallengeResult;
    private static char getSDKReferenceNumber_3;
    private static char getSDKTransactionID;
    private static char getSDKAppID;
    private static char getMessageVersion_2;
    private TransactionImpl AuthenticationRequestParameters;
    private ChallengeStatusHandler getDeviceData;

    static {
        $$b = 0;
        init$0();
        $10 = 0;
        $11 = 1;
        getSDKEphemeralPublicKey = 0;
        ChallengeResult = 1;
        getSDKReferenceNumber_3 = '\uaab6';
        getSDKTransactionID = '\ufc2b';
        getSDKAppID = '\ue571';
        getMessageVersion_2 = '\u14de';
    }

    public static Object AuthenticationRequestParameters(Object[] args, int first, int second, int hash) {
        return AuthenticationRequestParameters(args);
    }

    // Runs 16 mixing rounds over each char pair of the input and stores the first length chars in out[0].
    private static void a(String encoded, int length, Object[] out) {
        try {
            int counter = $10;
            int next = counter + 91;
            $11 = next % 128;
            Object source;
            if (encoded != null) {
                counter += 75;
                $11 = counter % 128;
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            LoopCounter state = new LoopCounter();
            char[] result = new char[input.length];
            state.index = 0;
            char[] pair = new char[2];
            while (state.index < input.length) {
                pair[0] = input[state.index];
                pair[1] = input[state.index + 1];
                int sum = 58224;
                int round = 0;
                while (true) {
                    Throwable error;
                    rounds: {
                        if (round < 16) {
                            int roundCounter = $11 + 101;
                            $10 = roundCounter % 128;
                            char second = pair[1];
                            char first = pair[0];
                            int mixed = first + sum ^ (first << 4) + (char) (int) (getSDKAppID ^ 0xd80357e90bdc0e84L);
                            int shifted = first >>> 5;
                            char key = ChallengeStatusHandlerReceiver.getMessageVersion_2;
                            char secondResult;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) key;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) second;
                                Object method = ReflectionCache.entries.get(59536824);
                                if (method == null) {
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    int classIndex = 1746 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                                    char classKey = (char) (TextUtils.indexOf("", '0', 0) + 16683);
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class helperClass = (Class) ReflectionCache.resolveClass(classIndex, classKey,
                                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 29);
                                    byte start = (byte) 0;
                                    byte size = (byte) start;
                                    Object[] name = new Object[1];
                                    b(start, size, (byte) size, name);
                                    method = helperClass.getMethod((String) name[0], int.class, int.class, int.class,
                                            int.class);
                                    ReflectionCache.entries.put(59536824, method);
                                }
                                secondResult = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break rounds;
                            }
                            pair[1] = secondResult;
                            char firstValue = pair[0];
                            int mixedSecond = secondResult + sum
                                    ^ (secondResult << 4) + (char) (int) (getSDKReferenceNumber_3 ^ 0xd80357e90bdc0e84L);
                            int shiftedSecond = secondResult >>> 5;
                            char secondKey = ChallengeStatusHandlerReceiver.getSDKTransactionID;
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
                                    b(start, size, (byte) size, name);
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
                                byte start = (byte) ($$b & 1);
                                byte size = (byte) (start - 1);
                                Object[] name = new Object[1];
                                b(start, size, (byte) size, name);
                                method = helperClass.getMethod((String) name[0], Object.class, Object.class);
                                ReflectionCache.entries.put(1312076635, method);
                            }
                            ((Method) method).invoke(null, args);
                            break;
                        } catch (Throwable thrown) {
                            error = thrown;
                        }
                    }
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }
            out[0] = new String(result, 0, length);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    ChallengeStatusHandlerReceiver(TransactionImpl details, ChallengeStatusHandler handler) {
        AuthenticationRequestParameters = details;
        getDeviceData = handler;
    }

    @Override
    public final void completed(CompletionEvent event) {
        getDeviceData.onCompletion(new ChallengeResult.Completed(event.getTransactionStatus()));
        int next = getSDKEphemeralPublicKey + 57;
        ChallengeResult = next % 128;
    }

    private static Object AuthenticationRequestParameters(Object[] args) {
        ChallengeStatusHandlerReceiver receiver = (ChallengeStatusHandlerReceiver) args[0];
        ChallengeStatusHandler handler = receiver.getDeviceData;
        int length = 1 - Drawable.resolveOpacity(0, 0);
        Object[] out = new Object[1];
        a("", length, out);
        String message = ((String) out[0]).intern();
        String deviceData = AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(ResultCode.USER_CANCEL,
                null, new TransactionIdentifiers(), null);
        handler.onCompletion(new ChallengeResult.Cancelled(message, deviceData));
        int next = getSDKEphemeralPublicKey + 29;
        ChallengeResult = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return null;
    }

    @Override
    public final void timedout() {
        ChallengeStatusHandler handler = this.getDeviceData;
        int length = 1 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] out = new Object[1];
        a("", length, out);
        String message = ((String) out[0]).intern();
        String deviceData = AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(ResultCode.TIMEOUT, null,
                new TransactionIdentifiers(), null);
        handler.onCompletion(new ChallengeResult.Timeout(message, deviceData));
        int next = getSDKEphemeralPublicKey + 73;
        ChallengeResult = next % 128;
    }

    @Override
    public final void protocolError(ProtocolErrorEvent event) {
        ChallengeStatusHandler handler = this.getDeviceData;
        int length = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1;
        Object[] out = new Object[1];
        a("", length, out);
        String message = ((String) out[0]).intern();
        String additionalDetails = event.getAdditionalDetails();
        handler.onCompletion(new ChallengeResult.Error(message, additionalDetails));
        int next = ChallengeResult + 99;
        getSDKEphemeralPublicKey = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void runtimeError(RuntimeErrorEvent event) {
        ChallengeStatusHandler handler = this.getDeviceData;
        int length = 1 - Drawable.resolveOpacity(0, 0);
        Object[] out = new Object[1];
        a("", length, out);
        String message = ((String) out[0]).intern();
        String additionalDetails = event.getAdditionalDetails();
        handler.onCompletion(new ChallengeResult.Error(message, additionalDetails));
        int next = ChallengeResult + 67;
        getSDKEphemeralPublicKey = next % 128;
    }

    @Override
    public final void cancelled() {
        AuthenticationRequestParameters(new Object[]{this}, 509779046, -509779046, System.identityHashCode(this));
    }

    // Builds a method name from the $$a table and stores it in out[0].
    private static void b(int offset, byte start, byte size, Object[] out) {
        byte[] table = $$a;
        int value = offset * 4 + 112;
        int scaled = size * 3;
        int index = start * 3 + 4;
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
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            value += -table[index];
            index++;
        }
    }

    static void init$0() {
        $$a = new byte[]{};
        $$b = 95;
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
