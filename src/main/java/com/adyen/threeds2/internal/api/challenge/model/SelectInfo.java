/*
 * Turns the challenge's select-info JSON array into a list of name/value option pairs and lets
 * them cross Android component boundaries through a Parcel. fromJson reads the array under the
 * select-info message field and builds one instance per element, and any failed lookup stops
 * parsing through getOrThrow. Equality and hashing compare both strings and allow nulls.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

public final class SelectInfo implements Parcelable {
    private static final MessageField messageField;

    /**
     * Keeps the array's order. An empty array yields an empty list, and one malformed element
     * aborts the whole parse instead of being skipped.
     */
    static List<SelectInfo> fromJson(JsonObject jsonObject)
            throws ThreeDS2ChallengeException {
        JsonArray jsonArray = JsonObjectExtensionsKt.getJsonArray(jsonObject, messageField).getOrThrow();
        List<SelectInfo> selectInfo = new ArrayList<>();
        for (int i = 0; i < jsonArray.getSize(); i++) {
            selectInfo.add(new SelectInfo(jsonArray.get(i)));
        }
        return selectInfo;
    }

    // Each entry is a single-key object: the key is the option name, its string value the display value.
    private SelectInfo(JsonElement jsonElement) throws ThreeDS2ChallengeException {
        JsonObject jsonObject = JsonObjectExtensionsKt.asJsonObject(jsonElement, messageField).getOrThrow();
        // Only the first key is read and any extra keys are ignored. An object with no keys makes
        // next() throw NoSuchElementException.
        this.name = jsonObject.getKeys().iterator().next();
        this.value = JsonObjectExtensionsKt.getString(jsonObject, this.name).getOrThrow();
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    private String name;

    private String value;

    /**
     * After this, equals matches any other cleared instance and hashCode returns 0.
     */
    public final void clear() {
        name = null;
        value = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Reads name then value, the order writeToParcel writes them. Changing the order on only one
     * side swaps the two fields.
     */
    protected SelectInfo(Parcel parcel) {
        this.name = parcel.readString();
        this.value = parcel.readString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            SelectInfo selectInfo = (SelectInfo) obj;
            if (!Objects.equals(this.name, selectInfo.name)) {
                return false;
            }
            return Objects.equals(this.value, selectInfo.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash_1 = this.name != null ? this.name.hashCode() : 0;
        int hashCode = this.value != null ? this.value.hashCode() : 0;
        // With both fields null this gives 0 * 31 + 0 = 0.
        return hash_1 * 31 + hashCode;
    }

    public static final Creator<SelectInfo> CREATOR;

    static {
        // Set in the same static block as CREATOR, so the field is ready before fromJson or the
        // JSON constructor can run.
        messageField = MessageField.CHALLENGE_SELECT_INFO;
        CREATOR = new Creator<SelectInfo>() {
            @Override
            public SelectInfo createFromParcel(Parcel parcel) {
                return new SelectInfo(parcel);
            }

            @Override
            public SelectInfo[] newArray(int newArray) {
                return new SelectInfo[newArray];
            }
        };
    }
}
