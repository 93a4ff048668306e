/*
 * Holds the five pieces of a compact token (header, encrypted key, init vector, cipher text, auth
 * tag) and converts between them and a single string. parse splits an input string on a separator
 * produced at run time by decodeString, and rejects any input that does not give exactly five
 * pieces. serialize builds the string again from a format pattern produced the same way.
 * decodeString relies on stringKey, set by initKey, and decodeName relies on byteTable, set by
 * initByteTable; the static initializer sets both before any other code runs. Every method also
 * updates the shared static counters flowCounter and flowState, which stay within 0 to 127.
 */
package atd.jwe;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.common.Clearable;
import atd.reflect.ReflectionCache;
import atd.text.CharDecoder;

import com.adyen.threeds2.exception.SDKRuntimeException;

import java.lang.reflect.Method;
import java.util.Locale;

public final class JweObject {
	/**
	 * Read only by decodeName and assigned once in initByteTable.
	 */
	private static byte[] byteTable = null;
	private static int byteTableTag = 0;
	/**
	 * Set by initKey and read by decodeString, both for the starting key and for each character
	 * step.
	 */
	private static long stringKey;
	/**
	 * Both pairs of counters are kept modulo 128, so each value stays within 0 to 127.
	 */
	private static int decodeCounter;
	private static int decodeState;
	private static int flowCounter;
	private static int flowState;
	/**
	 * The five parts are set only by the constructor and set to null by clear.
	 */
	private JweHeader header;
	private JweEncryptedKey encryptedKey;
	private JweInitVector initVector;
	private JweCipherText cipherText;
	private JweAuthTag authTag;

	static {
		// Runs before initKey, and both run before any method of the class can call decodeString
		// or decodeName.
		initByteTable();
		decodeCounter = 0;
		decodeState = 1;
		flowCounter = 0;
		flowState = 1;
		initKey();
		KeyEvent.keyCodeFromString("");
		int next = flowState + 93;
		flowCounter = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
	}

	/**
	 * The three int arguments are ignored. args[0] must be a JweObject, or readCipherText fails
	 * with a ClassCastException.
	 */
	public static Object cipherTextOf(Object[] args, int dispatchKey, int dispatchMask, int hash) {
		return readCipherText(args);
	}

	// Splits the compact form into its five parts.
	public static JweObject parse(String value) throws atd.exception.SdkCheckedException {
		int unusedMod = 2 % 2;
		int next = flowCounter + 3;
		flowState = next % 128;
		int parity = next % 2;
		// For any touch slop below 256 the shift gives a seed of 0.
		int separatorSeed = ViewConfiguration.getTouchSlop() >> 8;
		Object[] result = new Object[1];
		decodeString("", separatorSeed, result);
		// String.split treats the separator as a regular expression and drops trailing empty
		// strings. An input ending in empty pieces therefore yields fewer than five parts and is
		// rejected.
		String[] parts = value.split(((String) result[0]).intern());
		if (parts.length != 5) {
			int failNext = flowCounter + 19;
			flowState = failNext % 128;
			if (failNext % 2 == 0) {
				SDKRuntimeException exception = atd.error.ErrorCode.CRYPTO_FAILURE.toException();
				int trap = 22 / 0;
				throw exception;
			}
			throw atd.error.ErrorCode.CRYPTO_FAILURE.toException();
		}
		// The pieces are wrapped in order, so the position of each piece in the input decides its
		// role.
		JweHeader header = new JweHeader(parts[0]);
		JweEncryptedKey encryptedKey = new JweEncryptedKey(parts[1]);
		JweInitVector initVector = new JweInitVector(parts[2]);
		JweCipherText cipherText = new JweCipherText(parts[3]);
		JweAuthTag authTag = new JweAuthTag(parts[4]);
		JweObject object = new JweObject(header, encryptedKey, initVector, cipherText, authTag);
		int after = flowState + 13;
		flowCounter = after % 128;
		int parityAfter = after % 2;
		return object;
	}

