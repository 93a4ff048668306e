/*
 * Defines a resend challenge input that starts with the Y constant of BooleanType as its value and
 * accepts only strings that BooleanType.of recognises. Its name is decoded at construction:
 * decryptString hands a parameter array to decrypt, which maps the static table through
 * Response.Builder.x, takes a slice, chains characters when a source is given, then rotates,
 * reverses and shifts the slice. The static counters are updated by isValueValid, isBooleanType
 * and decrypt, so they carry state from one call to the next.
 */
package com.adyen.threeds2.internal.api.challenge.input;

import atd.decoding.CharCursor;

import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

public class ResendChallengeInput extends ChallengeInput {
	private static int tempA;
	private static int tempB;
	private static int stateIndex;
	private static int stateFlag;
	private static char[] data;

	static {
		tempA = 0;
		tempB = 1;
		stateIndex = 0;
		stateFlag = 1;
		data = new char[]{};
	}

	@Override
	final boolean isValueValid(Object paramValue) {
		stateFlag = ((stateIndex + 81) % 128);
		String str = (String) paramValue;
		if (stateFlag % 2 == 0) {
			isBooleanType(str);
			throw null;
		}
		// Validity means BooleanType.of returns a non-null constant for the text; a null or
		// unknown string gives false.
		boolean bool = isBooleanType(str);
		stateIndex = ((stateFlag + 41) % 128);
		if (stateIndex % 2 != 0) {
			throw null;
		}
		return bool;
	}
	
	public ResendChallengeInput() {
		// The starting value is the enum constant's name, so it is a string that isBooleanType
		// accepts.
		super(decryptString(), BooleanType.Y.name());
	}

	private static String decryptString() {
		int[] params = {};
		Object[] out = new Object[1];
		decrypt("", false, params, out);
		// The decoded text comes back through the one-element holder and is interned, so repeated
		// names share one instance.
		return ((String) out[0]).intern();
	}

	private static boolean isBooleanType(String value) {
		if (BooleanType.of(value) != null) {
			stateFlag = ((stateIndex + 59) % 128);
			int i = stateFlag % 2;
			stateIndex = ((stateFlag + 105) % 128);
			return true;
		}
		return false;
	}

	// Decodes a slice of the character table into out[0].
	private static void decrypt(String source, boolean reverse, int[] params, Object[] out) {
		try {
			tempB = ((tempA + 71) % 128);
			byte[] bytes = null;
			if (tempB % 2 == 0) {
				int i = 48 / 0;
				if (source != null) {
					bytes = source.getBytes("ISO-8859-1");
				}
			} else if (source != null) {
				// ISO-8859-1 encodes each char as exactly one byte, so bytes[i] lines up with
				// chars[i] in the chaining loop below.
				bytes = source.getBytes("ISO-8859-1");
			}
			CharCursor cursor = new CharCursor();
			int offset = params[0];
			int length = params[1];
			int delta = params[2];
			int rotation = params[3];
			char[] table = data;
			if (table != null) {
				char[] decoded = new char[table.length];
				for (int index = 0; index < table.length; index++) {
					tempB = ((tempA + 67) % 128);
					int i = tempB % 2;
					decoded[index] = Response.Builder.x(table[index]);
				}
				table = decoded;
			}
			char[] chars = new char[length];
			System.arraycopy(table, offset, chars, 0, length);
			if (bytes != null) {
				char[] chained = new char[length];
				cursor.position = 0;
				char previous = '\000';
				while (cursor.position < length) {
					// A byte of 1 selects decodeFlaggedChar and any other byte value selects
					// decodeChar; both are given the previous decoded character, starting from
					// '\0'.
					if (bytes[cursor.position] == 1) {
						chained[cursor.position] = ((TextAutoCaps.Companion) null).decodeFlaggedChar(chars[cursor.position], previous);
					} else {
						chained[cursor.position] = AuthenticationRequestParametersImpl.decodeChar(chars[cursor.position], previous);
					}
					previous = chained[cursor.position];
					CompletionEventImpl.advanceCursor(cursor, cursor);
				}
				chars = chained;
			}
			if (rotation > 0) {
				tempA = ((tempB + 115) % 128);
				if (tempA % 2 != 0) {
					char[] copy = new char[length];
					System.arraycopy(chars, 0, copy, 0, length);
					System.arraycopy(copy, 0, chars, length >>> rotation, rotation);
					System.arraycopy(copy, rotation, chars, 1, length << rotation);
				} else {
					// Rotates left by rotation places, for example "abcde" with rotation 2 becomes
					// "cdeab".
					char[] copy = new char[length];
					System.arraycopy(chars, 0, copy, 0, length);
					System.arraycopy(copy, 0, chars, length - rotation, rotation);
					System.arraycopy(copy, rotation, chars, 0, length - rotation);
				}
			}
			// Reversing happens after rotation, so the two steps are not interchangeable; "abcde"
			// rotated by 2 and then reversed gives "baedc".
			if (reverse) {
				char[] reversed = new char[length];
				cursor.position = 0;
				while (cursor.position < length) {
					tempA = ((tempB + 83) % 128);
					int i = tempA % 2;
					reversed[cursor.position] = chars[(length - cursor.position - 1)];
					cursor.position += 1;
					tempA = ((tempB + 59) % 128);
				}
				chars = reversed;
			}
			if (delta > 0) {
				tempB = ((tempA + 37) % 128);
				int i = tempB % 2;
				cursor.position = 0;
				while (cursor.position < length) {
					// Subtracts delta from every character, for example 'd' (100) with delta 3
					// becomes 'a' (97); the char cast wraps results below zero.
					chars[cursor.position] = ((char) (chars[cursor.position] - params[2]));
					cursor.position += 1;
				}
			}
			out[0] = new String(chars);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Rethrows any Throwable unchanged, checked ones included; the RuntimeException return type
	 * only lets callers write "throw sneakyThrow(t)" so the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
