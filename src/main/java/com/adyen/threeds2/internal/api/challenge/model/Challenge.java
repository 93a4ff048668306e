/*
 * Turns a parsed challenge response into the Challenge subtype its ACS UI type calls for. parse
 * reads the type code to pick the subclass, and that subclass's constructor passes the whole
 * response here to read the same field again. The type is the only state kept here: equals,
 * hashCode and the parcel pair use it alone, and clear() sets it to null.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.ChallengeType;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;

import kotlinx.serialization.json.JsonObject;

/**
 * The challenge a CRes asks for; its ACS UI type decides which screen shows it.
 */
public abstract class Challenge implements Parcelable {
    private ChallengeType acsUiType;

    /**
     * Reads the UI type and builds the matching challenge from the whole response.
     */
    public static Challenge parse(JsonObject json) throws ThreeDS2ChallengeException {
        // ChallengeType.of throws ThreeDS2ChallengeException for any code other than 01 to 05, so
        // an unknown UI type fails before any subclass is built.
        final ChallengeType type = ChallengeType.of(JsonObjectExtensionsKt.getString(json, MessageField.ACS_UI_TYPE)
                .getOrThrow());
        if (type == ChallengeType.TEXT) {
            return new TextChallenge(json);
        } else if (type == ChallengeType.SINGLE_SELECT || type == ChallengeType.MULTI_SELECT) {
            return new SelectChallenge(json);
        } else if (type == ChallengeType.OUT_OF_BAND) {
            return new OutOfBandChallenge(json);
        }
        // Only 05 reaches this fallback, because of() admits no other code.
        return new HtmlChallenge(json);
    }

    Challenge(JsonObject json) throws ThreeDS2ChallengeException {
        this.acsUiType = ChallengeType.of(JsonObjectExtensionsKt.getString(json, MessageField.ACS_UI_TYPE).getOrThrow());
    }

    protected Challenge(Parcel parcel) {
        this.acsUiType = ChallengeType.valueOf(parcel.readString());
    }

    public ChallengeType getAcsUiType() {
        return acsUiType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The enum name, not its 01 to 05 code, goes into the parcel, and the Parcel constructor
        // reads it back first with valueOf.
        parcel.writeString(acsUiType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Challenge && ((Challenge) obj).acsUiType == acsUiType;
    }

    @Override
    public int hashCode() {
        return acsUiType != null ? acsUiType.hashCode() : 0;
    }

    public void clear() {
        acsUiType = null;
    }
}
