/*
 * Base for text answers: the field name is decoded by decryptConstant on each construction and
 * interned, and the constructor's string is the value. decryptChars turns charData into text in
 * fixed steps: every char is mapped through a cached reflective int-to-char method, a slice is cut
 * out, each slice char is mixed with the previous output char by one of two reflective methods
 * chosen by a flag byte, and the slice is then rotated, optionally reversed and shifted down.
 * Resolved methods are cached in ClassResolver.methodCache under fixed ids, and the cursor and
 * state fields are static counters rewritten along the way.
 */
package com.adyen.threeds2.internal.api.challenge.input;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import atd.cipher.DecodeCursor;
import atd.loader.ClassResolver;

import java.lang.reflect.Method;

public abstract class TextChallengeInput extends ChallengeInput {
	private static byte[] encodedBytesB = null;
	private static int byteOffsetB = 0;
	private static int cursorC;
	private static int cursorD;
	private static int stateC;
	private static int stateD;
	private static char[] charData;

	static {
		// Runs before the counters are set, so encodedBytesB exists before decodeBytesB can run.
		initEncodedBytesB();
		cursorC = 0;
		cursorD = 1;
		stateC = 0;
		stateD = 1;
		charData = new char[]{};
	}

	public TextChallengeInput(final String sdk) {
		super(decryptConstant().intern(), sdk);
	}

	/**
	 * Accepts only a non-empty String; null counts as empty and a value of another type fails the
	 * cast.
	 */
	@Override
	final boolean isValueValid(final Object object) {
		stateC = (stateD + 105) % 128;
		final boolean hasText = hasText((String) object);
		stateC = (stateD + 21) % 128;
		if (stateC % 2 != 0) {
			((Object) null).hashCode();
			throw null;
		}
		return hasText;
	}

	private static String decryptConstant() {
		final int[] data = {};
		final Object[] out = new Object[1];
		decryptChars("", data, true, out);
		return (String) out[0];
	}

	private static boolean hasText(final String s) {
		stateC = (stateD + 3) % 128;
		if (stateC % 2 != 0) {
			TextUtils.isEmpty(s);
			throw null;
		}
		if (!TextUtils.isEmpty(s)) {
			stateC = (stateD + 73) % 128;

			return true;
		}
		return false;
	}

