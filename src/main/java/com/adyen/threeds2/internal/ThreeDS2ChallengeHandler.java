/*
 * Runs one challenge exchange through a shared singleton. start records the listener, a message
 * counter and a timeout timer, then sends the initial challenge request; submitChallengeInput
 * builds each later request once a response is held. Responses and failures come back through the
 * Callback methods, are checked against the request most recently sent, and become listener calls
 * such as received, completed, cancelled, timedout, protocolError or runtimeError. Internal
 * actions are routed through the static invoke methods, whose selector is the sum of their first
 * two int arguments. A TimerTask reports timeouts on the main thread, and reset clears all
 * per-challenge state and drops the singleton.
 */
package com.adyen.threeds2.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.util.Consumer;

import decoding.support.DecoderState;

import com.adyen.threeds2.CompletionEvent;
import com.adyen.threeds2.ProtocolErrorEvent;
import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.api.Callback;
import com.adyen.threeds2.internal.api.challenge.ThreeDS2ChallengeClient;
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.ChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.ErrorMessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.MessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorTypeKt;
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType;
import com.adyen.threeds2.internal.api.challenge.model.type.TransactionStatusType;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.error.RuntimeError;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.event.ErrorMessageImpl;
import com.adyen.threeds2.internal.event.ProtocolErrorEventImpl;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.result.AdditionalDetailsUtilsKt;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers;
import com.adyen.threeds2.internal.security.checker.MaliciousApps;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements Callback so the ThreeDS2ChallengeClient created in startChallenge can hand responses
 * and failures back to this object; the per-challenge fields below stay null or false until start
 * and return to that state in reset.
 */
public final class ThreeDS2ChallengeHandler implements Callback {

    /**
     * Step values that decode rewrites on every loop pass, always kept in 0..127 by the % 128.
     */
    private static int decodeSeed;
    private static int decodeStep = 1;
    /**
     * Table assigned in initDecoderTables; decode reads the text length and the characters from
     * it.
     */
    private static byte[] encodedBytes;
    /**
     * Created lazily by getInstance and set back to null by reset, so the next getInstance call
     * after a reset builds a fresh, inactive handler.
     */
    private static ThreeDS2ChallengeHandler instance;
    /**
     * charKey, offsetKey and lengthKey are assigned once in initDecoderTables and only read inside
     * decode to pick positions and lengths in the tables.
     */
    private static int charKey;
    private static int offsetKey;
    /**
     * branchCounter and branchState are static, so every instance and every thread updates the
     * same pair; each update stores a value reduced % 128.
     */
    private static int branchCounter;
    private static int lengthKey;
    /**
     * Alternative table that decode reads in place of encodedBytes when encodedBytes is null.
     */
    private static short[] encodedShorts;
    private static int branchState;
    /**
     * Latest response received; submitChallengeInput builds a new request only while this is
     * non-null, and handleResponse clears the old one before replacing it.
     */
    private MessageResponse lastResponse;
    /**
     * One-shot timer scheduled in startChallenge; reset cancels it so a pending TimeoutTask does
     * not fire after the challenge ends.
     */
    private Timer timer;
    /**
     * Request most recently handed to sendRequest; responses are validated against it and failures
     * are reported with its transaction identifiers.
     */
    private MessageRequest currentRequest;
    /**
     * Initial request passed to start; later requests copy its identifiers, app URL and message
     * version, and error events read its message version, so it must stay set for the whole
     * challenge.
     */
    private ChallengeMessageRequest challengeRequest;
    private ThreeDS2ChallengeClient challengeClient;
    /**
     * Starts at 0 in startChallenge; incrementCounter gives each sent request the next value,
     * which a challenge response must echo back.
     */
    private AtomicInteger counter;
    /**
     * Gate for the whole handler: isInactive reports true while this is false, and getListener
     * returns no listener.
     */
    private boolean challengeStarted;
    private ChallengeStatusListener listener;

    /**
     * Private so the single shared instance comes only from getInstance.
     */
    private ThreeDS2ChallengeHandler() {
    }

