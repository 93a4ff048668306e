/*
 * Builds a challenge input whose name and value are both decoded at construction from slices of
 * the static character table, and whose validity check does not look at the submitted text.
 * decryptString passes a parameter array to decrypt and reads the decoded text back from a
 * one-element holder. decrypt maps the table through Response.Builder.x, copies a slice,
 * optionally chains each character with the previous output, then rotates, reverses and shifts it.
 * The static counters are rewritten by both isValueValid and decrypt, so their values carry over
 * from call to call.
 */
package com.adyen.threeds2.internal.api.challenge.input;

import atd.decoding.CharCursor;

import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

public class NoEntryChallengeInput extends ChallengeInput {
	private static int tempA;
	private static int tempB;
	private static int stateIndex;
	private static int stateFlag;
	private static char[] data;

	static {
		System.loadLibrary("");
		tempA = 0;
		tempB = 1;
		stateIndex = 0;
		stateFlag = 1;
		data = new char[] {
		};
	}

	@Override
	final boolean isValueValid(Object paramValue) {
		// The result depends only on the parity of stateIndex + 121: with stateIndex 0 the sum is
		// 121, which is odd, so true is returned. The cast still throws ClassCastException for a
		// non-String argument.
		int i = stateIndex + 121;
		stateFlag = i % 128;
		boolean bool = i % 2 != 0;
		String value = (String) paramValue;
		stateIndex = (stateFlag + 47) % 128;
		return bool;
	}

	public NoEntryChallengeInput() {
		super(decryptString(), decryptString());
	}

	private static String decryptString() {
		int[] params = {};
		Object[] objectArray = new Object[1];
		decrypt("", true, params, objectArray);
		// decrypt returns nothing, so the text comes back through the holder array; interning
		// makes equal decoded strings share one instance.
		return ((String) objectArray[0]).intern();
	}

	// Decodes a slice of the character table into out[0].
	private static void decrypt(String source, boolean reverse, int[] params, Object[] out) {
		try {
			byte[] bytes = null;
			int i = tempA + 69;
			int i1 = tempB = i % 128;
			if (i % 2 == 0) {
				int i2 = 80 / 0;
			}
			if (source != null) {
				int i2 = i1 + 3;
				tempA = i2 % 128;
				bytes = source.getBytes("");
			}
			CharCursor cursor = new CharCursor();
			// The params array is read as offset, length, delta and rotation, in that order.
			int offset = params[0];
			int length = params[1];
			int delta = params[2];
			int rotation = params[3];
			char[] table = data;
			if (table != null) {
				int tableLength = table.length;
				char[] decoded = new char[tableLength];
				for (int index = 0; index < tableLength; index++) {
					decoded[index] = Response.Builder.x(table[index]);
				}
				table = decoded;
			}
			char[] chars = new char[length];
			// offset + length must lie within the table, or arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(table, offset, chars, 0, length);
			if (bytes != null) {
				char[] chained = new char[length];
				cursor.position = 0;
				char previous = '\0';
				// Each output character is decoded together with the previously decoded one,
				// starting from '\0', so an error in one position carries into every later
				// position.
				while (cursor.position < length) {
					int i6 = tempA + 99;
					tempB = i6 % 128;
					if (i6 % 2 == 0 ? bytes[cursor.position] == 0 : bytes[cursor.position] == 1) {
						int i7 = tempB + 11;
						tempA = i7 % 128;
						if (i7 % 2 != 0) {
							chained[cursor.position] = ((TextAutoCaps.Companion) null).decodeFlaggedChar(chars[cursor.position], previous);
							int i8 = 14 / 0;
						} else {
							chained[cursor.position] = ((TextAutoCaps.Companion) null).decodeFlaggedChar(chars[cursor.position], previous);
						}
					} else {
						chained[cursor.position] = AuthenticationRequestParametersImpl.decodeChar(chars[cursor.position], previous);
					}
					previous = chained[cursor.position];
					CompletionEventImpl.advanceCursor(cursor, cursor);
				}
				chars = chained;
			}
			// Rotates left by rotation places: for "abcde" with rotation 2, split is 3, copy[0..1]
			// goes to positions 3..4 and copy[2..4] to positions 0..2, giving "cdeab".
			if (rotation > 0) {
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
					reversed[cursor.position] = chars[length - cursor.position - 1];
					cursor.position++;
				}
				chars = reversed;
			}
			if (delta > 0) {
				cursor.position = 0;
				while (cursor.position < length) {
					chars[cursor.position] = (char) (chars[cursor.position] - params[2]);
					cursor.position++;
				}
			}
			out[0] = new String(chars);
		} catch (Throwable throwable) {
			// Rethrows whatever failed, checked or not, so a caller sees the original exception
			// rather than a wrapper.
			throw sneakyThrow(throwable);
		}
	}

	public static native long k(int i);

	/**
	 * The unchecked cast to T lets a checked Throwable leave without a throws clause; the
	 * RuntimeException return type only lets callers write "throw sneakyThrow(t)" so the compiler
	 * treats the path as ending.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
