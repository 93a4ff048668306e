/*
 * Opens HTTP connections for a URL string and gives every HTTPS connection one socket factory,
 * which is shared by all instances and built once when the class loads. Non-HTTPS connections go
 * to wrapConnection, which each subclass supplies. The static initializer must fill the key and
 * table fields before it creates the socket factory. Its failure path calls decodeString, which
 * reads those fields to build the text of the RuntimeException it throws. decodeString and
 * decodeName look up their helper methods by reflection and cache them under fixed integer keys,
 * so only the first call pays for the lookup.
 */
package com.adyen.threeds2.internal.api;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.decoding.DecoderState;
import atd.runtime.ClassResolver;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

abstract class ConnectionFactory {
	/**
	 * Every connection this class opens shares this one instance. If building it fails, class
	 * initialization ends with the RuntimeException thrown below, and later uses of the class fail
	 * as well.
	 */
	private static final SSLSocketFactory sslFactory;

	/**
	 * lengthKey, indexKey and charKey are set by initKeys and are read only inside decodeString,
	 * where they go into its reflective helpers and index arithmetic.
	 */
	private static int lengthKey;
	private static int indexKey;

	private static int charKey;

	/**
	 * initStringTable sets nameTable and nameTableTag, and decodeName reads nameTable when it
	 * builds the names of reflected methods.
	 */
	private static byte[] nameTable;
	private static int nameTableTag;
	/**
	 * decodeString walks byteTable when its converted copy is non-null, and falls back to
	 * shortTable when it is null.
	 */
	private static short[] shortTable;
	private static byte[] byteTable;

	/**
	 * These four counters are only ever assigned sums taken modulo 128, and they start at 0 or 1,
	 * so each one stays within 0..127.
	 */
	private static int decodeCounter;
	private static int decodeStep;

	private static int connectCounter;
	private static int connectStep;

	static {
		// This runs first so that nameTable is in place before anything can call decodeName.
		initStringTable();

		decodeCounter = 0;
		decodeStep = 1;
		connectCounter = 0;
		connectStep = 1;

		// This must come before the socket factory: if construction fails, decodeString reads the
		// keys and byteTable to build the error text.
		initKeys();

		try {
			// Built once here. The constructor can throw the two checked exceptions caught next.
			sslFactory = new TlsSocketFactory();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			// The decode arguments come from platform calls on fixed inputs. For example,
			// TextUtils.lastIndexOf on an empty string finds nothing and returns -1, so lengthSeed
			// is -24.
			int lengthSeed = TextUtils.lastIndexOf("", '0') - 23;
			float complexToFloat = TypedValue.complexToFloat(0);
			int charSeed = -1424610682 + (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
			short addend = (short) TextUtils.indexOf("", "", 0);
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			int startIndex = -901790469 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
			byte mask = (byte) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
			Object[] objArr = new Object[1];
			// decodeString hands back its result through objArr[0] rather than a return value, so
			// slot 0 holds the finished String once it returns.
			decodeString(lengthSeed, charSeed, addend, startIndex, mask, objArr);
			// The interned text becomes the message, and the caught security exception is kept as
			// the cause so it stays in the stack trace.
			throw new RuntimeException(((String) objArr[0]).intern(), e);
		}
		int step = connectStep + 63;
		connectCounter = step % 128;
		if (step % 2 != 0) {
			((Object) null).hashCode();
			throw null;
		}
	}

	/**
	 * URL.openConnection only creates the connection object without connecting, so settings
	 * applied here still govern the handshake. A malformed string makes new URL throw
	 * MalformedURLException, which is an IOException.
	 */
	final HttpURLConnection openConnection(String str) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(str).openConnection();
		if (connection instanceof HttpsURLConnection) {
			int step = connectCounter + 59;
			connectStep = step % 128;
			HttpsURLConnection secureConnection = (HttpsURLConnection) connection;
			// Every HTTPS connection gets the same factory instance, so all of them use identical
			// TLS settings.
			secureConnection.setSSLSocketFactory(sslFactory);
			int nextStep = connectStep + 89;
			connectCounter = nextStep % 128;
			if (nextStep % 2 != 0) {
				int unreachable = 85 / 0;
			}
			return secureConnection;
		}

		// wrapConnection only ever sees non-HTTPS connections, because the HTTPS case has already
		// returned.
		return wrapConnection(connection);
	}