	// Decodes a slice of the char table: per-char reflective mixing, then rotation, reversal and shift.
	private static void decryptChars(String str, final int[] data, final boolean reverse, final Object[] out) {
		try {
			Object source = str;
			if (str != null) {
				int next = cursorC + 51;
				cursorD = next % 128;
				// ISO-8859-1 encodes each char as exactly one byte, so flags[i] lines up with char
				// i of the slice; a null str leaves flags null and skips the mixing step.
				source = str.getBytes("ISO-8859-1");
			}
			byte[] flags = (byte[]) source;
			DecodeCursor cursor = new DecodeCursor();
			int offset = data[0];
			int length = data[1];
			int shift = data[2];
			int rotation = data[3];
			char[] chars = charData;
			Throwable error;
			decrypt: {
				if (chars != null) {
					int next = cursorD + 79;
					cursorC = next % 128;
					int count;
					char[] decoded;
					if (next % 2 != 0) {
						count = chars.length;
						decoded = new char[count];
					} else {
						count = chars.length;
						decoded = new char[count];
					}
					for (int k = 0; k < count; k++) {
						char c = chars[k];
						char decodedChar;
						try {
							Object[] args = {(int) c};
							Object method = ClassResolver.methodCache.get(-1708792688);
							if (method == null) {
								Class loadedClass = (Class) ClassResolver.resolveClass(Color.red(0)
										+ 2313, (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
										(ViewConfiguration.getDoubleTapTimeout() >> 16) + 24);
								byte zero = (byte) 0;
								byte zeroCopy = (byte) zero;
								Object[] nameOut = new Object[1];
								decodeBytesB(zero, zeroCopy, (byte) (zeroCopy + 2), nameOut);
								method = loadedClass.getMethod((String) nameOut[0], int.class);
								ClassResolver.methodCache.put(-1708792688, method);
							}
							decodedChar = (Character) ((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break decrypt;
						}
						decoded[k] = decodedChar;
					}
					chars = decoded;
				}
				char[] part = new char[length];
				// The slice is length chars starting at offset, so offset + length must not exceed
				// the decoded table.
				System.arraycopy(chars, offset, part, 0, length);
				if (flags != null) {
					char[] mixed = new char[length];
					cursor.index = 0;
					int next = cursorD + 123;
					cursorC = next % 128;
					// The first char is mixed with '\0', since no earlier output exists yet.
					char previous = '\0';
					while (cursor.index < length) {
						// A flag byte of 1 selects the method cached under 10570995; any other
						// value selects the one under -502074319.
						if (flags[cursor.index] == 1) {
							int nextFlag = cursorD + 89;
							cursorC = nextFlag % 128;
							int position = cursor.index;
							char current = part[cursor.index];
							char decodedChar;
							try {
								Object[] args = new Object[2];
								args[1] = (int) previous;
								args[0] = (int) current;
								Object method = ClassResolver.methodCache.get(10570995);
								if (method == null) {
									int classId = TextUtils.indexOf("", '0', 0) + 559;
									char classKey = (char) (Color.red(0) + 5486);
									float maxVolume = AudioTrack.getMaxVolume();
									Class loadedClass = (Class) ClassResolver.resolveClass(classId, classKey,
											(maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 22);
									byte zero = (byte) 0;
									byte zeroCopy = (byte) zero;
									Object[] nameOut = new Object[1];
									decodeBytesB(zero, zeroCopy, (byte) (zeroCopy + 3), nameOut);
									method = loadedClass.getMethod((String) nameOut[0], int.class, int.class);
									ClassResolver.methodCache.put(10570995, method);
								}
								decodedChar = (Character) ((Method) method).invoke(null, args);
							} catch (Throwable t) {
								error = t;
								break decrypt;
							}
							mixed[position] = decodedChar;
						} else {
							int position = cursor.index;
							char current = part[cursor.index];
							char decodedChar;
							try {
								Object[] args = new Object[2];
								args[1] = (int) previous;
								args[0] = (int) current;
								Object method = ClassResolver.methodCache.get(-502074319);
								if (method == null) {
									long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
									method = ((Class) ClassResolver.resolveClass((globalActionKeyTimeout
											< 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 200,
											(char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
											23 - ImageFormat.getBitsPerPixel(0))).getMethod("", int.class, int.class);
									ClassResolver.methodCache.put(-502074319, method);
								}
								decodedChar = (Character) ((Method) method).invoke(null, args);
							} catch (Throwable t) {
								error = t;
								break decrypt;
							}
							mixed[position] = decodedChar;
						}
						// Mixing chains on the output, so a change to one decoded char changes the
						// input of the next.
						previous = mixed[cursor.index];
						// The loop never increments cursor.index itself; this reflective call on
						// the cursor must move it, or the loop does not end.
						try {
							Object[] args = new Object[2];
							args[1] = cursor;
							args[0] = cursor;
							Object method = ClassResolver.methodCache.get(-399400818);
							if (method == null) {
								Class loadedClass = (Class) ClassResolver.resolveClass(854
										- (ViewConfiguration.getPressedStateDuration() >> 16),
										(char) View.MeasureSpec.makeMeasureSpec(0, 0),
										(ViewConfiguration.getScrollDefaultDelay() >> 16) + 24);
								byte zero = (byte) 0;
								byte zeroCopy = (byte) zero;
								Object[] nameOut = new Object[1];
								decodeBytesB(zero, zeroCopy, (byte) zeroCopy, nameOut);
								method = loadedClass.getMethod((String) nameOut[0], Object.class, Object.class);
								ClassResolver.methodCache.put(-399400818, method);
							}
							((Method) method).invoke(null, args);
						} catch (Throwable t) {
							error = t;
							break decrypt;
						}
					}
					part = mixed;
				}
				// Rotates left by rotation: with length 5 and rotation 2, "abcde" becomes "cdeab",
				// since copy[2..5) lands at the start and copy[0..2) at index 3; rotation must not
				// exceed length.
				if (rotation > 0) {
					int next = cursorD + 65;
					cursorC = next % 128;
					char[] copy = new char[length];
					System.arraycopy(part, 0, copy, 0, length);
					int split = length - rotation;
					System.arraycopy(copy, 0, part, split, rotation);
					System.arraycopy(copy, rotation, part, 0, split);
				}
				// Runs after the rotation, so "cdeab" from the rotation example becomes "baedc".
				if (reverse) {
					char[] reversed = new char[length];
					cursor.index = 0;
					int next = cursorC + 57;
					cursorD = next % 128;
					while (cursor.index < length) {
						reversed[cursor.index] = part[length - cursor.index - 1];
						cursor.index++;
					}
					part = reversed;
				}
				// Subtracts shift, read again as data[2], from every char with 16-bit char
				// wrap-around; with shift 1, 'b' becomes 'a'.
				if (shift > 0) {
					cursor.index = 0;
					while (cursor.index < length) {
						part[cursor.index] = (char) (part[cursor.index] - data[2]);
						cursor.index++;
					}
				}
				out[0] = new String(part);
				return;
			}
			// Method.invoke wraps target exceptions in InvocationTargetException, so the cause is
			// rethrown when present.
			Throwable cause = error.getCause();
			if (cause != null) {
				throw cause;
			}
			throw error;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Builds a name of countSeed * 2 + 1 bytes: the first byte is 104 - valueSeed * 2 cut to a
	 * byte, and each later byte subtracts the next entry of encodedBytesB, read from index
	 * positionSeed * 2 + 4. Unlike HtmlChallengeInput.decodeBytes, the count seed comes first;
	 * every call here passes countSeed 0, giving a one-byte name and no table read.
	 */
	private static void decodeBytesB(byte countSeed, short positionSeed, int valueSeed, Object[] args) {
		int value = 104 - valueSeed * 2;
		byte[] source = encodedBytesB;
		int lastIndex = countSeed * 2;
		int position = positionSeed * 2 + 4;
		byte[] bytes = new byte[lastIndex + 1];
		int index;
		if (source == null) {
			value = -value + lastIndex;
			position++;
			index = 0;
		} else {
			index = 0;
		}
		while (true) {
			bytes[index] = (byte) value;
			if (index == lastIndex) {
				args[0] = new String(bytes, 0);
				return;
			}
			index++;
			value = -source[position] + value;
			position++;
		}
	}

	static void initEncodedBytesB() {
		encodedBytesB = new byte[]{};
		byteOffsetB = 125;
	}

	/**
	 * Lets decryptChars rethrow any Throwable, checked or not, without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