	// Decodes an obfuscated string; the result is stored in out[0].
	private static void decodeString(String encoded, int seed, Object[] out) {
		try {
			int unusedMod = 2 % 2;
			int next = decodeCounter + 93;
			decodeState = next % 128;
			int parity = next % 2;
			// A null input is passed on to prepare as null.
			char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
			CharDecoder decoder = new CharDecoder();
			char[] chars = CharDecoder.prepare(stringKey ^ 0x3c0ae1afdad8d0adL, input, seed);
			// The first four characters are a prefix that is mixed into the rest. Position i is
			// combined with chars[i % 4], so position 6 uses chars[2]. offset is the position
			// counted from the end of the prefix.
			decoder.index = 4;
			while (decoder.index < chars.length) {
				decoder.offset = decoder.index - 4;
				int position = decoder.index;
				long mixed = chars[decoder.index] ^ chars[decoder.index % 4];
				long offset = decoder.offset;
				long key = stringKey;
				Throwable error;
				failed: {
					char decoded;
					try {
						Object[] args = new Object[3];
						args[2] = key;
						args[1] = offset;
						args[0] = mixed;
						// The reflected method is cached under a fixed int key, so the class
						// lookup happens only on the first character.
						Object method = ReflectionCache.methods.get(-1024136788);
						if (method == null) {
							float scrollFriction = ViewConfiguration.getScrollFriction();
							method = ((Class) ReflectionCache.loadClass((scrollFriction > 0.0F ? 1
									: scrollFriction == 0.0F ? 0 : -1) + 2748,
									(char) (54838 - ExpandableListView.getPackedPositionType(0L)),
									29 - View.getDefaultSize(0, 0))).getMethod("", long.class, long.class, long.class);
							ReflectionCache.methods.put(-1024136788, method);
						}
						decoded = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						error = e;
						break failed;
					}
					// The result overwrites the character in place. Positions 0 to 3 are never
					// overwritten, so the mixing prefix stays the same for the whole loop.
					chars[position] = decoded;
					try {
						Object[] args = new Object[2];
						args[1] = decoder;
						args[0] = decoder;
						Object method = ReflectionCache.methods.get(-719904898);
						if (method == null) {
							Class helperClass = (Class) ReflectionCache.loadClass(1401
									- View.resolveSize(0, 0),
									(char) (16690 - ExpandableListView.getPackedPositionType(0L)),
									22 - View.MeasureSpec.makeMeasureSpec(0, 0));
							byte zero = (byte) 0;
							byte zeroCopy = (byte) zero;
							Object[] name = new Object[1];
							decodeName(zero, zeroCopy, (byte) zeroCopy, name);
							method = helperClass.getMethod((String) name[0], Object.class, Object.class);
							ReflectionCache.methods.put(-719904898, method);
						}
						((Method) method).invoke(null, args);
						continue;
					} catch (Throwable e) {
						error = e;
					}
				}
				// If the reflected call threw, its wrapped cause is rethrown; otherwise the
				// reflection error itself is thrown.
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				throw error;
			}
			// The four-character prefix is left out of the result.
			String decodedString = new String(chars, 4, chars.length - 4);
			int after = decodeState + 17;
			decodeCounter = after % 128;
			if (after % 2 != 0) {
				throw null;
			}
			out[0] = decodedString;
		} catch (Throwable undeclared) {
			// Passes checked throwables on unchanged without declaring them.
			throw rethrow(undeclared);
		}
	}

	public JweObject(JweHeader header, JweEncryptedKey encryptedKey, JweInitVector initVector, JweCipherText cipherText, JweAuthTag authTag) {
		this.header = header;
		this.encryptedKey = encryptedKey;
		this.initVector = initVector;
		this.cipherText = cipherText;
		this.authTag = authTag;
	}

	// Joins the five encoded parts back into the compact form.
	public final String serialize() {
		int unusedMod = 2 % 2;
		int next = flowState + 73;
		flowCounter = next % 128;
		int parity = next % 2;
		Locale locale = Locale.US;
		long elapsedRealtime = SystemClock.elapsedRealtime();
		// A positive elapsedRealtime gives a seed of 0, zero gives 1, and a negative value gives
		// 2.
		int seed = 1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
		Object[] result = new Object[1];
		decodeString("", seed, result);
		// The pattern receives the five encoded parts in the same order that parse reads them.
		// After clear, the part fields are null, so this line throws a NullPointerException.
		String serialized = String.format(locale, ((String) result[0]).intern(), this.header.getEncoded(), this.encryptedKey.getEncoded(), this.initVector.getEncoded(), this.cipherText.getEncoded(), this.authTag.getEncoded());
		int after = flowCounter + 11;
		flowState = after % 128;
		if (after % 2 == 0) {
			throw null;
		}
		return serialized;
	}