	/**
	 * Subclasses decide what a non-HTTPS connection becomes, and openConnection returns their
	 * result as it is.
	 */
	abstract HttpURLConnection wrapConnection(HttpURLConnection httpURLConnection);

	// Decodes an obfuscated string from the key tables and stores it in objArr[0].
	private static void decodeString(int lengthSeed, int charSeed, short addend, int startIndex, byte mask, Object[] objArr) {
		// A reflective helper turns lengthSeed and lengthKey into a length, and -1 switches to
		// deriving the length from the tables. For a positive length, a second helper given state,
		// charSeed and charKey yields the first char. Each further char adds ((table value +
		// addend) ^ mask) to the previous one while state.index walks down the table. Any helper
		// failure leaves the labeled block and reaches the rethrow at the end.
		try {
			DecoderState state = new DecoderState();
			StringBuilder sb = new StringBuilder();
			int lengthKeyValue = lengthKey;
			Throwable error;
			decode: {
				int length;
				try {
					Object[] args = new Object[2];
					args[1] = lengthKeyValue;
					args[0] = lengthSeed;
					// The Method is looked up once and kept in ClassResolver.methodCache under
					// 557807898. Two later branches use the same key, so whichever path runs first
					// fills the entry for the others.
					Object method = ClassResolver.methodCache.get(557807898);
					if (method == null) {
						long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
						Class resolvedClass = (Class) ClassResolver.resolveClass((packedPositionForGroup
								< 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 2105,
								(char) (22043 - AndroidCharacter.getMirror('0')),
								31 - ExpandableListView.getPackedPositionGroup(0L));
						// first and second are both zero, so decodeName gets b = 0 and produces a
						// one-byte name without reading nameTable.
						byte first = (byte) 0;
						byte second = (byte) first;
						Object[] name = new Object[1];
						decodeName(first, second, (byte) (second + 1), name);
						method = resolvedClass.getMethod((String) name[0], int.class, int.class);
						ClassResolver.methodCache.put(557807898, method);
					}
					// Method.invoke wraps an exception thrown by the helper in
					// InvocationTargetException. The catch keeps that wrapper, and the exit path
					// below unwraps it.
					length = (Integer) ((Method) method).invoke(null, args);
				} catch (Throwable thrown) {
					error = thrown;
					break decode;
				}
				int fromTable;
				// A result of -1 selects the table route (fromTable = 1); any other value is used
				// directly as the length.
				if (length == -1) {
					int step = decodeStep + 71;
					decodeCounter = step % 128;
					fromTable = 1;
				} else {
					fromTable = 0;
				}
				if (fromTable != 0) {
					byte[] bytes = byteTable;
					if (bytes != null) {
						int count = bytes.length;
						byte[] converted = new byte[count];
						// Each byte goes through the helper cached under -844142059 and fills a
						// separate converted array, so byteTable itself is left unmodified.
						for (int index = 0; index < count; index++) {
							byte value = bytes[index];
							byte convertedValue;
							try {
								Object[] args = {(int) value};
								Object method = ClassResolver.methodCache.get(-844142059);
								if (method == null) {
									int classSeed = Color.alpha(0) + 2936;
									long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
									method = ((Class) ClassResolver.resolveClass(classSeed,
											(char) (1 - (currentThreadTimeMillis < -1L ? -1
											: currentThreadTimeMillis == -1L ? 0 : 1)),
											33 - (ViewConfiguration.getTapTimeout() >> 16))).getMethod("", int.class);
									ClassResolver.methodCache.put(-844142059, method);
								}
								convertedValue = (Byte) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								error = thrown;
								break decode;
							}
							converted[index] = convertedValue;
						}
						bytes = converted;
					}
					if (bytes != null) {
						int step = decodeStep + 91;
						decodeCounter = step % 128;
						int adjusted;
						if (step % 2 != 0) {
							byte[] table = byteTable;
							int indexKeyValue = indexKey;
							int tableIndex;
							try {
								Object[] args = new Object[2];
								args[1] = indexKeyValue;
								args[0] = startIndex;
								Object method = ClassResolver.methodCache.get(557807898);
								if (method == null) {
									int classSeed = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2105;
									long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
									Class resolvedClass = (Class) ClassResolver.resolveClass(classSeed,
											(char) ((globalActionKeyTimeout < 0L ? -1
											: globalActionKeyTimeout == 0L ? 0 : 1) + 21994),
											TextUtils.lastIndexOf("", '0') + 32);
									byte first = (byte) 0;
									byte second = (byte) first;
									Object[] name = new Object[1];
									decodeName(first, second, (byte) (second + 1), name);
									method = resolvedClass.getMethod((String) name[0], int.class, int.class);
									ClassResolver.methodCache.put(557807898, method);
								}
								tableIndex = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								error = thrown;
								break decode;
							}
							adjusted = (byte) (int) (table[tableIndex] | 0xf6ad18f9a27b6afeL)
									<< (int) (lengthKey ^ 0xf6ad18f9a27b6afeL);
						} else {
							byte[] table = byteTable;
							int indexKeyValue = indexKey;
							int tableIndex;
							try {
								Object[] args = new Object[2];
								args[1] = indexKeyValue;
								args[0] = startIndex;
								Object method = ClassResolver.methodCache.get(557807898);
								if (method == null) {
									long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
									Class resolvedClass = (Class) ClassResolver.resolveClass((elapsedRealtimeNanos
											< 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 2104,
											(char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 21995),
											31 - Color.green(0));
									byte first = (byte) 0;
									byte second = (byte) first;
									Object[] name = new Object[1];
									decodeName(first, second, (byte) (second + 1), name);
									method = resolvedClass.getMethod((String) name[0], int.class, int.class);
									ClassResolver.methodCache.put(557807898, method);
								}
								tableIndex = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable thrown) {
								error = thrown;
								break decode;
							}
							adjusted = (byte) (int) (table[tableIndex] ^ 0xf6ad18f9a27b6afeL)
									+ (int) (lengthKey ^ 0xf6ad18f9a27b6afeL);
						}
						// Both branches narrow their result to a byte, so a table-derived length
						// lies in -128..127, and only 1..127 produces any characters.
						length = (byte) adjusted;
						int nextStep = decodeStep + 5;
						decodeCounter = nextStep % 128;
					} else {
						length = (short) ((short) (int) (shortTable[startIndex
								+ (int) (indexKey ^ 0xf6ad18f9a27b6afeL)] ^ 0xf6ad18f9a27b6afeL)
								+ (int) (lengthKey ^ 0xf6ad18f9a27b6afeL));
					}
				}
				// A zero or negative length skips all decoding, so no characters are appended to
				// the builder.
				if (length > 0) {
					// state.index starts at the far end of the run: startIndex + length - 2 plus
					// the key term, plus 1 when the length came from the tables. The loop below
					// then reads downward from there.
					state.index = startIndex + length - 2 + (int) (indexKey ^ 0xf6ad18f9a27b6afeL)
							+ ((fromTable ^ 1) != 1 ? 1 : 0);
					int charKeyValue = charKey;
					Object appended;
					try {
						Object[] args = new Object[4];
						args[3] = sb;
						args[2] = charKeyValue;
						args[1] = charSeed;
						args[0] = state;
						Object method = ClassResolver.methodCache.get(-1793105104);
						if (method == null) {
							long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
							Class resolvedClass = (Class) ClassResolver.resolveClass(2137
									- (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
									(char) (ViewConfiguration.getFadingEdgeLength() >> 16),
									28 - (android.os.Process.myTid() >> 22));
							byte first = (byte) 0;
							byte second = (byte) first;
							Object[] name = new Object[1];
							decodeName(first, second, (byte) second, name);
							method = resolvedClass.getMethod((String) name[0], Object.class, int.class, int.class,
									Object.class);
							ClassResolver.methodCache.put(-1793105104, method);
						}
						// The helper's return value is used as the builder, and the first
						// character appended to it is state.current as it stands after the call.
						appended = ((Method) method).invoke(null, args);
					} catch (Throwable thrown) {
						error = thrown;
						break decode;
					}
					((StringBuilder) appended).append(state.current);
					state.previous = state.current;
					byte[] bytes = byteTable;
					if (bytes != null) {
						int step = decodeCounter + 63;
						decodeStep = step % 128;
						int count;
						byte[] converted;
						if (step % 2 == 0) {
							count = bytes.length;
							converted = new byte[count];
						} else {
							count = bytes.length;
							converted = new byte[count];
						}
						// This converted copy only decides useShorts below; the loop itself reads
						// byteTable directly and applies the XOR on its own.
						for (int index = 0; index < count; index++) {
							converted[index] = (byte) (int) (bytes[index] ^ 0xf6ad18f9a27b6afeL);
						}
						int nextStep = decodeCounter + 81;
						decodeStep = nextStep % 128;
						bytes = converted;
					}
					int useShorts = bytes != null ? 0 : 1;
					state.count = 1;
					// count starts at 1 because one character is already appended, so a length of
					// 3 adds two more. Worked step: with previous 65, table value 3, addend 0 and
					// mask 0, the next char is 65 + (3 ^ 0) = 68.
					while (state.count < length) {
						int step = decodeStep + 89;
						decodeCounter = step % 128;
						if (useShorts == 0) {
							byte value = (byte) (int) (byteTable[state.index--] ^ 0xf6ad18f9a27b6afeL);
							state.current = (char) (state.previous + ((byte) (value + addend) ^ mask));
						} else {
							short value = (short) (int) (shortTable[state.index--] ^ 0xf6ad18f9a27b6afeL);
							state.current = (char) (state.previous + ((short) (value + addend) ^ mask));
						}
						sb.append(state.current);
						state.previous = state.current;
						state.count++;
					}
				}
				objArr[0] = sb.toString();
				return;
			}
			// When the caught throwable has a cause, such as the target exception inside
			// InvocationTargetException, the cause is thrown instead of the wrapper.
			Throwable cause = error.getCause();
			if (cause != null) {
				throw cause;
			}
			throw error;
		} catch (Throwable th) {
			// Checked exceptions leave through sneakyThrow without being declared, so callers see
			// the helper's own exception type.
			throw sneakyThrow(th);
		}
	}

	/**
	 * Fixed values for the three keys and the byte table. The static initializer calls this before
	 * anything decodes.
	 */
	static void initKeys() {
		indexKey = -1749331464;
		lengthKey = -1568970007;
		charKey = -158154941;
		byteTable = new byte[]{};
	}

	// Builds a reflective method name from the name table and stores it in objArr[0].
	private static void decodeName(byte b, int i, short s, Object[] objArr) {
		// The output has b * 4 + 1 bytes. The first is 121 - s * 7, and each following byte adds
		// the next nameTable entry, starting at index 4 - i * 4. With b = 0, as every caller here
		// passes, the loop writes one byte and returns before reading the table.
		byte[] table = nameTable;
		int lastIndex = b * 4;
		int tableIndex = 3 - i * 4;
		int value = 121 - s * 7;
		byte[] result = new byte[lastIndex + 1];
		int position;
		if (table == null) {
			position = 0;
			value = tableIndex + lastIndex;
		} else {
			position = 0;
		}
		while (true) {
			result[position] = (byte) value;
			tableIndex++;
			if (position == lastIndex) {
				// String(byte[], int) is the constructor that takes a high byte; with 0, each byte
				// becomes the char of the same unsigned value, from 0 to 255.
				objArr[0] = new String(result, 0);
				return;
			}
			position++;
			value += table[tableIndex];
		}
	}

	/**
	 * Sets the table that decodeName reads. The static initializer calls this before anything
	 * else.
	 */
	static void initStringTable() {
		nameTable = new byte[]{};
		nameTableTag = 8;
	}

	/**
	 * The cast to T is unchecked and erased, so any Throwable leaves here as it is even though
	 * nothing is declared. The RuntimeException return type only lets callers write throw
	 * sneakyThrow(th); the method never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
		throw (T) th;
	}
}
