/*
 * Models an HTML challenge: on top of the base Challenge fields it keeps the ACS HTML string and
 * an optional refresh HTML string. The JSON constructor reads both strings and requires each to
 * pass Base64.isURLEncodedString. If a string fails, it throws ThreeDS2ChallengeException, whose
 * message decodeString builds from an int table and the static keyTable. The Parcel constructor
 * and writeToParcel move the same three parts in the same order. CREATOR routes parcel and array
 * creation through one dispatch method, keyed by two int arguments. Static counters, shared by all
 * instances, are stepped modulo 128 by most methods.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import atd.cipher.BlockState;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.util.Base64;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.util.Objects;

import kotlinx.serialization.json.JsonObject;

public final class HtmlChallenge extends Challenge {

	/**
	 * Counter pair stepped only inside decodeString; the % 128 updates keep both values in 0..127.
	 */
	private static int decodeEvenState;

	private static int decodeOddState = 1;

	/**
	 * Masked key table read by decodeString, where each entry goes through unmaskKey before use;
	 * it needs at least 18 entries for the 16 rounds plus the keys at 16 and 17.
	 */
	private static int[] keyTable;

	/**
	 * Counter pair shared by the static initializer and the instance methods, kept in 0..127 by %
	 * 128.
	 */
	private static int evenState;

	/**
	 * Assigned once in the static initializer; Android uses it to rebuild instances written by
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<HtmlChallenge> CREATOR;

	private static int oddState;

	static {
		oddState = 1;
		// keyTable has to be filled before any constructor runs, because the JSON constructor's
		// error path reads it through decodeString.
		initKeyTable();
		CREATOR = new Parcelable.Creator() {
			private static int creatorEvenState;

			private static int creatorOddState = 1;

			// Routes creator work by a selector derived from the three int arguments.
			public static Object dispatch(Object[] args, int a, int b, int c) {
				int notB = ~b;
				int aOrC = a | c;
				// The mixed expression works out to a + b, so c never changes the result:
				// createFromParcel passes 1222507200 + -1222507199 = 1, createDirect gives 2,
				// newArrayDirect gives 3, and newArray gives -1442931686 + 1442931686 = 0, which
				// falls through to newArrayImpl.
				int selector = a * -1335 + b * -667 + (~aOrC | notB) * -668 + (a | ~(c | notB)) * 1336 + (aOrC | notB) * 668;
				Object result;
				if (selector != 1) {
					if (selector != 2) {
						result = selector != 3 ? newArrayImpl(args) : allocateArray(args);
					} else {
						// Selector 2 expects the Parcel alone at args[0] and builds the instance
						// with the Parcel constructor.
						Parcel parcel = (Parcel) args[0];
						HtmlChallenge challenge = new HtmlChallenge(parcel);
						int odd = creatorOddState;
						int and = odd & 0x13;
						int or = -(-(odd | 0x13));
						int next = (and ^ or) + ((or & and) << 1);
						creatorEvenState = next % 128;
						int parity = next % 2;
						result = challenge;
					}
				} else {
					// Selector 1 comes from createFromParcel, whose args[0] is the creator itself,
					// so the parcel is taken from args[1] and forwarded with a pair summing to 2.
					Parcel parcel = (Parcel) args[1];
					int next = creatorOddState + 5;
					creatorEvenState = next % 128;
					int parity = next % 2;
					result = (HtmlChallenge) dispatch(new Object[]{parcel}, -691672983, 691672985,
							(int) System.currentTimeMillis());
					int even = creatorEvenState;
					int following = (even ^ 5) + ((even & 5) << 1);
					creatorOddState = following % 128;
				}
				return result;
			}

			private static Object newArrayImpl(Object[] args) {
				// Same layout as createFromParcel: args[0] is the creator and args[1] the
				// requested size, which is re-dispatched with a pair summing to 3.
				int size = ((Number) args[1]).intValue();
				int odd = creatorOddState;
				int and = odd & 9;
				int or = odd | 9;
				int next = (and ^ or) + ((or & and) << 1);
				creatorEvenState = next % 128;
				int parity = next % 2;
				HtmlChallenge[] challenges = (HtmlChallenge[]) dispatch(new Object[]{size}, -1980660462, 1980660465,
						size);
				int shifted = creatorOddState + 106;
				int following = ~shifted + (shifted << 1);
				creatorEvenState = following % 128;
				if (following % 2 != 0) {
					((Object) null).hashCode();
					throw null;
				}
				return challenges;
			}

			private static Object allocateArray(Object[] args) {
				int size = ((Number) args[0]).intValue();
				int even = creatorEvenState;
				int and = even & 0x41;
				int next = ((even ^ 0x41 | and) << 1) - ((even | 0x41) & ~and);
				creatorOddState = next % 128;
				int parity = next % 2;
				// Allocates an array of nulls of the requested size; a negative size makes the
				// array creation throw NegativeArraySizeException.
				HtmlChallenge[] challenges = new HtmlChallenge[size];
				if (parity == 0) {
					throw null;
				}
				return challenges;
			}

			@Override
			public final Object createFromParcel(Parcel parcel) {
				// The identity hash is passed as the third argument, so it does not affect the
				// selector.
				return dispatch(new Object[]{this, parcel}, 1222507200, -1222507199, System.identityHashCode(this));
			}

			@Override
			public final Object[] newArray(int size) {
				return (Object[]) dispatch(new Object[]{this, size}, -1442931686, 1442931686, size);
			}

			private static HtmlChallenge[] newArrayDirect(int size) {
				return (HtmlChallenge[]) dispatch(new Object[]{size}, -1980660462, 1980660465, size);
			}

			private static HtmlChallenge createDirect(Parcel parcel) {
				return (HtmlChallenge) dispatch(new Object[]{parcel}, -691672983, 691672985,
						(int) System.currentTimeMillis());
			}
		};
		int next = evenState + 17;
		oddState = next % 128;
		if (next % 2 == 0) {
			((Object) null).hashCode();
			throw null;
		}
	}

	/**
	 * Base64url-checked when built from JSON; the parcel path writes and reads it unchanged.
	 */
	private String acsHtml;

	/**
	 * Read from an optional JSON field and checked the same way as acsHtml, but only after acsHtml
	 * passes.
	 */
	private String acsHtmlRefresh;

	/**
	 * acsHtml is checked first, so when both strings are invalid the exception names ACS_HTML and
	 * the refresh field is never read.
	 */
	HtmlChallenge(JsonObject jsonObject) throws ThreeDS2ChallengeException {
		super(jsonObject);
		this.acsHtml = JsonObjectExtensionsKt.getString(jsonObject, MessageField.ACS_HTML).getOrThrow();
		if (Base64.isURLEncodedString(this.acsHtml)) {
			this.acsHtmlRefresh = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.ACS_HTML_REFRESH).getOrThrow();
			if (Base64.isURLEncodedString(this.acsHtmlRefresh)) {
				return;
			}
			// Both error paths decode the same int table; only the MessageField passed to the
			// exception tells ACS_HTML_REFRESH from ACS_HTML.
			int[] encoded = {1693128984, -1926757829, -2066453088, -1963911458, -1321942034, -1748652292, -180853532,
					1043753211, 265488788, 1254632911, 1638857025, 1758559408, 940552276, -436392966};
			// The decoded length comes from a runtime call. It must stay within the 28 chars that
			// 14 ints produce, or the String construction in decodeString fails.
			int length = 27 - TextUtils.lastIndexOf("", '0', 0);
			Object[] out = new Object[1];
			decodeString(encoded, length, out);
			// intern() returns the canonical pooled copy of the decoded message.
			String message = ((String) out[0]).intern();
			ErrorType type = ErrorType.DATA_ELEMENT_INVALID_FORMAT;
			ResultCode code = ResultCode.MESSAGE_FIELD_NOT_BASE64URL_ENCODED;
			MessageField field = MessageField.ACS_HTML_REFRESH;
			throw new ThreeDS2ChallengeException(message, type, code, field);
		}
		int[] encoded = {1693128984, -1926757829, -2066453088, -1963911458, -1321942034, -1748652292, -180853532, 1043753211,
				265488788, 1254632911, 1638857025, 1758559408, 940552276, -436392966};
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		// Adds the sign of the zoom controls timeout to 27: a positive timeout such as 3000 gives
		// 28, the full 14 ints times 2 chars, while zero gives 27 and drops the last char.
		int length = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 27;
		Object[] out = new Object[1];
		decodeString(encoded, length, out);
		String message = ((String) out[0]).intern();
		ErrorType type = ErrorType.DATA_ELEMENT_INVALID_FORMAT;
		ResultCode code = ResultCode.MESSAGE_FIELD_NOT_BASE64URL_ENCODED;
		MessageField field = MessageField.ACS_HTML;
		throw new ThreeDS2ChallengeException(message, type, code, field);
	}

	/**
	 * Reads the base fields first, then acsHtml and acsHtmlRefresh, matching the write order in
	 * writeToParcel; no base64url check runs on this path.
	 */
	protected HtmlChallenge(Parcel parcel) {
		super(parcel);
		this.acsHtml = parcel.readString();
		this.acsHtmlRefresh = parcel.readString();
	}

	// Decodes an encrypted block sequence into a string of count chars, stored in out[0].
	private static void decodeString(int[] encoded, int count, Object[] out) {
		BlockState state = new BlockState();
		char[] block = new char[4];
		// Two chars per int, so 14 ints give a 28-char buffer.
		char[] chars = new char[encoded.length * 2];
		// This first unmasked copy is used only for its length, which sizes roundKeys.
		int[] keys = keyTable;
		if (keys != null) {
			int next = decodeOddState + 19;
			decodeEvenState = next % 128;
			int parity = next % 2;
			int length = keys.length;
			int[] unmasked = new int[length];
			int i = 0;
			while (i < length) {
				int step = decodeEvenState + 5;
				decodeOddState = step % 128;
				if (step % 2 == 0) {
					unmasked[i] = AlwaysFinishActivities.Companion.unmaskKey(keys[i]);
					i /= 0;
					continue;
				}
				unmasked[i] = AlwaysFinishActivities.Companion.unmaskKey(keys[i]);
				i++;
			}
			keys = unmasked;
		}
		int length = keys.length;
		int[] roundKeys = new int[length];
		// Unmasks keyTable again into a fresh array and copies it into roundKeys, so the
		// permutations below work on a private copy and leave keyTable unchanged.
		int[] sourceKeys = keyTable;
		if (sourceKeys != null) {
			int next = decodeEvenState + 61;
			decodeOddState = next % 128;
			int parity = next % 2;
			int sourceLength = sourceKeys.length;
			int[] unmasked = new int[sourceLength];
			for (int i = 0; i < sourceLength; i++) {
				unmasked[i] = AlwaysFinishActivities.Companion.unmaskKey(sourceKeys[i]);
			}
			sourceKeys = unmasked;
		}
		System.arraycopy(sourceKeys, 0, roundKeys, 0, length);
		state.index = 0;
		// The loop consumes two ints per block (encoded[index] and encoded[index + 1]), so it needs an even
		// length. An odd length would read past the end.
		while (state.index < encoded.length) {
			int next = decodeOddState + 91;
			decodeEvenState = next % 128;
			int parity = next % 2;
			// Each int splits into a high and a low 16-bit char; the char cast keeps only 16 bits,
			// so the sign bits of the arithmetic shift are dropped. For 0x12345678 the chars are
			// 0x1234 and 0x5678, and the next lines rebuild 0x12345678.
			block[0] = (char) (encoded[state.index] >> 16);
			block[1] = (char) encoded[state.index];
			block[2] = (char) (encoded[state.index + 1] >> 16);
			block[3] = (char) encoded[state.index + 1];
			state.left = (block[0] << 16) + block[1];
			state.right = (block[2] << 16) + block[3];
			// The key array is permuted before the rounds and again after each block, so the keys
			// a block sees depend on every earlier block; blocks must be decoded in order from
			// index 0.
			BlockState.permuteKeys(roundKeys);
			int round = 0;
			// Sixteen Feistel-style rounds: the left half is XORed with that round's key and run
			// through roundFunction and mixRound, then the halves swap.
			while (round < 16) {
				int step = decodeEvenState + 13;
				decodeOddState = step % 128;
				if (step % 2 == 0) {
					state.left ^= roundKeys[round];
					int mixed = OsName.Companion.mixRound(state, BlockState.roundFunction(state.left), state, state);
					state.left = state.right;
					state.right = mixed;
					round += 95;
					continue;
				}
				state.left ^= roundKeys[round];
				int mixed = OsName.Companion.mixRound(state, BlockState.roundFunction(state.left), state, state);
				state.left = state.right;
				state.right = mixed;
				round++;
			}
			// Undoes the last round's swap, then XORs in the final keys at indices 16 and 17.
			int left = state.left;
			state.left = state.right;
			state.right = left;
			state.right ^= roundKeys[16];
			state.left ^= roundKeys[17];
			int finalLeft = state.left;
			int finalRight = state.right;
			// Unsigned shift, so the high char takes the top 16 bits exactly.
			block[0] = (char) (state.left >>> 16);
			block[1] = (char) state.left;
			block[2] = (char) (state.right >>> 16);
			block[3] = (char) state.right;
			BlockState.permuteKeys(roundKeys);
			// The output position is index * 2, so the block at encoded index 0 fills chars 0..3
			// and the block at index 2 fills chars 4..7.
			chars[state.index * 2] = block[0];
			chars[state.index * 2 + 1] = block[1];
			chars[state.index * 2 + 2] = block[2];
			chars[state.index * 2 + 3] = block[3];
			DestroyableString.l(state, state);
		}
		// count must not exceed chars.length, otherwise String throws
		// StringIndexOutOfBoundsException.
		out[0] = new String(chars, 0, count);
	}

	@Override // com.adyen.threeds2.internal.api.challenge.model.Challenge
	public final boolean equals(Object o) {
		// Equal when the base Challenge fields match and both HTML strings match by
		// Objects.equals, where two nulls count as equal.
		int odd = oddState;
		int next = odd + 43;
		evenState = next % 128;
		int parity = next % 2;
		if (this == o) {
			odd += 105;
			evenState = odd % 128;
			return true;
		}
		if (!(o instanceof HtmlChallenge)) {
			return false;
		}
		if (!super.equals(o)) {
			int step = oddState + 109;
			evenState = step % 128;
			return false;
		}
		HtmlChallenge htmlChallenge = (HtmlChallenge) o;
		if (!Objects.equals(this.acsHtml, htmlChallenge.acsHtml)) {
			int step = evenState + 29;
			oddState = step % 128;
			return step % 2 == 0;
		}
		// Reached only once acsHtml matched; a null refresh equals only another null.
		return Objects.equals(this.acsHtmlRefresh, htmlChallenge.acsHtmlRefresh);
	}

	@Override // com.adyen.threeds2.internal.api.challenge.model.Challenge
	public final int hashCode() {
		int next = oddState + 57;
		evenState = next % 128;
		int parity = next % 2;
		// Uses the usual 31-multiplier combination, with null strings hashing to 0: a base hash of
		// 1, an html hash of 2 and a null refresh give (31 + 2) * 31 + 0 = 1023.
		int result = super.hashCode() * 31;
		String html = this.acsHtml;
		int refreshHash = 0;
		int htmlHash;
		if (html != null) {
			int step = oddState + 79;
			evenState = step % 128;
			if (step % 2 != 0) {
				html.hashCode();
				throw null;
			}
			htmlHash = html.hashCode();
			int following = evenState + 51;
			oddState = following % 128;
		} else {
			htmlHash = 0;
		}
		int combined = (result + htmlHash) * 31;
		String refresh = this.acsHtmlRefresh;
		if (refresh != null) {
			int step = oddState + 9;
			evenState = step % 128;
			if (step % 2 != 0) {
				refresh.hashCode();
				throw null;
			}
			refreshHash = refresh.hashCode();
		}
		return combined + refreshHash;
	}

	@Override // com.adyen.threeds2.internal.api.challenge.model.Challenge, android.os.Parcelable
	public final int describeContents() {
		// Returning 0 reports that the written contents hold no file descriptors.
		int next = evenState + 31;
		oddState = next % 128;
		int parity = next % 2;
		return 0;
	}

	@Override // com.adyen.threeds2.internal.api.challenge.model.Challenge, android.os.Parcelable
	public final void writeToParcel(Parcel parcel, int flags) {
		int next = evenState + 111;
		oddState = next % 128;
		int parity = next % 2;
		// Base fields are written first and the two strings after, in the order the Parcel
		// constructor reads them; reordering would shift every value read back.
		super.writeToParcel(parcel, flags);
		parcel.writeString(this.acsHtml);
		parcel.writeString(this.acsHtmlRefresh);
		int following = oddState + 13;
		evenState = following % 128;
	}

	@Override // com.adyen.threeds2.internal.api.challenge.model.Challenge
	public final void clear() {
		int next = oddState + 21;
		evenState = next % 128;
		int parity = next % 2;
		// Clears the base fields, then drops both HTML strings, after which the getters return
		// null and hashCode counts each as 0.
		super.clear();
		this.acsHtml = null;
		this.acsHtmlRefresh = null;
		int following = evenState + 53;
		oddState = following % 128;
		if (following % 2 == 0) {
			int unused = 16 / 0;
		}
	}

	public final String getAcsHtml() {
		int next = oddState + 93;
		int even = evenState = next % 128;
		int parity = next % 2;
		// Returns the stored string as is; it is null after clear().
		String str = this.acsHtml;
		int following = even + 51;
		oddState = following % 128;
		return str;
	}

	public final String getAcsHtmlRefresh() {
		int even = evenState;
		int next = even + 119;
		oddState = next % 128;
		int parity = next % 2;
		// May be null after clear(); when built from JSON, the value comes from an optional field.
		String str = this.acsHtmlRefresh;
		int following = even + 79;
		oddState = following % 128;
		return str;
	}

	/**
	 * Sets the table that decodeString reads; the static initializer calls it before CREATOR is
	 * built, and calling it again replaces the keys for every later decode. A length of 18 covers
	 * the 16 round keys plus the two final keys.
	 */
	static void initKeyTable() {
		// Placeholder key schedule for decoding the message strings.
		keyTable = new int[18];
	}
}