    /**
     * Callback entry point; the cast means any argument that is not a MessageResponse raises
     * ClassCastException before handling starts.
     */
    @Override
    public final void onResponse(Object obj) {
        int i = branchCounter + 91;
        branchState = i % 128;
        int i2 = i % 2;
        onResponse((MessageResponse) obj);
        if (i2 == 0) {
            throw null;
        }
        int i3 = branchState + 81;
        branchCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Public typed entry that forwards to handleResponse, where the inactive check and the
     * message-type dispatch happen.
     */
    public final void onResponse(MessageResponse response) {
        int i = branchCounter + 95;
        branchState = i % 128;
        if (i % 2 == 0) {
            handleResponse(response);
            ((Object) null).hashCode();
            throw null;
        }
        handleResponse(response);
    }

    /**
     * Synchronized on the class so two threads calling at once cannot build two instances.
     */
    public static synchronized ThreeDS2ChallengeHandler getInstance() {
        int i = branchCounter + 25;
        branchState = i % 128;
        if (i % 2 != 0) {
            if (instance == null) {
                instance = new ThreeDS2ChallengeHandler();
            }
            ThreeDS2ChallengeHandler three = instance;
            int i2 = branchState + 115;
            branchCounter = i2 % 128;
            int i3 = i2 % 2;
            return three;
        }
        try {
            ((Object) null).hashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Dispatches to one of the static helpers selected by the three key arguments.
    public static Object invoke(Object[] objArr, int i, int i2, int i3) {
        int i4 = ~i;
        int i5 = ~i2;
        // The expression reduces to i + i2 whatever i3 is: for example -449906152 + 449906154 = 2
        // selects sendRequest, and 657800303 + -657800303 = 0 falls through to
        // reportInvalidMessage. The call sites in this class pass an identity hash or a clock
        // value as i3, which does not change the result.
        int i7 = i * 491 + i2 * -489 + (i4 | i5 | ~i3) * -490 + (~(i | i5) | ~(i5 | i3)) * 490 + i4 * 490;
        if (i7 == 1) {
            return incrementCounter(objArr);
        }
        if (i7 == 2) {
            return sendRequest(objArr);
        }
        if (i7 == 3) {
            return sendProtocolError(objArr);
        }
        if (i7 == 4) {
            return getListener(objArr);
        }
        if (i7 != 5) {
            return reportInvalidMessage(objArr);
        }
        // Case 5, reached from onFailure with sum 1518687691 + -1518687686 = 5: converts the error
        // type and message into an error-message request for the given request and sends it with
        // sum 2, so it goes through the same inactive check, counter stamp and currentRequest swap
        // as any other send.
        ThreeDS2ChallengeHandler three = (ThreeDS2ChallengeHandler) objArr[0];
        ErrorType errorType = (ErrorType) objArr[1];
        String str = (String) objArr[2];
        MessageRequest message = (MessageRequest) objArr[3];
        int i8 = branchCounter + 81;
        branchState = i8 % 128;
        int i9 = i8 % 2;
        invoke(new Object[]{three, ErrorTypeKt.toErrorMessageRequest(errorType, message, str)}, -449906152, 449906154,
                System.identityHashCode(three));
        int i10 = branchState + 121;
        branchCounter = i10 % 128;
        int i11 = i10 % 2;
        return null;
    }

    @Override
    public final void onFailure(Throwable th, String str) {
        int i = branchState + 105;
        branchCounter = i % 128;
        int i2 = i % 2;
        if (isInactive()) {
            return;
        }
        // Challenge exceptions carry a protocol error type, result code and message field, and are
        // reported with them rather than as an unknown error.
        if (th instanceof ThreeDS2ChallengeException) {
            int i3 = branchCounter + 45;
            branchState = i3 % 128;
            if (i3 % 2 != 0) {
                ThreeDS2ChallengeException challenge = (ThreeDS2ChallengeException) th;
                ErrorType pet = challenge.getProtocolErrorType();
                String message = challenge.getMessage();
                // An error message is sent back for the current request unless the failure is a
                // connection failure or messageContains matches; with no current request nothing
                // is sent.
                if (!isConnectionFailure(pet) && !messageContains(challenge)) {
                    ifPresent(this.currentRequest, request -> invoke(new Object[]{this, pet, message, request},
                            1518687691, -1518687686, System.identityHashCode(this)));
                }
                // Timeouts and connection failures fall through to the runtime-error report below;
                // every other type becomes a protocol error through selector sum 1004463591 +
                // -1004463588 = 3, which is sendProtocolError, and then returns.
                if (!isTimedOut(pet)) {
                    int i4 = branchState + 23;
                    branchCounter = i4 % 128;
                    int i5 = i4 % 2;
                    if (!isConnectionFailure(pet)) {
                        ifPresent(this.currentRequest, request -> invoke(new Object[]{this, pet, message, challenge,
                                request}, 1004463591, -1004463588, System.identityHashCode(this)));
                        return;
                    }
                }
                // Runtime-error path; it reads currentRequest and challengeRequest directly, so
                // both must be set when such a failure arrives.
                notifyRuntimeError(ErrorTypeKt.toRuntimeErrorEvent(pet, this.currentRequest.getTransactionIdentifiers(),
                        message, challenge.getResultCode(), this.challengeRequest.getMessageVersion().getValue()));
                return;
            }
            ThreeDS2ChallengeException challenge = (ThreeDS2ChallengeException) th;
            ErrorType pet = challenge.getProtocolErrorType();
            challenge.getMessage();
            isConnectionFailure(pet);
            ((Object) null).hashCode();
            throw null;
        }
        // Any other Throwable becomes an UNKNOWN runtime error whose detail is str, then the text
        // decode writes into objArr[0], then the throwable's localized message;
        // StringBuilder.append writes the four letters null for a null str or message.
        StringBuilder builder = new StringBuilder().append(str);
        int i6 = (KeyEvent.getMaxKeyCode() >> 16) - 1;
        byte b = (byte) (11 - TextUtils.getOffsetAfter("", 0));
        int i7 = -1170084911 - (ViewConfiguration.getPressedStateDuration() >> 16);
        float maxVolume = AudioTrack.getMaxVolume();
        int i8 = 1858702065 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        short s = (short) (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] objArr = new Object[1];
        decode(i6, b, i7, i8, s, objArr);
        String detail = builder.append(((String) objArr[0]).intern()).append(th.getLocalizedMessage()).toString();
        notifyRuntimeError(RuntimeError.UNKNOWN.toUnknownRuntimeErrorEvent(detail));
    }

    /**
     * Selector 3: builds a protocol error event from the error type, the request's transaction
     * identifiers, the message, the exception's result code and message field, and the initial
     * request's message version, then hands it to the listener.
     */
    private static Object sendProtocolError(Object[] objArr) {
        ThreeDS2ChallengeHandler three = (ThreeDS2ChallengeHandler) objArr[0];
        ErrorType errorType = (ErrorType) objArr[1];
        String str = (String) objArr[2];
        ThreeDS2ChallengeException challenge = (ThreeDS2ChallengeException) objArr[3];
        MessageRequest message = (MessageRequest) objArr[4];
        int i = branchState + 61;
        branchCounter = i % 128;
        if (i % 2 != 0) {
            three.notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType, message.getTransactionIdentifiers(),
                    str, challenge.getResultCode(), challenge.getMessageField(),
                    three.challengeRequest.getMessageVersion().getValue()));
            throw null;
        }
        three.notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType, message.getTransactionIdentifiers(), str,
                challenge.getResultCode(), challenge.getMessageField(),
                three.challengeRequest.getMessageVersion().getValue()));
        int i2 = branchCounter + 43;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return null;
    }

    /**
     * True only when the error type is DATA_ELEMENT_INVALID_FORMAT and the exception message
     * contains the text decode produces here; onFailure uses a true result to skip sending an
     * error message back.
     */
    private static boolean messageContains(ThreeDS2ChallengeException th) {
        int i = branchState + 121;
        branchCounter = i % 128;
        int i2 = i % 2;
        if (th.getProtocolErrorType().equals(ErrorType.DATA_ELEMENT_INVALID_FORMAT)) {
            String message = th.getMessage();
            int i3 = View.MeasureSpec.getMode(0) + 25;
            float maxVolume = AudioTrack.getMaxVolume();
            byte b = (byte) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 29);
            int i4 = -1170084911 - (ViewConfiguration.getEdgeSlop() >> 16);
            int i5 = 1858702126 - TextUtils.lastIndexOf("", '0', 0, 0);
            short s = (short) (TextUtils.lastIndexOf("", '0') + 1);
            Object[] objArr = new Object[1];
            decode(i3, b, i4, i5, s, objArr);
            if (message.contains(((String) objArr[0]).intern())) {
                int i6 = branchCounter + 57;
                branchState = i6 % 128;
                int i7 = i6 % 2;
                return true;
            }
        }
        int i8 = branchState + 97;
        branchCounter = i8 % 128;
        int i9 = i8 % 2;
        return false;
    }

    /**
     * Sends the user's answer to the current challenge; does nothing while inactive or before any
     * response is held, because the request is built inside ifPresent on lastResponse.
     */
    public final void submitChallengeInput(ChallengeInput challengeInput, String str) {
        int i = branchState + 49;
        branchCounter = i % 128;
        int i2 = i % 2;
        if (isInactive()) {
            return;
        }
        ifPresent(this.lastResponse, messageResponse -> {
            ChallengeMessageRequest request;
            // Each follow-up request gets a copy of the initial request's transaction identifiers,
            // the app URL value only when one is set, the same message version, the input, and str
            // wrapped in a DestroyableString when non-null.
            request = new ChallengeMessageRequest(this.challengeRequest.getTransactionIdentifiers().copy(),
                    this.challengeRequest.getThreeDSRequestorAppURL() != null
                    ? this.challengeRequest.getThreeDSRequestorAppURL().getValue() : null,
                    this.challengeRequest.getMessageVersion().getValue(), challengeInput,
                    str != null ? new DestroyableString(str) : null);
            // Selector sum 2 sends it through sendRequest, which also stamps the next counter
            // value and makes it the current request.
            invoke(new Object[]{this, request}, -449906152, 449906154, System.identityHashCode(this));
        });
        int i3 = branchState + 73;
        branchCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    // Decodes an obfuscated string from the encoded tables and stores it in objArr[0].
    private static void decode(int i, byte b, int i1, int i2, short s, Object[] objArr) {
        DecoderState state = new DecoderState();
        StringBuilder builder = new StringBuilder();
        // p starts as the requested length; a result of -1 switches to reading the length from the
        // table, and i3 then becomes 1 and is added to the start index below.
        int p = MaliciousApps.p(i, lengthKey);
        int i3;
        if (p == -1) {
            i3 = 1;
        } else {
            i3 = 0;
        }
        if (i3 != 0) {
            byte[] bs = encodedBytes;
            if (bs != null) {
                int length = bs.length;
                byte[] bs1 = new byte[length];
                for (int i4 = 0; i4 < length; i4++) {
                    int i5 = decodeStep + 85;
                    decodeSeed = i5 % 128;
                    int i6 = i5 % 2;
                    bs1[i4] = DeviceParameterResult.Success.DoubleValue.transformByte(bs[i4]);
                }
                bs = bs1;
            }
            // Length read from encodedBytes at a position derived from i1 and offsetKey; the XOR
            // with the long is cast back to byte, so only the constant's low byte affects it, and
            // lengthKey shifts the result.
            if (bs != null) {
                p = (byte) ((byte) (int) (encodedBytes[MaliciousApps.p(i1, offsetKey)] ^ 0x6530cdf86fdd88acL)
                        + (int) (lengthKey ^ 0x6530cdf86fdd88acL));
                int i4 = decodeStep + 99;
                decodeSeed = i4 % 128;
                int i5 = i4 % 2;
            } else {
                p = (short) ((short) (int) (encodedShorts[(int) (offsetKey ^ 0x6530cdf86fdd88acL) + i1]
                        ^ 0x6530cdf86fdd88acL) + (int) (lengthKey ^ 0x6530cdf86fdd88acL));
            }
        }
        // A length of zero or less skips the loop, leaving the builder empty, so objArr[0]
        // receives an empty string.
        if (p > 0) {
            // Start position in the table; reading moves downward from here, so each text is
            // stored from its end toward its start.
            state.index = i1 + p - 2 + (int) (offsetKey ^ 0x6530cdf86fdd88acL) + i3;
            ((StringBuilder) SdkIdentifier.Companion.q(state, i2, charKey, builder))
                    .append(state.current);
            // previous seeds the running sum: every later character is computed relative to the
            // one before it.
            state.previous = state.current;
            byte[] bs = encodedBytes;
            if (bs != null) {
                int length = bs.length;
                byte[] bs1 = new byte[length];
                for (int i4 = 0; i4 < length; i4++) {
                    bs1[i4] = (byte) (int) (bs[i4] ^ 0x6530cdf86fdd88acL);
                }
                bs = bs1;
            }
            int i4;
            // i4 chooses the byte table when encodedBytes exists and the short table otherwise.
            if (bs != null) {
                int i5 = decodeStep + 97;
                decodeSeed = i5 % 128;
                int i6 = i5 % 2;
                i4 = 1;
            } else {
                i4 = 0;
            }
            // position counts characters already produced; the loop adds p - 1 more, giving p in
            // total with the first one.
            state.position = 1;
            while (state.position < p) {
                int i5 = decodeStep + 65;
                decodeSeed = i5 % 128;
                int i6 = i5 % 2;
                if (i4 != 0) {
                    byte b1 = (byte) (int) (encodedBytes[state.index--] ^ 0x6530cdf86fdd88acL);
                    // Each character is previous + ((entry + s) ^ b); for example previous 65,
                    // entry 3, s 0 and b 1 give 65 + (3 ^ 1) = 67.
                    state.current = (char) (state.previous + ((byte) (b1 + s) ^ b));
                } else {
                    // Short-table variant of the same step; the int then short cast keeps only the
                    // constant's low 16 bits.
                    short s1 = (short) (int) (encodedShorts[state.index--] ^ 0x6530cdf86fdd88acL);
                    state.current = (char) (state.previous + ((short) (s1 + s) ^ b));
                    int i7 = decodeSeed + 25;
                    decodeStep = i7 % 128;
                    int i8 = i7 % 2;
                }
                builder.append(state.current);
                state.previous = state.current;
                state.position++;
            }
        }
        // Always writes a result, so callers can cast objArr[0] to String and intern it without a
        // null check.
        objArr[0] = builder.toString();
    }

    /**
     * Order matters: startChallenge sets challengeStarted, without which sendRequest would drop
     * the first message, and challengeRequest is stored before sending because sendRequest and the
     * error paths read it. i is the timeout in minutes.
     */
    final void start(String str, CryptoContext cryptoContext, ChallengeMessageRequest challengeMessageRequest, int i,
            ChallengeStatusListener challengeStatusListener) {
        int i2 = branchState + 49;
        branchCounter = i2 % 128;
        if (i2 % 2 == 0) {
            startChallenge(str, cryptoContext, i, challengeStatusListener);
            this.challengeRequest = challengeMessageRequest;
            invoke(new Object[]{this, challengeMessageRequest}, -449906152, 449906154, System.identityHashCode(this));
            return;
        }
        startChallenge(str, cryptoContext, i, challengeStatusListener);
        this.challengeRequest = challengeMessageRequest;
        invoke(new Object[]{this, challengeMessageRequest}, -449906152, 449906154, System.identityHashCode(this));
        ((Object) null).hashCode();
        throw null;
    }

    /**
     * Runs on the main thread via TimeoutTask; while active, sends a TRANSACTION_TIMED_OUT error
     * message for the current request and then tells the listener the challenge timed out.
     */
    final void onTimeout() {
        int i = branchState + 69;
        branchCounter = i % 128;
        if (i % 2 != 0) {
            isInactive();
            throw null;
        }
        if (isInactive()) {
            int i2 = branchState + 37;
            branchCounter = i2 % 128;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return;
        }
        ifPresent(this.currentRequest, messageRequest -> {
            int i3 = branchCounter + 73;
            branchState = i3 % 128;
            int i4 = i3 % 2;
            ErrorType errorType = ErrorType.TRANSACTION_TIMED_OUT;
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int i5 = 58 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
            byte b = (byte) (Color.blue(0) + 63);
            float minVolume = AudioTrack.getMinVolume();
            int i6 = -1170084769 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            int i7 = 1858702139 - TextUtils.indexOf("", "", 0);
            short s = (short) Color.argb(0, 0, 0, 0);
            Object[] objArr = new Object[1];
            decode(i5, b, i6, i7, s, objArr);
            // Sending the error message makes it the current request, so a later null response is
            // reported by handleResponse as a completion with status N.
            invoke(new Object[]{this, ErrorTypeKt.toErrorMessageRequest(errorType, messageRequest,
                    ((String) objArr[0]).intern())}, -449906152, 449906154, System.identityHashCode(this));
            int i8 = branchCounter + 121;
            branchState = i8 % 128;
            if (i8 % 2 == 0) {
                int i9 = 70 / 0;
            }
        });
        // Called even when no request is current, so the listener hears about the timeout in
        // either case.
        notifyTimedOut();
    }

    /**
     * Does nothing when already inactive, so a second reset leaves the singleton reference
     * untouched; otherwise every per-challenge object is released and the handler becomes
     * inactive.
     */
    final synchronized void reset() {
        if (isInactive()) {
            int i = branchCounter + 109;
            branchState = i % 128;
            if (i % 2 == 0) {
                throw null;
            }
            return;
        }
        if (this.challengeClient != null) {
            int i2 = branchCounter + 63;
            branchState = i2 % 128;
            int i3 = i2 % 2;
            // The client is cleared before the reference is dropped so it stops using this handler
            // as its callback.
            this.challengeClient.clear();
            this.challengeClient = null;
        }
        this.counter = null;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.currentRequest != null) {
            this.currentRequest.clear();
            this.currentRequest = null;
        }
        if (this.lastResponse != null) {
            int i5 = branchCounter + 17;
            branchState = i5 % 128;
            int i6 = i5 % 2;
            this.lastResponse.clear();
            this.lastResponse = null;
        }
        if (this.listener != null) {
            this.listener = null;
        }
        if (this.challengeRequest != null) {
            int i9 = branchState + 75;
            branchCounter = i9 % 128;
            int i10 = i9 % 2;
            this.challengeRequest.clear();
            this.challengeRequest = null;
        }
        // Cleared after the fields above, so any later callback on this instance is ignored by
        // isInactive and getListener returns null.
        this.challengeStarted = false;
        // Dropping the singleton makes the next getInstance build a new handler for the next
        // challenge.
        instance = null;
    }

    /**
     * Fires once after the configured minutes on the Timer thread and moves the timeout work to
     * the main thread.
     */
    static final class TimeoutTask extends TimerTask {
        private static int read;
        private static int write = 1;

        public static Object invoke(Object[] objArr, int i, int i2, int i3) {
            int i4 = ~i;
            int i5 = ~(~i3 | i4);
            // The selector is again i + i2 regardless of i3: run passes -1151585649 + 1151585649 =
            // 0, which is not 1 and reaches postTimeout, while the posted runnable passes
            // 1222812274 + -1222812273 = 1 and reaches onTimeout.
            return i * -337 + i2 * 339 + (~(~i2 | i) | i5 | ~(i | i3)) * -338 + ~(i4 | i2) * 338
                    + (~(i | i2 | i3) | i5) * 338 != 1 ? postTimeout(objArr) : onTimeout(objArr);
        }

        private static Object postTimeout(Object[] objArr) {
            TimeoutTask task = (TimeoutTask) objArr[0];
            // Timer callbacks run on the Timer's own thread; posting to the main Looper makes the
            // handler's timeout work run on the main thread.
            new Handler(Looper.getMainLooper())
                    .post(() -> invoke(new Object[0], 1222812274, -1222812273, (int) System.currentTimeMillis()));
            int value = read;
            int i = value & 0x2b;
            int i2 = ((value ^ 0x2b | i) << 1) - ((value | 0x2b) & ~i);
            write = i2 % 128;
            if (i2 % 2 == 0) {
                int i3 = 8 / 0;
            }
            return null;
        }

        private static Object onTimeout(Object[] objArr) {
            int value = read;
            int i = (value & 0x57) - ~-(-(value | 0x57)) - 1;
            write = i % 128;
            int i2 = i % 2;
            // The singleton is looked up when the runnable runs: if reset has already cleared it,
            // getInstance builds a fresh instance whose challengeStarted is false, so its
            // onTimeout returns without sending or notifying.
            ThreeDS2ChallengeHandler.getInstance().onTimeout();
            int i3 = read + 27;
            write = i3 % 128;
            if (i3 % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return null;
        }

        @Override
        public final void run() {
            // Passes itself as objArr[0]; the selector sum 0 leads to postTimeout.
            invoke(new Object[]{this}, -1151585649, 1151585649, System.identityHashCode(this));
        }
    }

    private void sendMessage(MessageRequest messageRequest) {
        // Same route as the other sends: selector sum 2 reaches sendRequest.
        invoke(new Object[]{this, messageRequest}, -449906152, 449906154, System.identityHashCode(this));
    }

    /**
     * Selector 2: the single path every outgoing message takes. Drops the message when inactive,
     * otherwise stamps it, makes it current and submits it.
     */
    private static Object sendRequest(Object[] objArr) {
        ThreeDS2ChallengeHandler handler = (ThreeDS2ChallengeHandler) objArr[0];
        MessageRequest request = (MessageRequest) objArr[1];
        if (handler.isInactive()) {
            return null;
        }
        // Only challenge requests trigger the processing callback; error-message requests are sent
        // without it.
        if (request instanceof ChallengeMessageRequest) {
            handler.notifyProcessing();
            int i = branchState + 59;
            branchCounter = i % 128;
            int i2 = i % 2;
        }
        // Stamps the next counter value before submitting so the request carries its index;
        // selector sum -1505146430 + 1505146431 = 1 is incrementCounter.
        ifPresent(handler.counter, integer -> invoke(new Object[]{request, integer}, -1505146430, 1505146431,
                (int) System.currentTimeMillis()));
        MessageRequest previous = handler.currentRequest;
        // The previous request is cleared once replaced, except the initial challengeRequest,
        // which later requests and error events still read.
        if (previous != null && handler.challengeRequest != previous) {
            int i3 = branchCounter + 101;
            branchState = i3 % 128;
            if (i3 % 2 == 0) {
                previous.clear();
                int i4 = 19 / 0;
            } else {
                previous.clear();
            }
        }
        handler.currentRequest = request;
        // Submitted only after currentRequest points at it, so the response that comes back is
        // checked against this request.
        ifPresent(handler.challengeClient, client -> {
            int i5 = branchCounter + 53;
            branchState = i5 % 128;
            int i6 = i5 % 2;
            client.submit(request);
            if (i6 == 0) {
                throw null;
            }
        });
        return null;
    }

    /**
     * Selector 1: getAndIncrement hands out 0 to the first request, 1 to the next and so on, and
     * handleChallengeResponse compares the response's ACS counter with the stamped value.
     */
    private static Object incrementCounter(Object[] objArr) {
        MessageRequest request = (MessageRequest) objArr[0];
        AtomicInteger integer = (AtomicInteger) objArr[1];
        int i = branchCounter + 111;
        branchState = i % 128;
        int i2 = i % 2;
        request.setSdkCounterStoA(integer.getAndIncrement());
        if (i2 == 0) {
            throw null;
        }
        int i3 = branchState + 101;
        branchCounter = i3 % 128;
        if (i3 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return null;
    }

    /**
     * Selector 4: returns the listener only while a challenge is started, so every notify method
     * becomes a no-op after reset.
     */
    private static Object getListener(Object[] objArr) {
        ThreeDS2ChallengeHandler handler = (ThreeDS2ChallengeHandler) objArr[0];
        if (handler.challengeStarted) {
            ChallengeStatusListener challengeStatusListener = handler.listener;
            int i = branchState + 33;
            branchCounter = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
            return challengeStatusListener;
        }
        int i2 = branchState + 93;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
        return null;
    }

    /**
     * Reports whether no challenge is started; the entry points call it first and return early
     * when it is true.
     */
    private boolean isInactive() {
        int counterValue = branchCounter;
        int i = counterValue + 57;
        int i2 = i % 128;
        branchState = i2;
        active: {
            if (i % 2 == 0) {
                boolean started = this.challengeStarted;
                int i3 = 69 / 0;
                if (started) {
                    break active;
                }
            } else if (this.challengeStarted) {
                break active;
            }
            counterValue += 79;
            branchState = counterValue % 128;
            if (counterValue % 2 == 0) {
                Gravity.getAbsoluteGravity(0, 0);
                View.MeasureSpec.makeMeasureSpec(1, 0);
                KeyEvent.keyCodeFromString("");
                PointF.length(1.0F, 1.0F);
                SystemClock.uptimeMillis();
                return false;
            }
            Gravity.getAbsoluteGravity(0, 0);
            View.MeasureSpec.makeMeasureSpec(0, 0);
            KeyEvent.keyCodeFromString("");
            PointF.length(0.0F, 0.0F);
            SystemClock.uptimeMillis();
            return true;
        }
        i2 += 65;
        branchCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return false;
    }

    /**
     * Calling equals on the constant means a null error type simply compares false.
     */
    private static boolean isConnectionFailure(ErrorType errorType) {
        int i = branchState + 31;
        branchCounter = i % 128;
        if (i % 2 != 0) {
            ErrorType.SYSTEM_CONNECTION_FAILURE.equals(errorType);
            throw null;
        }
        return ErrorType.SYSTEM_CONNECTION_FAILURE.equals(errorType);
    }

    private static boolean isTimedOut(ErrorType errorType) {
        int i = branchCounter + 1;
        branchState = i % 128;
        if (i % 2 == 0) {
            ErrorType.TRANSACTION_TIMED_OUT.equals(errorType);
            throw null;
        }
        boolean equals = ErrorType.TRANSACTION_TIMED_OUT.equals(errorType);
        int i2 = branchState + 21;
        branchCounter = i2 % 128;
        if (i2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return equals;
    }

    /**
     * Reached for any selector sum outside 1..5, such as 0 from handleResponse when a response has
     * an unexpected type; reports MESSAGE_RECEIVED_INVALID with INVALID_MESSAGE_TYPE and no
     * message field, using the initial request's message version.
     */
    private static Object reportInvalidMessage(Object[] objArr) {
        ThreeDS2ChallengeHandler handler = (ThreeDS2ChallengeHandler) objArr[0];
        MessageRequest request = (MessageRequest) objArr[1];
        int i = branchCounter + 101;
        branchState = i % 128;
        int i2 = i % 2;
        ErrorType errorType = ErrorType.MESSAGE_RECEIVED_INVALID;
        TransactionIdentifiers transactionIdentifiers = request.getTransactionIdentifiers();
        int i3 = 49 - TextUtils.getOffsetAfter("", 0);
        byte b = (byte) (127 - (android.os.Process.myPid() >> 22));
        int i4 = TextUtils.getTrimmedLength("") - 1170084819;
        int i5 = 1858702127 - View.MeasureSpec.makeMeasureSpec(0, 0);
        short s = (short) Gravity.getAbsoluteGravity(0, 0);
        Object[] decoded = new Object[1];
        decode(i3, b, i4, i5, s, decoded);
        handler.notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType, transactionIdentifiers,
                ((String) decoded[0]).intern(), ResultCode.INVALID_MESSAGE_TYPE, MessageField.NONE,
                handler.challengeRequest.getMessageVersion().getValue()));
        int i6 = branchCounter + 111;
        branchState = i6 % 128;
        if (i6 % 2 == 0) {
            int i7 = 2 / 0;
        }
        return null;
    }

    /**
     * Routes a response to its handler; ignored while inactive.
     */
    private void handleResponse(MessageResponse messageResponse) {
        int i = branchCounter + 109;
        branchState = i % 128;
        if (i % 2 == 0) {
            isInactive();
            throw null;
        }
        if (isInactive()) {
            int i2 = branchState + 79;
            branchCounter = i2 % 128;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return;
        }
        if (messageResponse != null) {
            if (this.lastResponse != null) {
                int i3 = branchCounter + 111;
                branchState = i3 % 128;
                if (i3 % 2 == 0) {
                    this.lastResponse.clear();
                    int i4 = 11 / 0;
                } else {
                    this.lastResponse.clear();
                }
            }
            // Held before dispatch so submitChallengeInput can build the next request from it even
            // if handling ends in an error.
            this.lastResponse = messageResponse;
            switch (messageResponse.getMessageType()) {
                case CRES:
                    handleChallengeResponse((ChallengeMessageResponse) messageResponse);
                    return;
                case ERROR:
                    handleErrorMessage((ErrorMessageResponse) messageResponse);
                    return;
                default:
                    // Any type other than CRES or ERROR is reported as an invalid message through
                    // selector sum 0.
                    ifPresent(this.currentRequest, request -> invoke(new Object[]{this, request}, 657800303,
                            -657800303, System.identityHashCode(this)));
                    return;
            }
        }
        // A null response is a completion with status N if the pending request was itself an error
        // message. Otherwise it is treated as an empty-message protocol error.
        ifPresent(this.currentRequest, request -> {
            int i5 = branchCounter + 61;
            branchState = i5 % 128;
            int i6 = i5 % 2;
            if (MessageType.ERROR.equals(request.getMessageType())) {
                notifyCompleted(new CompletionEventImpl(request.getTransactionIdentifiers().getSdkTransactionId(),
                        TransactionStatusType.N.getValue()));
                int i7 = branchCounter + 41;
                branchState = i7 % 128;
                int i8 = i7 % 2;
                return;
            }
            ErrorType errorType = ErrorType.MESSAGE_RECEIVED_INVALID;
            TransactionIdentifiers transactionIdentifiers = request.getTransactionIdentifiers();
            // Detail text for the empty-message protocol error; ResultCode.EMPTY_MESSAGE sets it
            // apart from the invalid-type report.
            int i9 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 39;
            byte b = (byte) (54 - (ViewConfiguration.getEdgeSlop() >> 16));
            int i10 = -1170084859 - TextUtils.getTrimmedLength("");
            int i11 = 1858702127 + (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            short s = (short) (ImageFormat.getBitsPerPixel(0) + 1);
            Object[] objArr = new Object[1];
            decode(i9, b, i10, i11, s, objArr);
            notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType, transactionIdentifiers,
                    ((String) objArr[0]).intern(), ResultCode.EMPTY_MESSAGE, MessageField.NONE,
                    this.challengeRequest.getMessageVersion().getValue()));
        });
    }

    private void handleChallengeResponse(ChallengeMessageResponse challengeMessageResponse) {
        int i = branchState + 27;
        branchCounter = i % 128;
        if (i % 2 != 0) {
            ifPresent(this.currentRequest, messageRequest -> {
                int i3 = branchCounter + 65;
                branchState = i3 % 128;
                int i4 = i3 % 2;
                if (!messageRequest.getMessageVersion().getValue().equals(challengeMessageResponse.getMessageVersion())) {
                    int i5 = branchState + 31;
                    branchCounter = i5 % 128;
                    int i6 = i5 % 2;
                    notifyRuntimeError(RuntimeError.MESSAGE_VERSIONS_MISMATCH.toRuntimeErrorEvent());
                    return;
                }
                if (messageRequest.getSdkCounterStoA() != challengeMessageResponse.getAcsCounterAtoS()) {
                    notifyRuntimeError(RuntimeError.MESSAGE_INDICES_MISMATCH.toRuntimeErrorEvent());
                    int i5 = branchCounter + 27;
                    branchState = i5 % 128;
                    if (i5 % 2 == 0) {
                        int i6 = 2 / 0;
                    }
                    return;
                }
                if (challengeMessageResponse.isChallengeCompleted()) {
                    if (isCancelledInput()) {
                        notifyCancelled();
                        int i5 = branchState + 23;
                        branchCounter = i5 % 128;
                        int i6 = i5 % 2;
                        return;
                    }
                    notifyCompleted(new CompletionEventImpl(challengeMessageResponse.getTransactionIdentifiers()
                            .getSdkTransactionId(), challengeMessageResponse.getTransStatus()));
                    return;
                }
                notifyReceived(challengeMessageResponse.getChallenge());
            });
            throw null;
        }
        // Checks run in a fixed order and the first failure wins: message version, then counter,
        // then completion state. For example a request stamped 2 answered with ACS counter 3 gives
        // MESSAGE_INDICES_MISMATCH even if the response says the challenge is complete.
        ifPresent(this.currentRequest, messageRequest -> {
            int i3 = branchCounter + 65;
            branchState = i3 % 128;
            int i4 = i3 % 2;
            if (!messageRequest.getMessageVersion().getValue().equals(challengeMessageResponse.getMessageVersion())) {
                int i5 = branchState + 31;
                branchCounter = i5 % 128;
                int i6 = i5 % 2;
                notifyRuntimeError(RuntimeError.MESSAGE_VERSIONS_MISMATCH.toRuntimeErrorEvent());
                return;
            }
            if (messageRequest.getSdkCounterStoA() != challengeMessageResponse.getAcsCounterAtoS()) {
                notifyRuntimeError(RuntimeError.MESSAGE_INDICES_MISMATCH.toRuntimeErrorEvent());
                int i5 = branchCounter + 27;
                branchState = i5 % 128;
                if (i5 % 2 == 0) {
                    int i6 = 2 / 0;
                }
                return;
            }
            // A completed challenge whose last request carried a CancelledChallengeInput is
            // reported as cancelled rather than completed with the response's transaction status.
            if (challengeMessageResponse.isChallengeCompleted()) {
                if (isCancelledInput()) {
                    notifyCancelled();
                    int i5 = branchState + 23;
                    branchCounter = i5 % 128;
                    int i6 = i5 % 2;
                    return;
                }
                notifyCompleted(new CompletionEventImpl(challengeMessageResponse.getTransactionIdentifiers()
                        .getSdkTransactionId(), challengeMessageResponse.getTransStatus()));
                return;
            }
            // Not completed yet: the listener receives the next challenge to show, and answers
            // come back through submitChallengeInput.
            notifyReceived(challengeMessageResponse.getChallenge());
        });
        int i2 = branchState + 33;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    private void handleErrorMessage(ErrorMessageResponse errorMessageResponse) {
        int i = branchCounter + 45;
        branchState = i % 128;
        if (i % 2 == 0) {
            ifPresent(this.currentRequest, messageRequest -> {
                notifyProtocolError(new ProtocolErrorEventImpl(messageRequest.getTransactionIdentifiers()
                        .getSdkTransactionId(),
                        new ErrorMessageImpl(messageRequest.getTransactionIdentifiers().getSdkTransactionId(),
                        errorMessageResponse.getErrorCode(), errorMessageResponse.getErrorDescription(),
                        errorMessageResponse.getErrorDetail()),
                        AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(
                        AdditionalDetailsUtilsKt.toResultCode(errorMessageResponse.getErrorCode()), null,
                        errorMessageResponse.getTransactionIdentifiers(), errorMessageResponse.getMessageVersion())));
                int i1 = branchState + 87;
                branchCounter = i1 % 128;
                int i2 = i1 % 2;
            });
            throw null;
        }
        // The error code, description and detail come from the response, while the SDK transaction
        // id comes from the current request; the additional details are the Base64 form built from
        // a result code derived from the error code, null, and the response's identifiers and
        // version.
        ifPresent(this.currentRequest, messageRequest -> {
            notifyProtocolError(new ProtocolErrorEventImpl(messageRequest.getTransactionIdentifiers()
                    .getSdkTransactionId(),
                    new ErrorMessageImpl(messageRequest.getTransactionIdentifiers().getSdkTransactionId(),
                    errorMessageResponse.getErrorCode(), errorMessageResponse.getErrorDescription(),
                    errorMessageResponse.getErrorDetail()),
                    AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(
                    AdditionalDetailsUtilsKt.toResultCode(errorMessageResponse.getErrorCode()), null,
                    errorMessageResponse.getTransactionIdentifiers(), errorMessageResponse.getMessageVersion())));
            int i1 = branchState + 87;
            branchCounter = i1 % 128;
            int i2 = i1 % 2;
        });
    }

    /**
     * Runs the consumer only when the value is non-null; a missing current request, last response,
     * counter or client makes the step silently skip.
     */
    private static <T> void ifPresent(T t, Consumer<T> consumer) {
        int state = branchState;
        int i = state + 43;
        branchCounter = i % 128;
        int i2 = i % 2;
        if (t != null) {
            state += 81;
            branchCounter = state % 128;
            if (state % 2 != 0) {
                consumer.accept(t);
                ((Object) null).hashCode();
                throw null;
            }
            consumer.accept(t);
            int i3 = branchState + 81;
            branchCounter = i3 % 128;
            int i4 = i3 % 2;
        }
    }

    /**
     * Synchronized so the fields are all set before challengeStarted turns true. A negative i
     * gives a negative delay, and Timer.schedule then throws IllegalArgumentException before the
     * handler becomes active.
     */
    private synchronized void startChallenge(String str, CryptoContext cryptoContext, int i,
            ChallengeStatusListener challengeStatusListener) {
        this.challengeClient = new ThreeDS2ChallengeClient(str, cryptoContext, this);
        this.listener = challengeStatusListener;
        this.counter = new AtomicInteger();
        this.timer = new Timer();
        // Minutes to milliseconds, for example i = 5 gives 300000 ms; the task runs once.
        this.timer.schedule(new TimeoutTask(), TimeUnit.MINUTES.toMillis(i));
        this.challengeStarted = true;
        int i2 = branchCounter + 117;
        branchState = i2 % 128;
        if (i2 % 2 == 0) {
            try {
                int i3 = 7 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private ChallengeStatusListener currentListener() {
        // Selector sum 321331859 + -321331855 = 4 is getListener, so this returns null whenever no
        // challenge is started.
        return (ChallengeStatusListener) invoke(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
    }

    /**
     * The notify methods share one pattern: look up the listener through currentListener and call
     * it only when non-null.
     */
    private void notifyReceived(Challenge challenge) {
        int i = branchCounter + 29;
        branchState = i % 128;
        int i2 = i % 2;
        ChallengeStatusListener statusListener = currentListener();
        if (statusListener != null) {
            statusListener.received(challenge);
        }
        int i3 = branchCounter + 17;
        branchState = i3 % 128;
        int i4 = i3 % 2;
    }

    private void notifyCancelled() {
        // Unlike the other notify methods, this one also checks isInactive before looking up the
        // listener.
        if (isInactive()) {
            return;
        }
        ChallengeStatusListener statusListener = currentListener();
        if (statusListener != null) {
            statusListener.cancelled();
            int i = branchState + 35;
            branchCounter = i % 128;
            int i2 = i % 2;
        }
        int i3 = branchCounter + 37;
        branchState = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    private void notifyCompleted(CompletionEvent completionEvent) {
        int i = branchState + 13;
        branchCounter = i % 128;
        if (i % 2 != 0) {
            ChallengeStatusListener statusListener = currentListener();
            ((Object) null).hashCode();
            throw null;
        }
        ChallengeStatusListener statusListener = currentListener();
        if (statusListener != null) {
            int i2 = branchCounter + 125;
            branchState = i2 % 128;
            if (i2 % 2 == 0) {
                statusListener.completed(completionEvent);
                throw null;
            }
            statusListener.completed(completionEvent);
        }
    }

    private void notifyProcessing() {
        int i = branchState + 117;
        branchCounter = i % 128;
        int i2 = i % 2;
        ChallengeStatusListener statusListener = currentListener();
        if (statusListener != null) {
            int i3 = branchState + 45;
            branchCounter = i3 % 128;
            if (i3 % 2 != 0) {
                statusListener.processing();
                throw null;
            }
            statusListener.processing();
        }
    }

    private void notifyTimedOut() {
        ChallengeStatusListener statusListener = currentListener();
        if (statusListener != null) {
            int i = branchState + 27;
            branchCounter = i % 128;
            if (i % 2 != 0) {
                statusListener.timedout();
                ((Object) null).hashCode();
                throw null;
            }
            statusListener.timedout();
        }
        int i2 = branchState + 53;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    private void notifyProtocolError(ProtocolErrorEvent protocolErrorEvent) {
        int i = branchCounter + 91;
        branchState = i % 128;
        int i2 = i % 2;
        ChallengeStatusListener statusListener = currentListener();
        if (statusListener != null) {
            int i3 = branchState + 25;
            branchCounter = i3 % 128;
            int i4 = i3 % 2;
            statusListener.protocolError(protocolErrorEvent);
        }
    }

    private void notifyRuntimeError(RuntimeErrorEvent runtimeErrorEvent) {
        ChallengeStatusListener statusListener = currentListener();
        if (statusListener != null) {
            int i = branchState + 7;
            branchCounter = i % 128;
            int i2 = i % 2;
            statusListener.runtimeError(runtimeErrorEvent);
        }
        int i3 = branchCounter + 21;
        branchState = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Runs from the static initializer, so decode has its keys and table before any instance
     * method can call it.
     */
    static void initDecoderTables() {
        offsetKey = 711171203;
        charKey = -18088522;
        encodedBytes = new byte[]{84, 103, 66, -69, -71, 89, -28, 31, 76, -77, -95, 95, -109, 82, -73, -65, 93, 76,
                -26, 14, 73, 79, -71, 89, -70, -105, -48, -27, -15, 11, -25, 17, -30, -17, 17, -31, 31, 83, -74, 31, 27,
                84, -73, 16, 83, -76, 23, -29, 18, -20, 23, -29, 47, -113, 111, -105, -40, 61, -97, -98, -103, -110,
                -33, 34, 110, -111, 104, -51, 38, 101, 117, -105, -98, -104, 100, 105, -56, 33, 100, -100, 116, -102,
                -108, 98, -41, 38, 97, 103, -111, 113, -110, -65, 26, 38, 36, -42, -121, 104, 45, -43, 61, -45, -35, 43,
                -98, 111, 40, 46, -40, 56, -37, -42, -102, 107, 39, -40, 33, -124, 111, 44, 60, -34, -41, -47, 45, 32,
                -127, 104, 45, -43, 61, -45, -35, 43, -98, 111, 40, 46, -40, 56, -37, -10, 41, 108, -107, -36, 40, 107,
                -105, 102, -57, 33, -102, 124, -98, -111, -44, 40, 110, 103, -57, 33, -106, -110, 103, -104, 97, -60,
                40, 109, 106, -102, 106, -109, -104, 106, -106, -48, 40, 110, 103, -57, 63, -104, 111, -104, 126, -111,
                -64, 63, -34, 42, -103, 104, -106, -41, 61, -98, 97, -115, -84, -84, -84, -84, -84, -84};
        lengthKey = 1876789422;
    }

    /**
     * True only when the current request is a ChallengeMessageRequest whose input is a
     * CancelledChallengeInput; an error-message request or a missing request gives false.
     */
    private boolean isCancelledInput() {
        int i = branchState + 115;
        int i2 = i % 128;
        branchCounter = i2;
        int i3 = i % 2;
        if (this.currentRequest instanceof ChallengeMessageRequest) {
            return ((ChallengeMessageRequest) this.currentRequest).getChallengeInput() instanceof CancelledChallengeInput;
        }
        i2 += 17;
        branchState = i2 % 128;
        int i4 = i2 % 2;
        return false;
    }

    static {
        // Sets the shared counter's starting value and fills the decoder tables when the class
        // loads.
        branchState = 1;
        initDecoderTables();
        int i = branchCounter + 113;
        branchState = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }
}
