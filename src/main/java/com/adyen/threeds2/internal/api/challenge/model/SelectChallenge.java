/*
 * Models a challenge whose body carries a list of selectable options, built either from a JSON
 * object or from a Parcel. Building from JSON rejects an empty option list by throwing a challenge
 * exception tagged with the select-info field. The exception message comes from xorStrings, which
 * uses the static keys set when the class loads. Equality, hashing, parceling and clearing each
 * run the parent's version first and then handle the option list.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ExpandableListView;

import atd.cipher.CipherIndex;
import atd.cipher.CipherState;

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

import java.util.List;
import java.util.Objects;

import kotlinx.serialization.json.JsonObject;

public final class SelectChallenge extends NativeChallengeWithInput {
    /**
     * Read and rewritten only inside xorStrings, and each assignment keeps them between 0 and 127
     * through the modulo.
     */
    private static int spareCounterA;
    private static int spareCounterB = 1;
    private static int magicKeyInt;
    private static long magicKeyLong;
    private static char magicKeyChar;

    static {
        // Runs at class load, so the keys are set before any constructor can reach xorStrings.
        initKeys();
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<SelectChallenge> CREATOR = new Parcelable.Creator<SelectChallenge>() {
        @Override // android.os.Parcelable.Creator
        public SelectChallenge createFromParcel(Parcel parcel) {
            return new SelectChallenge(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public SelectChallenge[] newArray(int i) {
            return new SelectChallenge[i];
        }
    };
    /**
     * Holds the parsed options, and is set to null by clear().
     */
    private List<SelectInfo> challengeSelectInfos;

    // Keys mixed into every decoded character.
    static void initKeys() {
        magicKeyInt = 660874813;
        magicKeyChar = '\u9c8e';
        magicKeyLong = 8434283792442861117L;
    }

    SelectChallenge(JsonObject jsonObject) throws ThreeDS2ChallengeException {
        super(jsonObject);
        this.challengeSelectInfos = SelectInfo.fromJson(jsonObject);
        if (this.challengeSelectInfos.isEmpty()) {
            // c is the sign of the packed position, mapped to -1, 0 or 1 as a char, and green is
            // the green channel of colour 0; both are passed to xorStrings as key adjustments.
            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
            char c = (char) (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
            int green = Color.green(0);
            Object[] result = new Object[1];
            // xorStrings returns nothing, so the decoded message comes back in result[0] and is
            // interned before use.
            xorStrings("", "\0\0\0\0", "", c, green, result);
            String intern = ((String) result[0]).intern();
            ErrorType errorType = ErrorType.DATA_ELEMENT_MISSING;
            ResultCode resultCode = ResultCode.MESSAGE_FIELD_EMPTY;
            MessageField messageField = MessageField.CHALLENGE_SELECT_INFO;
            // The error type, result code and field together tell the caller that the select-info
            // field arrived empty.
            throw new ThreeDS2ChallengeException(intern, errorType, resultCode, messageField);
        }
    }

    /**
     * Unlike the JSON constructor, this one does not check for an empty list, so a restored
     * instance may hold one.
     */
    protected SelectChallenge(Parcel parcel) {
        super(parcel);
        this.challengeSelectInfos = parcel.createTypedArrayList(SelectInfo.CREATOR);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        SelectChallenge selectChallenge = (SelectChallenge) obj;
        return Objects.equals(this.challengeSelectInfos, selectChallenge.challengeSelectInfos);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the hashes as 31 times the parent hash plus the list hash, and uses 0 once
        // clear() has nulled the list.
        return (super.hashCode() * 31) + (this.challengeSelectInfos != null ? this.challengeSelectInfos.hashCode() : 0);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void clear() {
        // Clears each option, then the list itself, then drops the reference, so
        // getChallengeSelectInfo returns null afterwards.
        super.clear();
        if (this.challengeSelectInfos != null) {
            for (SelectInfo selectInfo : this.challengeSelectInfos) {
                if (selectInfo != null) {
                    selectInfo.clear();
                }
            }
            this.challengeSelectInfos.clear();
            this.challengeSelectInfos = null;
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Must follow the parent's write, because the Parcel constructor reads the list after the
        // parent state.
        parcel.writeTypedList(this.challengeSelectInfos);
    }

    public final List<SelectInfo> getChallengeSelectInfo() {
        return this.challengeSelectInfos;
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void xorStrings(String encoded, String state, String key, char c, int startY, Object[] out) {
        char[] encodedChars;
        char[] stateChars;
        char[] keyChars = key != null ? key.toCharArray() : null;
        if (state != null) {
            int i = spareCounterA + 31;
            spareCounterB = i % 128;
            if (i % 2 == 0) {
                state.toCharArray();
                throw null;
            }
            stateChars = state.toCharArray();
        } else {
            stateChars = null;
        }
        if (encoded != null) {
            encodedChars = encoded.toCharArray();
            int i2 = spareCounterB + 33;
            spareCounterA = i2 % 128;
        } else {
            encodedChars = null;
        }
        CipherState cipherState = new CipherState();
        // The loop works on copies of the key and state arrays, and only the copies are changed.
        char[] keyCopy = new char[keyChars.length];
        char[] stateCopy = new char[stateChars.length];
        System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.length);
        System.arraycopy(stateChars, 0, stateCopy, 0, stateChars.length);
        keyCopy[0] = (char) (keyCopy[0] ^ c);
        // Requires the state to have at least three characters; the constructor passes four.
        stateCopy[2] = (char) (stateCopy[2] + startY);
        char[] decoded = new char[encodedChars.length];
        cipherState.index = 0;
        // Produces one output character for each encoded character, advancing cipherState.index by
        // one on each pass.
        while (cipherState.index < decoded.length) {
            int i3 = spareCounterA + 7;
            spareCounterB = i3 % 128;
            // Both indexes come from cipherState; slot is the state slot read, and current is the
            // key and state slot rewritten on this pass.
            int slot = CipherIndex.next(cipherState);
            int current = Supported32BitAbis.Companion.targetIndex(cipherState);
            DeviceParameterResult.Success.StringsListValue.mixState(cipherState,
                    keyCopy[cipherState.index % 4] * 32718, stateCopy[slot]);
            stateCopy[current] = JsonWebKeyPair.mixChar(keyCopy[current] * 32718, stateCopy[slot]);
            // The mixed value left in cipherState replaces the key character at current, so each
            // decoded character depends on every earlier pass.
            keyCopy[current] = cipherState.value;
            // XORs the updated key character with the encoded character and with the three static
            // keys, each first masked by the same constant.
            decoded[cipherState.index] = (char) (int) (keyCopy[current] ^ encodedChars[cipherState.index]
                    ^ (magicKeyLong ^ 0x750c986c2764263dL)
                    ^ (int) (magicKeyInt ^ 0x750c986c2764263dL) ^ (char) (int) (magicKeyChar ^ 0x750c986c2764263dL));
            cipherState.index++;
        }
        out[0] = new String(decoded);
    }
}
