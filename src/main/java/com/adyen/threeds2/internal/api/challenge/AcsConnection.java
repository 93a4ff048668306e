/*
 * Sends 3-D Secure challenge messages to one ACS endpoint over HTTP and turns the replies into
 * MessageResponse objects. send builds the request, which is JOSE-encrypted through the
 * CryptoContext when the message requires it and plain JSON otherwise. It executes the request
 * with 10-second limits and hands the body to parseResponse, which decrypts application/jose
 * bodies, parses the JSON and rejects unexpected content types. validateResponse then checks the
 * version, transaction IDs and counters against the request. Encryption and decryption reach
 * CryptoContext through reflective calls whose method names, like the error texts, are rebuilt at
 * run time from static tables loaded in the static initializer.
 */
package com.adyen.threeds2.internal.api.challenge;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.decoding.ByteCursor;
import atd.decoding.CharCursor;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.Protocol;
import com.adyen.threeds2.internal.SdkIdentifier;
import com.adyen.threeds2.internal.api.Api;
import com.adyen.threeds2.internal.api.Headers;
import com.adyen.threeds2.internal.api.JsonExtensionsKt;
import com.adyen.threeds2.internal.api.Request;
import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.MessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType;
import com.adyen.threeds2.internal.api.json.Json;
import com.adyen.threeds2.internal.api.json.JsonSerializable;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.jose.jwe.JsonWebEncryption;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.security.checker.MaliciousApps;
import com.adyen.threeds2.internal.util.JSONExtensionsKt;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for establishing and maintaining a connection and for all HTTP
 * communications with the ACS ({@link #send(MessageRequest)}).
 */
final class AcsConnection extends Api {

	/**
	 * Connect and read limit in milliseconds: 10 s converts to 10000, which both timeout getters
	 * return.
	 */
	private static final int TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);
	private static final Charset utf8 = Charsets.UTF_8;

	/**
	 * Static tables filled once by the static initializer and shared by every instance.
	 * decodeMethodName reads methodNameData, while decodeString and decodeMessage read the key
	 * fields.
	 */
	private static byte[] methodNameData;
	private static char[] keyChars;
	private static short[] keyShorts;
	private static byte[] keyBytes;
	private static int lengthKey;
	private static int offsetKey;
	private static int builderKey;

	static {
		// Runs before any decoding call can happen, since all three decoders read these tables
		// without initializing them.
		initMethodNameData();
		initKeys();
	}

	private String endpointUrl;

	private CryptoContext cryptoContext;

	/**
	 * Every JWE produced by encryptBody is kept here so that release can destroy it when the
	 * exchange is over.
	 */
	private ArrayList<JsonWebEncryption> encryptions = new ArrayList<>();

	AcsConnection(String acsUrl, CryptoContext cryptoContext) {
		this.endpointUrl = acsUrl;
		this.cryptoContext = cryptoContext;
	}

	// Evaluates to selector + complement; a sum of 1 selects decryption, anything else creates the callable.
	public static Object dispatch(Object[] args, int selector, int complement, int hash) {
		final int notSelector = ~selector;
		final int notComplement = ~complement;
		final Object result;
		// Traced with the two callers: decryptBody passes 1512286852 and -1512286851, which sum to
		// 1, so it decrypts. createCallable passes 144708476 and -144708476, which sum to 0, so it
		// builds a callable. args must match the branch taken: {connection, request} or
		// {connection, body, charset}.
		if (selector * -317 + complement * 319
				+ (~(complement | (~hash | selector)) | ~(notSelector | notComplement | hash)) * -318
				+ (~(selector | hash) | ~(notComplement | selector)) * -318
				+ (~(notSelector | hash) | notComplement) * 318 != 1) {
			// Callable branch: args[0] is the connection and args[1] is the request to send.
			final AcsConnection connection = (AcsConnection) args[0];
			final MessageRequest request = (MessageRequest) args[1];
			result = new AcsConnectionCallable(connection, request);
		} else {
			result = decryptJwe(args);
		}
		return result;
	}

	@Override
	public final int getConnectTimeout() {

		// Same 10000 ms as getReadTimeout. A SocketTimeoutException from execute is reported by
		// send as TRANSACTION_TIMED_OUT.
		return TIMEOUT;
	}

	@Override
	public final int getReadTimeout() {

		return TIMEOUT;
	}
	
	/**
	 * Tears down the connection's secrets: the endpoint, the CryptoContext and every stored JWE.
	 * The null checks make a second call do nothing. Afterwards there is no context or list left,
	 * so this must be the last call on the connection.
	 */
	public final void release() {
		
		this.endpointUrl = null;
		if (this.cryptoContext != null) {
			this.cryptoContext.destroy();
			this.cryptoContext = null;
		}
		if (this.encryptions != null) {
			for (JsonWebEncryption encryption : this.encryptions) {
				if (encryption != null) {
					encryption.destroy();
				}
			}
			this.encryptions.clear();
			this.encryptions = null;
		}
	}

	/**
	 * Builds, executes and parses one exchange. A null return means the ACS sent an empty body,
	 * which validateResponse accepts only for ERROR requests.
	 */
	MessageResponse send(MessageRequest request) throws
		ThreeDS2ChallengeException {

		final Request httpRequest;
		try {
			httpRequest = buildRequest(request);
		} catch (JSONException | GeneralSecurityException e) {
			// send does not declare serialization or encryption failures, so they escape
			// unchecked.
			throw new RuntimeException(e);
		}

		final Response httpResponse;
		try {
			httpResponse = execute(httpRequest);
		} catch (SocketTimeoutException e) {
			throw new ThreeDS2ChallengeException(decodeString("", false, new int[]{}),
					ErrorType.TRANSACTION_TIMED_OUT, ResultCode.POST_MESSAGE_RESPONSE_TIMEOUT);
		} catch (IOException e) {
			throw new ThreeDS2ChallengeException(decodeString("", false, new int[]{}),
					ErrorType.SYSTEM_CONNECTION_FAILURE, ResultCode.POST_ERROR_ESTABLISHING_CONNECTION);
		}

		return parseResponse(httpResponse);
	}


	private Request buildRequest(MessageRequest messageRequest) throws JSONException,
		GeneralSecurityException {

		final Request.Builder builder = new Request.Builder().url(endpointUrl);

		final Map<String, List<String>> headers;
		// requiresEncryption is checked here for the JOSE or JSON headers and again below for the
		// body, so header and body always agree.
		if (messageRequest.requiresEncryption()) {
			headers = Json.getJoseHeaders();
		} else {
			headers = Json.getJsonHeaders();
		}

		final byte[] jsonData = toJsonBytes(messageRequest);
		final byte[] requestBody;
		if (messageRequest.requiresEncryption()) {
			requestBody = encryptBody(jsonData);
		} else {
			requestBody = jsonData;
		}

		builder.headers(headers).post(requestBody);

		if (jsonData != null) {
			// Both buffers are zeroed after the builder has received the body. When no encryption
			// ran, jsonData and requestBody are the same array.
			Arrays.fill(jsonData, (byte) 0);
		}
		if (requestBody != null) {
			Arrays.fill(requestBody, (byte) 0);
		}

		return builder.build();
	}

	/**
	 * Encrypts the serialized request through a CryptoContext method that takes byte[], whose name
	 * decodeMethodName rebuilds from methodNameData. Returns the compact JWE as UTF-8 bytes.
	 */
	private byte[] encryptBody(byte[] jsonData) throws GeneralSecurityException {

		try {
			final JsonWebEncryption encryption;
			try {
				final byte seed = methodNameData[10];
				final byte start = (byte) -seed;
				final Class<?> cls = CryptoContext.class;
				final Method m = cls.getMethod(decodeMethodName((byte) (seed - 1), start, (byte) (start + 1)), byte[].class);

				encryption = (JsonWebEncryption) m.invoke(cryptoContext, new Object[]{jsonData});
			} catch (Throwable e) {
				// Method.invoke wraps errors from the target in InvocationTargetException, so the
				// cause is rethrown to surface the original exception. Reflection errors with no
				// cause are rethrown as they are.
				final Throwable cause = e.getCause();
				if (cause != null) {
					throw rethrow(cause);
				}
				throw rethrow(e);
			}
			final String encryptedMessage = encryption.toCompactRepresentation();
			// Added only after the compact form succeeds, so release destroys every JWE this
			// connection produced.
			encryptions.add(encryption);

			return encryptedMessage.getBytes(utf8);

		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private static byte[] toJsonBytes(JsonSerializable data) throws JSONException {

		// JSONExtensionsKt.destroy is applied to the intermediate object once its text has been
		// taken.
		final JSONObject json = data.serialize();
		final String payload = json.toString();
		JSONExtensionsKt.destroy(json);
		return payload.getBytes(utf8);
	}

	/**
	 * A null or empty body yields null. Otherwise the Content-Type picks the path:
	 * application/jose is decrypted, application/json is used as is, and any other or missing type
	 * throws CONTENT_TYPE_MISSING. A missing charset falls back to UTF-8 in both decryption and
	 * parsing.
	 */
	private MessageResponse parseResponse(Response response) throws
		ThreeDS2ChallengeException {

		final byte[] body = response.getBody();
		if (body != null && body.length > 0) {

			final Headers.ContentTypeWithCharset contentTypeWithCharset =
				Headers.getContentTypeWithCharset(response.getHeaders());

			final boolean requiresDecryption;
			final Charset charset;
			final Headers.ContentType contentType;
			if (contentTypeWithCharset != null) {
				contentType = contentTypeWithCharset.getContentType();
				charset = contentTypeWithCharset.getCharset();
			} else {
				charset = null;
				contentType = null;
			}

			// Only APPLICATION_JOSE selects decryption. With no Content-Type header, contentType
			// stays null and the check below rejects the body.
			if (contentType == Headers.ContentType.APPLICATION_JOSE) {
				requiresDecryption = true;
			} else {
				requiresDecryption = false;
			}

			final byte[] jsonData;
			try {
				jsonData = requiresDecryption ? decryptBody(body, charset) : body;
			} catch (GeneralSecurityException e) {
				// The error text comes from decodeMessage and the static tables, with arguments
				// computed from platform calls and constants. Every exception below follows the
				// same pattern.
				final byte mask = (byte) (TextUtils.indexOf("", "") + 125);
				final float complexToFloat = TypedValue.complexToFloat(0);
				final int lengthSeed = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) - 109;
				final short shift = (short) TextUtils.getTrimmedLength("");
				final int offset = 480424975 - View.getDefaultSize(0, 0);
				final int builderSeed = 1456331464 - (byte) KeyEvent.getModifierMetaStateMask();
				throw new ThreeDS2ChallengeException(decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern(),
					ErrorType.DATA_DECRYPTION_FAILURE,
					ResultCode.PARSE_MESSAGE_DECRYPTION_FAILURE
				);
			}

			// Plain bodies must be declared application/json; a text/html reply, for example, is
			// rejected here before any parsing.
			if (!requiresDecryption && contentType != Headers.ContentType.APPLICATION_JSON) {
				final byte mask = (byte) (-84 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
				final int lengthSeed = (ViewConfiguration.getLongPressTimeout() >> 16) - 109;
				final short shift = (short) (ViewConfiguration.getJumpTapTimeout() >> 16);
				final int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 480425022;
				final int builderSeed = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1456331477;
				final String msg = decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern();
				throw new ThreeDS2ChallengeException(msg,
					ErrorType.MESSAGE_RECEIVED_INVALID,
					ResultCode.PARSE_MESSAGE_CONTENT_TYPE_MISSING
				);
			}

			final JsonObject json;
			try {
				try {
					json = parseJson(jsonData, charset);
				} catch (IllegalArgumentException e) {
					final byte mask = (byte) (-16777177 - Color.rgb(0, 0, 0));
					final int lengthSeed = -109 - (android.os.Process.myTid() >> 22);
					final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
					final short shift = (short) (1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
					final double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
					final int offset = 480425009
						- (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
					final long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
					final int builderSeed = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
						+ 1456331467;
					throw new ThreeDS2ChallengeException(decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern(),
						ErrorType.MESSAGE_RECEIVED_INVALID,
						ResultCode.PARSE_MESSAGE_INVALID_JSON
					);
				}
			} finally {
				// Zeroes the decrypted bytes, or the raw response body itself when no decryption
				// ran, whether parsing succeeded or threw.
				if (jsonData != null) {
					Arrays.fill(jsonData, (byte) 0);
				}
			}
			final MessageResponse messageResponse = MessageResponse.parse(json);

			// Rejects a plaintext reply whose parsed message says it must be encrypted, so sending
			// JSON instead of JOSE cannot skip encryption.
			if (!requiresDecryption && messageResponse.requiresEncryption()) {
				final byte mask = (byte) (android.os.Process.getGidForName("") + 117);
				final int lengthSeed = ExpandableListView.getPackedPositionType(0L) - 109;
				final short shift = (short) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
				final int offset = 480425066 - Color.red(0);
				final int builderSeed = (ViewConfiguration.getTouchSlop() >> 8) + 1456331477;
				final String msgee = decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern();
				throw new ThreeDS2ChallengeException(msgee,
					ErrorType.MESSAGE_RECEIVED_INVALID,
					ResultCode.PARSE_MESSAGE_CONTENT_NOT_ENCRYPTED
				);
			}

			return messageResponse;
		}

		return null;
	}

	private static JsonObject parseJson(byte[] jsonData,
										Charset charset) throws IllegalArgumentException {

		// A null charset, as from a Content-Type without one, defaults to UTF-8.
		if (charset == null) {
			charset = utf8;
		}

		final String jsonString = new String(jsonData, charset);
		// parseResponse maps an IllegalArgumentException from here to PARSE_MESSAGE_INVALID_JSON.
		final JsonObject json = JsonExtensionsKt.decodeToJsonObject(jsonString);

		return json;
	}

	private byte[] decryptBody(byte[] bodyData, Charset charset) throws
		GeneralSecurityException, ThreeDS2ChallengeException {

		// Goes through dispatch with arguments summing to 1, which selects decryptJwe. The result
		// is the decrypted JSON bytes.
		return (byte[]) dispatch(new Object[]{this, bodyData, charset}, 1512286852, -1512286851,
			System.identityHashCode(this));
	}

	// Expects {connection, compact JWE bytes, charset or null}; returns the decrypted bytes.
	private static Object decryptJwe(Object[] args) {

		try {
			final AcsConnection connection = (AcsConnection) args[0];
			final byte[] bodyData = (byte[]) args[1];
			final Charset charset = (Charset) args[2];

			final String bodyString = new String(bodyData, charset == null ? utf8 : charset);

			// The body text must be a JWE in compact serialization.
			final JsonWebEncryption encryption = JsonWebEncryption.fromCompactRepresentation(bodyString);
			final CryptoContext context = connection.cryptoContext;
			final byte[] jsonBytes;
			try {
				final byte[] data = methodNameData;
				final byte seed = data[10];
				final byte start = (byte) -data[7];
				final Class<?> cls = CryptoContext.class;
				// Looks up a CryptoContext method that takes a JsonWebEncryption; decodeMethodName
				// names it from a different start than the encrypting call.
				final Method m = cls.getMethod(decodeMethodName((byte) (seed - 1), start, seed), JsonWebEncryption.class);

				jsonBytes = (byte[]) m.invoke(context, new Object[]{encryption});
			} catch (Throwable e) {
				final Throwable cause = e.getCause();
				if (cause != null) {
					throw rethrow(cause);
				}
				throw rethrow(e);
			}
			// The JWE is destroyed once its plaintext has been taken.
			encryption.destroy();
			return jsonBytes;

		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}


	/**
	 * Returns the response unchanged when it passes. Error-type responses skip every check, and a
	 * null response passes only for an ERROR request. Otherwise the message version must equal the
	 * request's, the three transaction IDs must match ignoring case, and a challenge response's
	 * ACS counter must equal the request's SDK counter.
	 */
	static MessageResponse validateResponse(MessageResponse response,
											MessageRequest request) throws
		ThreeDS2ChallengeException {

		if (response == null && !MessageType.ERROR.equals(request.getMessageType())) {
			// empty response will be accepted for error message
			// thrown if empty response is received for messages other than error
			final byte mask = (byte) (-72 - KeyEvent.normalizeMetaState(0));
			final int lengthSeed = (KeyEvent.getMaxKeyCode() >> 16) - 109;
			final short shift = (short) Color.blue(0);
			final int offset = (KeyEvent.getMaxKeyCode() >> 16) + 480425119;
			final int builderSeed = TextUtils.indexOf("", "", 0, 0) + 1456331472;
			final String msg = decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern();
			final ResultCode errorCode = ResultCode.EMPTY_MESSAGE;
			throw new ThreeDS2ChallengeException(msg, ErrorType.MESSAGE_RECEIVED_INVALID, errorCode);
		} else if (response != null && !MessageType.ERROR.equals(response.getMessageType())) {
			// checks omitted for error message response
			// checks not applicable for error message request
			if (!request.getMessageVersion().getValue()
				.equals(response.getMessageVersion())) {

				// Lists all protocol versions. The decoded message is then used as a format string
				// with the received version and this list.
				final String supportedStrings = TextUtils
					.join(decodeString("", false, new int[]{}), Protocol.all());
				final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
				final byte mask = (byte) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 48);
				final int lengthSeed = -109 - (ViewConfiguration.getTapTimeout() >> 16);
				final float minVolume = AudioTrack.getMinVolume();
				final short shift = (short) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
				final int offset = 480425147 - View.MeasureSpec.getSize(0);
				final int builderSeed = View.getDefaultSize(0, 0) + 1456331468;
				final String msgee = decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern();
				final String msg = String.format(msgee, response.getMessageVersion(), supportedStrings);

				throw new ThreeDS2ChallengeException(msg,
					ErrorType.MESSAGE_VERSION_NOT_SUPPORTED,
					ResultCode.MISMATCHING_MESSAGE_VERSION
				);
			}

			// IDs compare case-insensitively, so an upper-case ID echoed back in lower case still
			// matches.
			if (!request.getTransactionIdentifiers().getServerTransactionId()
				.equalsIgnoreCase(response.getTransactionIdentifiers().getServerTransactionId())) {
				final String msg = decodeString("", true, new int[]{});
				throw new ThreeDS2ChallengeException(msg,
					ErrorType.TRANSACTION_ID_NOT_RECOGNIZED,
					ResultCode.MISMATCHING_THREEDS_SERVER_TRANSACTION_ID
				);
			}

			if (!request.getTransactionIdentifiers().getAcsTransactionId()
				.equalsIgnoreCase(response.getTransactionIdentifiers().getAcsTransactionId())) {
				final String msg = decodeString("", true, new int[]{});
				throw new ThreeDS2ChallengeException(msg,
					ErrorType.TRANSACTION_ID_NOT_RECOGNIZED,
					ResultCode.MISMATCHING_ACS_TRANSACTION_ID
				);
			}

			if (!request.getTransactionIdentifiers().getSdkTransactionId()
				.equalsIgnoreCase(response.getTransactionIdentifiers().getSdkTransactionId())) {
				final byte mask = (byte) (66 - TextUtils.lastIndexOf("", '0'));
				final int lengthSeed = Color.green(0) - 109;
				final short shift = (short) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
				final int offset = 480425196 - Gravity.getAbsoluteGravity(0, 0);
				final int builderSeed = 1456331478 - View.resolveSize(0, 0);
				final String msg = decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern();
				throw new ThreeDS2ChallengeException(msg,
					ErrorType.TRANSACTION_ID_NOT_RECOGNIZED,
					ResultCode.MISMATCHING_SDK_TRANSACTION_ID
				);
			}

			// Only ChallengeMessageResponse carries a counter. A mismatch is reported as
			// DATA_DECRYPTION_FAILURE with MISMATCHING_COUNTERS.
			if (response instanceof ChallengeMessageResponse && request.getSdkCounterStoA() != ((ChallengeMessageResponse) response).getAcsCounterAtoS()) {
				final byte mask = (byte) (Color.green(0) - 11);
				final int lengthSeed = (KeyEvent.getMaxKeyCode() >> 16) - 109;
				final short shift = (short) ExpandableListView.getPackedPositionType(0L);
				final int offset = 480425229 - View.MeasureSpec.getSize(0);
				final float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				final int builderSeed = 1456331478 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
				throw new ThreeDS2ChallengeException(decodeMessage(mask, lengthSeed, shift, offset, builderSeed).intern(),
					ErrorType.DATA_DECRYPTION_FAILURE,
					ResultCode.MISMATCHING_COUNTERS
				);
			}
		}

		return response;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	final Callable<MessageResponse> createCallable(MessageRequest request) {
		// The arguments sum to 0, so dispatch returns a new AcsConnectionCallable for this
		// connection and request. The raw cast is why the warnings are suppressed.
		return (Callable) dispatch(new Object[]{this, request}, 144708476, -144708476,
			System.identityHashCode(this));
	}

	/**
	 * Each keyChars entry first goes through Response.Builder.x. Then a slice of key[1] chars is
	 * taken from index key[0]. When data is given, each char is combined with the previous output
	 * according to data's bytes. The slice is then rotated left by key[3], reversed when asked and
	 * lowered by key[2], and the result is interned.
	 */
	private static String decodeString(String data, boolean reversed, int[] key) {
		try {
			Object source = data;
			if (data != null) {
				source = data.getBytes("");
			}
			final byte[] flags = (byte[]) source;
			final CharCursor cursor = new CharCursor();
			final int start = key[0];
			final int length = key[1];
			final int shift = key[2];
			final int rotation = key[3];
			char[] chars = keyChars;
			if (chars != null) {
				final int count = chars.length;
				final char[] decoded = new char[count];
				for (int n = 0; n < count; n++) {
					decoded[n] = Response.Builder.x(chars[n]);
				}
				chars = decoded;
			}
			char[] result = new char[length];
			System.arraycopy(chars, start, result, 0, length);
			if (flags != null) {
				final char[] mixed = new char[length];
				cursor.index = 0;
				char previous = '\0';
				// Each output char depends on the previous output char, so the loop order matters.
				// A flag of 1 picks one decoder and any other value picks the other.
				while (cursor.index < length) {
					if (flags[cursor.index] == 1) {
						mixed[cursor.index] = ((TextAutoCaps.Companion) null)
							.decodeFlaggedChar(result[cursor.index], previous);
					} else {
						mixed[cursor.index] = AuthenticationRequestParametersImpl.decodeChar(result[cursor.index],
							previous);
					}
					previous = mixed[cursor.index];
					CompletionEventImpl.advanceCursor(cursor, cursor);
				}
				result = mixed;
			}
			// Left rotation: with length 5 and rotation 2, "abcde" becomes "cdeab", because the
			// first rotation chars move to the end.
			if (rotation > 0) {
				final char[] copy = new char[length];
				System.arraycopy(result, 0, copy, 0, length);
				final int split = length - rotation;
				System.arraycopy(copy, 0, result, split, rotation);
				System.arraycopy(copy, rotation, result, 0, split);
			}
			if (reversed) {
				final char[] reversedChars = new char[length];
				cursor.index = 0;
				while (cursor.index < length) {
					reversedChars[cursor.index] = result[length - cursor.index - 1];
					cursor.index++;
				}
				result = reversedChars;
			}
			// Every char is lowered by key[2]; 'd' with shift 3, for example, becomes 'a'.
			if (shift > 0) {
				cursor.index = 0;
				while (cursor.index < length) {
					result[cursor.index] = (char) (result[cursor.index] - key[2]);
					cursor.index++;
				}
			}
			return new String(result).intern();
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Builds a string from keyBytes, or from keyShorts when keyBytes is null, reading backward
	 * from a position derived from offset. The first char comes from SdkIdentifier.Companion.q.
	 * Each later char is the previous char plus the table entry after shift is added and the sum
	 * is XORed with mask, so every char depends on the one before.
	 */
	private static String decodeMessage(byte mask, int lengthSeed, short shift, int offset, int builderSeed) {
		final ByteCursor cursor = new ByteCursor();
		final StringBuilder builder = new StringBuilder();
		int length = MaliciousApps.p(lengthSeed, lengthKey);
		// 1 when the length has to be read from the key tables
		final int fromTable = (length == -1 ? 0 : 1) ^ 1;
		if (fromTable != 0) {
			byte[] bytes = keyBytes;
			if (bytes != null) {
				final int count = bytes.length;
				final byte[] decoded = new byte[count];
				for (int n = 0; n < count; n++) {
					decoded[n] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[n]);
				}
				bytes = decoded;
			}
			if (bytes != null) {
				length = (byte) ((byte) (int) (keyBytes[MaliciousApps.p(offset, offsetKey)]
					^ 0x6530cdf86fdd88acL) + (int) (lengthKey ^ 0x6530cdf86fdd88acL));
			} else {
				length = (short) ((short) (int) (keyShorts[(int) (offsetKey ^ 0x6530cdf86fdd88acL) + offset]
					^ 0x6530cdf86fdd88acL) + (int) (lengthKey ^ 0x6530cdf86fdd88acL));
			}
		}
		// A length of zero or less yields an empty string.
		if (length > 0) {
			final int position = offset + length - 2 + (int) (offsetKey ^ 0x6530cdf86fdd88acL);
			cursor.position = position + (fromTable != 0 ? 1 : 0);
			((StringBuilder) SdkIdentifier.Companion.q(cursor, builderSeed, builderKey, builder))
				.append(cursor.current);
			cursor.previous = cursor.current;
			byte[] bytes = keyBytes;
			if (bytes != null) {
				final int count = bytes.length;
				final byte[] decoded = new byte[count];
				for (int n = 0; n < count; n++) {
					decoded[n] = (byte) (int) (bytes[n] ^ 0x6530cdf86fdd88acL);
				}
				bytes = decoded;
			}
			final boolean useBytes = bytes != null;
			cursor.count = 1;
			while (cursor.count < length) {
				if (useBytes) {
					// position is decremented after each read, so the table is read from high
					// index to low.
					final byte value = (byte) (int) (keyBytes[cursor.position--] ^ 0x6530cdf86fdd88acL);
					cursor.current = (char) (cursor.previous + ((byte) (value + shift) ^ mask));
				} else {
					final short value = (short) (int) (keyShorts[cursor.position--] ^ 0x6530cdf86fdd88acL);
					cursor.current = (char) (cursor.previous + ((short) (value + shift) ^ mask));
				}
				builder.append(cursor.current);
				cursor.previous = cursor.current;
				cursor.count++;
			}
		}
		return builder.toString();
	}

	@SuppressWarnings("deprecation")
	private static String decodeMethodName(short count, short start, byte seed) {
		final byte[] data = methodNameData;
		int value = 101 - seed;
		final int length = count * 2 + 7;
		int position = start + 4;
		final byte[] name = new byte[length];
		int index = 0;
		if (data == null) {
			value = value + -length + 2;
		}
		while (true) {
			position++;
			name[index] = (byte) value;
			if (++index == length) {
				// This deprecated constructor sets the high byte of each char to 0, so each byte's
				// low eight bits become the char. It is the reason the method suppresses
				// deprecation warnings.
				return new String(name, 0);
			}
			value = value + -data[position] + 2;
		}
	}

	/**
	 * Called only from the static initializer, after initMethodNameData.
	 */
	static void initKeys() {
		keyChars = new char[]{};
		offsetKey = -1937718435;
		builderKey = -957370927;
		keyBytes = new byte[]{};
		lengthKey = 1876789440;
	}

	static void initMethodNameData() {
		methodNameData = new byte[]{};
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the original throwable is thrown as it is.
		// The RuntimeException return type lets callers write throw rethrow(e), so the compiler
		// sees that path end.
		throw (T) thrown;
	}
}