	/**
	 * Each part is cleared before its field is set to null. A second call does nothing, because
	 * every field is already null.
	 */
	public final void clear() {
		int unusedMod = 2 % 2;
		Clearable header = this.header;
		if (header != null) {
			header.clear();
			this.header = null;
		}
		Clearable encryptedKey = this.encryptedKey;
		if (encryptedKey != null) {
			encryptedKey.clear();
			this.encryptedKey = null;
		}
		Clearable initVector = this.initVector;
		if (initVector != null) {
			initVector.clear();
			this.initVector = null;
		}
		Clearable cipherText = this.cipherText;
		if (cipherText != null) {
			int next = flowCounter + 99;
			flowState = next % 128;
			int parity = next % 2;
			cipherText.clear();
			this.cipherText = null;
		}
		Clearable authTag = this.authTag;
		if (authTag != null) {
			authTag.clear();
			this.authTag = null;
			int next = flowCounter + 29;
			flowState = next % 128;
			if (next % 2 == 0) {
				int filler = 5 / 5;
			}
		}
	}

	/**
	 * Returns null after clear.
	 */
	public final JweHeader getHeader() {
		int unusedMod = 2 % 2;
		int next = flowCounter + 57;
		flowState = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		return this.header;
	}

	public final JweInitVector getInitVector() {
		int unusedMod = 2 % 2;
		int next = flowCounter + 39;
		int state = flowState = next % 128;
		int parity = next % 2;
		JweInitVector initVector = this.initVector;
		int after = state + 75;
		flowCounter = after % 128;
		int parityAfter = after % 2;
		return initVector;
	}

	/**
	 * Reads the field directly, so the result is null after clear.
	 */
	private static Object readCipherText(Object[] args) {
		JweObject object = (JweObject) args[0];
		int unusedMod = 2 % 2;
		int next = flowCounter + 3;
		int state = next % 128;
		flowState = state;
		int parity = next % 2;
		JweCipherText cipherText = object.cipherText;
		if (parity == 0) {
			int trap = 76 / 0;
		}
		state += 15;
		flowCounter = state % 128;
		int parityAfter = state % 2;
		return cipherText;
	}

	public final JweAuthTag getAuthTag() {
		int unusedMod = 2 % 2;
		int next = flowState + 63;
		int state = next % 128;
		flowCounter = state;
		if (next % 2 != 0) {
			((Object) null).hashCode();
			throw null;
		}
		JweAuthTag authTag = this.authTag;
		state += 65;
		flowState = state % 128;
		int parity = state % 2;
		return authTag;
	}

	static void initKey() {
		stringKey = -1626148821404338613L;
	}

	/**
	 * The object itself is the only element of the array, and the hash argument is not used by
	 * cipherTextOf.
	 */
	public final JweCipherText getCipherText() {
		return (JweCipherText) cipherTextOf(new Object[]{this}, -1877461695, 1877461695, System.identityHashCode(this));
	}

	// Builds a method name from the byte table; the result is stored in out[0].
	private static void decodeName(byte first, int second, int length, Object[] out) {
		byte[] table = byteTable;
		// The first byte comes from first, and each later byte is the previous byte minus the next
		// table entry, starting at table index second * 3 + 4. The name is length * 3 + 1 bytes
		// long.
		int value = first * 2 + 101;
		int tableIndex = second * 3 + 4;
		int last = length * 3;
		byte[] bytes = new byte[last + 1];
		int position = -1;
		// When the table is null, the starting byte and index are taken from length and second
		// instead.
		if (table == null) {
			value = last + -tableIndex;
			tableIndex++;
			position = -1;
		}
		while (true) {
			position++;
			bytes[position] = (byte) value;
			if (position == last) {
				// The String constructor with a high byte of 0 turns each byte into one char.
				out[0] = new String(bytes, 0);
				return;
			}
			value += -table[tableIndex];
			tableIndex++;
		}
	}

	static void initByteTable() {
		byteTable = new byte[]{};
		byteTableTag = 7;
	}

	/**
	 * The unchecked generic cast lets any Throwable be thrown from a method that declares none.
	 * The RuntimeException return type only lets callers write "throw rethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
