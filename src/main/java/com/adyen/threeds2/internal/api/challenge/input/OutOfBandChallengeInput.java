/*
 * Models an out-of-band challenge input that holds a continue entry and an app status, and decodes
 * its names and fixed values from ciphered text using four key characters. The static initializer
 * sets the keys through initKeys first and only then decodes the public constants, because decrypt
 * reads those keys. isAcceptedValue compares a value with two decoded strings; serialize uses it
 * to decide whether the name/value pair is written, and always adds the app status when it is
 * non-null. clear resets the superclass state and both instance fields.
 */
package com.adyen.threeds2.internal.api.challenge.input;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.decoding.PairCursor;

import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class OutOfBandChallengeInput extends ChallengeInput {
	private static int tempA;
	private static int tempB = 1;
	private static int seqA;
	private static int seqB;
	private static char keyD;
	private static char keyB;
	private static char keyA;
	private static char keyC;
	public static final String VALUE_OOB_APP_STATUS_OOB_APP_URL_FAILED;
	public static final String VALUE_OOB_CONTINUE_INDICATOR_AUTOMATIC;
	public static final String VALUE_OOB_CONTINUE_INDICATOR_MANUAL;
	public static final String VALUE_OOB_APP_URL_INDICATOR_SUPPORTED;
	public static final String KEY_OOB_APP_STATUS;
	public static final String KEY_OOB_CONTINUE;
	public static final String KEY_OOB_APP_URL_INDICATOR;
	public static final Boolean VALUE_OOB_CONTINUE;

	static {
		seqA = 0;
		seqB = 1;
		// Must run before any decryptString call below; until then the key chars are '\0' and
		// decrypt would produce different text.
		initKeys();
		VALUE_OOB_APP_STATUS_OOB_APP_URL_FAILED = decryptString(2 - Color.green(0));
		VALUE_OOB_CONTINUE_INDICATOR_AUTOMATIC = decryptString(2 - (ViewConfiguration.getTapTimeout() >> 16));
		VALUE_OOB_CONTINUE_INDICATOR_MANUAL = decryptString((ViewConfiguration.getLongPressTimeout() >> 16) + 2);
		VALUE_OOB_APP_URL_INDICATOR_SUPPORTED = decryptString(View.MeasureSpec.makeMeasureSpec(0, 0) + 2);
		KEY_OOB_APP_STATUS = decryptString(ExpandableListView.getPackedPositionType(0L) + 12);
		KEY_OOB_CONTINUE = decryptString((android.os.Process.myPid() >> 22) + 11);
		long threadTimeMillis = SystemClock.currentThreadTimeMillis();
		// Maps the thread time to -1, 0 or 1 by its sign; thread CPU time is never negative, so
		// this gives 1 and a length of 12.
		KEY_OOB_APP_URL_INDICATOR = decryptString(((threadTimeMillis < -1L ? -1 : (threadTimeMillis == -1L ? 0 : 1)) + 11));
		VALUE_OOB_CONTINUE = Boolean.TRUE;
		seqB = (seqA + 79) % 128;
		int i = seqB % 2;
	}

	@Override
	final boolean isValueValid(Object paramValue) {
		seqA = (seqB + 5) % 128;
		int i = seqA % 2;
		boolean bool = isAcceptedValue((String) paramValue);
		seqB = (seqA + 105) % 128;
		if (seqB % 2 == 0) {
			int k = 58 / 0;
		}
		return bool;
	}

	public OutOfBandChallengeInput(String cReqChallengeDataEntry, String appStatus) {
		// The decoded name goes to the superclass, and cReqChallengeDataEntry is both the
		// superclass value and the stored oobContinue.
		super(decryptString(11 - (KeyEvent.getMaxKeyCode() >> 16)), cReqChallengeDataEntry);
		this.oobContinue = cReqChallengeDataEntry;
		this.appStatus = appStatus;
	}

	private static String decryptString(int length) {
		Object[] objectArray = new Object[1];
		decrypt("", length, objectArray);
		return ((String) objectArray[0]).intern();
	}

	@Override
	public JSONObject serialize() throws JSONException {
		JSONObject json = new JSONObject();
		// The name/value pair is written only when the current value equals one of the two
		// accepted strings; otherwise the JSON holds at most the app status.
		if (isAcceptedValue((String) getValue())) {
			seqB = (seqA + 61) % 128;
			int i = seqB % 2;
			json.put(getName(), getValue());
		}

		// putOpt leaves the key out when appStatus is null, so a cleared input serializes without
		// it.
		json.putOpt(decryptString(12 - TextUtils.getOffsetAfter("", 0)), appStatus);
		seqA = (seqB + 87) % 128;
		if (seqA % 2 != 0) {
			Object obj = null;
			obj.hashCode();
		}
		return json;
	}

	@Override
	public void clear() {
		seqB = (seqA + 105) % 128;
		int i = seqB % 2;
		super.clear();
		oobContinue = null;
		appStatus = null;
		seqB = (seqA + 73) % 128;
		if (seqB % 2 == 0) {
			Object obj = null;
			obj.hashCode();
		}
	}

	/**
	 * Returns true when value equals either decoded string and false otherwise, including for
	 * null, since equals(null) is false.
	 */
	private static boolean isAcceptedValue(String value) {
		int i = seqB + 3;
		seqA = i % 128;
		boolean matchesSecond;
		if (i % 2 != 0) {
			boolean matchesFirst = decryptString(5 >>> ViewConfiguration.getFadingEdgeLength() - 99).equals(value);
			matchesSecond = decryptString(4 << ViewConfiguration.getKeyRepeatTimeout() % 54).equals(value);
			if (matchesFirst) {
				seqB = (seqA + 59) % 128;
				int k = seqB % 2;
				return true;
			}
		} else {
			// For typical configuration values the shifts by 16 give 0, so both compared strings
			// are decoded with length 2.
			boolean matchesFirst = decryptString(2 - (ViewConfiguration.getFadingEdgeLength() >> 16)).equals(value);
			matchesSecond = decryptString((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2).equals(value);
			if (matchesFirst) {
				seqB = (seqA + 59) % 128;
				int k = seqB % 2;
				return true;
			}
		}

		if (!matchesSecond) {
			return false;
		}
		seqB = (seqA + 59) % 128;
		int k = seqB % 2;
		return true;
	}

	private String oobContinue;
	private String appStatus;

	public String getOobContinue() {
		seqB = (seqA + 45) % 128;
		int i = seqB % 2;
		String str = oobContinue;
		seqA = (seqB + 59) % 128;
		return str;
	}

	// Deciphers the source in two-character blocks and keeps the first length characters in out[0].
	private static void decrypt(String source, int length, Object[] out) {
		char[] input = source != null ? source.toCharArray() : null;
		PairCursor cursor = new PairCursor();
		char[] output = new char[input.length];
		cursor.position = 0;
		char[] block = new char[2];
		while (cursor.position < input.length)
		{
			block[0] = input[cursor.position];
			// Reads position + 1, so an input of odd length makes this index fall outside the
			// array.
			block[1] = input[(cursor.position + 1)];
			tempB = (tempA + 79) % 128;
			int i = tempB % 2;
			// The round value starts at 58224 and drops by 40503 each round: 58224, 17721, -22782,
			// and so on.
			int sum = 58224;
			for (int round = 0; round < 16; round++)
			{
				char right = block[1];
				char left = block[0];
				char mixed = PermissionRequestedChecker.h(right,
						left + sum ^ (left << 4) + (char) (int) (keyA ^ 0x7ccf099184049c05L), left >>> 5, keyC);
				block[1] = mixed;
				block[0] = PermissionRequestedChecker.h(block[0],
						mixed + sum ^ (mixed << 4) + (char) (int) (keyD ^ 0x7ccf099184049c05L), mixed >>> 5, keyB);
				sum -= 40503;
			}
			output[cursor.position] = block[0];
			output[(cursor.position + 1)] = block[1];
			EnabledInputMethods.Companion.advanceBlock(cursor, cursor);
		}
		// Only the first length decoded characters are kept; length must not exceed the input
		// length.
		String str = new String(output, 0, length);
		tempB = (tempA + 27) % 128;
		out[0] = str;
	}

	public String getOobAppStatus() {
		seqB = (seqA + 107) % 128;
		String str;
		if (seqB % 2 == 0) {
			str = appStatus;
			int i = 53 / 0;
		} else {
			str = appStatus;
		}
		return str;
	}

	/**
	 * Sets the four key chars that decrypt mixes into every round; changing any of them changes
	 * every decoded constant.
	 */
	static void initKeys() {
		keyA = '\u50d0';
		keyC = '\ue856';
		keyB = '\u40c9';
		keyD = '\uecdf';
	}
}
