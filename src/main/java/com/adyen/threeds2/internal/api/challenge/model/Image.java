/*
 * Holds an issuer image given as up to three optional strings for medium, high and extra-high
 * screen density, read either from a challenge message JSON object or from an Android Parcel. The
 * static parse method looks up a nested object under a given message field, returns null when none
 * is found, and builds an instance through the JSON constructor, which requires at least one
 * density. Parcel support goes through CREATOR, whose public methods route through a single
 * dispatch method that picks either the Parcel constructor or array allocation. writeToParcel and
 * the Parcel constructor must handle the three strings in the same order: medium, high,
 * extra-high.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import shared.cipher.CipherPosition;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

import java.util.Objects;

import kotlinx.serialization.json.JsonObject;

/**
 * Issuer image in medium, high and extra-high density.
 */
public final class Image implements Parcelable {

    /**
     * decodeCounterA and decodeCounterB are updated only inside decodeString, each set to a sum
     * taken modulo 128; neither enters the arithmetic that produces the decoded text.
     */
    private static int decodeCounterA;
    private static int decodeCounterB = 1;
    /**
     * The four key chars are assigned in initKeys, which the static initializer runs, and they are
     * used in every round of decodeString.
     */
    private static char keyD;
    private static int counterB;
    private static char keyC;
    private static char keyA;
    private static char keyB;
    /**
     * Android locates this public static final creator by reflection to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<Image> CREATOR;
    /**
     * counterA and counterB are shared by most methods; each update assigns a non-negative sum
     * modulo 128, so both stay in 0..127, and neither feeds into any returned image string.
     */
    private static int counterA;

    /**
     * Any of the three strings may be null; the JSON constructor only guarantees that not all
     * three are null, while the Parcel constructor and clear can leave all three null.
     */
    private String medium;
    private String high;
    private String extraHigh;

    static {
        // counterA is set and initKeys runs before CREATOR is built, so the keys are in place
        // before any method of the class can reach decodeString.
        counterA = 1;
        initKeys();
        CREATOR = new Parcelable.Creator() {
            // These two counters are updated modulo 128 by the dispatch targets and do not affect
            // which Image or array is returned.
            private static int creatorCounterA;
            private static int creatorCounterB = 1;

            // Routes to the implementation selected by the value computed from the three keys.
            public static Object dispatch(Object[] args, int key1, int key2, int key3) {
                // The selector simplifies to key1 + key2 with 32-bit wrap-around, and key3 cancels
                // out. For example createFromParcel passes -1500254998 and 1500254999, giving 1;
                // newArray gives 1072861699 - 1072861697 = 2; readImage gives 3; newImageArray
                // gives 0.
                int i3 = ~(~key1 | key2);
                int i4 = ~key2;
                int selector = key1 * 450 + key2 * -448 + (~(i4 | key1 | key3) | i3) * 449 + i3 * -1347
                        + (~(key1 | (i4 | ~key3)) | i3) * 449;
                Object result;
                // Selector 1 reaches createFromParcelImpl, 2 reaches newArrayImpl, 3 runs the
                // Parcel constructor on args[0], and any other value, including 0, allocates an
                // array whose size is args[0].
                if (selector != 1) {
                    if (selector != 2) {
                        if (selector != 3) {
                            result = allocateArray(args);
                        } else {
                            Parcel parcel = (Parcel) args[0];
                            Image image = new Image(parcel);
                            int i6 = creatorCounterB + 31;
                            creatorCounterA = i6 % 128;
                            result = image;
                        }
                    } else {
                        result = newArrayImpl(args);
                    }
                } else {
                    result = createFromParcelImpl(args);
                }
                return result;
            }

            // Entered from newArray, whose args hold the creator at index 0 and the requested
            // length at index 1; it re-dispatches with only the length and selector 0, so
            // allocateArray builds the Image array.
            private static Object newArrayImpl(Object[] args) {
                int intValue = ((Number) args[1]).intValue();
                int i = creatorCounterA;
                int i1 = i & ~0x77 | ~i & 0x77;
                int i2 = (i & 0x77) << 1;
                int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
                creatorCounterB = i3 % 128;
                int i4 = i3 % 2;
                Image[] images = (Image[]) dispatch(new Object[]{Integer.valueOf(intValue)}, 906588415,
                        -906588415, intValue);
                int counter = creatorCounterB;
                int i5 = (counter & 0x23) + (counter | 0x23);
                creatorCounterA = i5 % 128;
                if (i5 % 2 != 0) {
                    int i6 = 6 / 0;
                }
                return images;
            }

            // Entered from createFromParcel, whose args hold the creator at index 0 and the Parcel
            // at index 1; it re-dispatches with only the Parcel and selector 3, which runs the
            // Parcel constructor. The current time passed as key3 does not change the selector.
            private static Object createFromParcelImpl(Object[] args) {
                Parcel parcel = (Parcel) args[1];
                int i = creatorCounterA;
                int i1 = (i & 0x78) + (i | 0x78);
                int i2 = ~i1 + (i1 << 1);
                creatorCounterB = i2 % 128;
                int i3 = i2 % 2;
                Object[] parcelArgs = new Object[1];
                if (i3 == 0) {
                    parcelArgs[0] = parcel;
                    Image image = (Image) dispatch(parcelArgs, 1277754667, -1277754664,
                            (int) System.currentTimeMillis());
                    ((Object) null).hashCode();
                    throw null;
                }
                parcelArgs[0] = parcel;
                Image image = (Image) dispatch(parcelArgs, 1277754667, -1277754664,
                        (int) System.currentTimeMillis());
                int i4 = creatorCounterB + 41;
                creatorCounterA = i4 % 128;
                int i5 = i4 % 2;
                return image;
            }

            // Reads the length from args[0] of the one-element array built by its callers; a
            // negative length makes the Image[] allocation throw NegativeArraySizeException.
            private static Object allocateArray(Object[] args) {
                int intValue = ((Number) args[0]).intValue();
                int i = creatorCounterB + 71;
                int i1 = i % 128;
                creatorCounterA = i1;
                int i2 = i % 2;
                Image[] images = new Image[intValue];
                if (i2 != 0) {
                    throw null;
                }
                int i3 = (i1 | 9) << 1;
                int i4 = -(i1 ^ 9);
                int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
                creatorCounterB = i5 % 128;
                if (i5 % 2 == 0) {
                    throw null;
                }
                return images;
            }

            // Android calls this to rebuild an Image; the identity hash passed as key3 has no
            // effect, since the selector is key1 + key2 = 1.
            @Override
            public final Object createFromParcel(Parcel parcel) {
                return dispatch(new Object[]{this, parcel}, -1500254998, 1500254999,
                        System.identityHashCode(this));
            }

            // The length is boxed into args[1] and also passed as key3; the call goes through
            // newArrayImpl and then allocateArray.
            @Override
            public final Object[] newArray(int i) {
                return (Object[]) dispatch(new Object[]{this, Integer.valueOf(i)}, 1072861699, -1072861697,
                        i);
            }

            private static Image[] newImageArray(int i) {
                return (Image[]) dispatch(new Object[]{Integer.valueOf(i)}, 906588415, -906588415, i);
            }

            private static Image readImage(Parcel parcel) {
                return (Image) dispatch(new Object[]{parcel}, 1277754667, -1277754664,
                        (int) System.currentTimeMillis());
            }
        };
        int i = counterB + 3;
        counterA = i % 128;
        int i1 = i % 2;
    }

    /**
     * Parses the image object stored under the given field; returns {@code null} when it is absent.
     */
    public static Image parse(JsonObject jsonObject, MessageField field) throws ThreeDS2ChallengeException {
        int i = counterA + 17;
        counterB = i % 128;
        final JsonObject imageObject = JsonObjectExtensionsKt.getOptJsonObject(jsonObject, field)
                .getOrThrow();
        if (i % 2 != 0) {
            int i2 = 51 / 0;
        }
        // A null lookup result is treated as an absent image and returned as null rather than as
        // an error.
        if (imageObject == null) {
            int i1 = counterA + 63;
            counterB = i1 % 128;
            int i2 = i1 % 2;
            return null;
        }
        try {
            return new Image(imageObject);
        } catch (ThreeDS2ChallengeException e) {
            StringBuilder builder = new StringBuilder();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // SystemClock.elapsedRealtime counts milliseconds since boot, so the signum term is 1
            // in practice and the requested length is 25.
            int length = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 24;
            Object[] decoded = new Object[1];
            decodeString("", length, decoded);
            // The interned decoded prefix is followed by the field identifier to form the message;
            // the caught exception is not attached as a cause.
            String message = builder.append(((String) decoded[0]).intern()).append(field.getIdentifier())
                    .toString();
            throw new ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, field);
        }
    }

    /**
     * Reads each density from its own message field; each lookup may yield null, which is stored
     * as is.
     */
    private Image(final JsonObject jsonObject) throws ThreeDS2ChallengeException {
        medium = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.ISSUER_IMAGE_MEDIUM)
                .getOrThrow();
        high = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.ISSUER_IMAGE_HIGH)
                .getOrThrow();
        extraHigh = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.ISSUER_IMAGE_EXTRA_HIGH)
                .getOrThrow();

        // At least one density must be present; an object with none is rejected with
        // MESSAGE_ISSUER_IMAGE_NO_DENSITY_PRESENT, which parse then turns into a field format
        // error.
        if (medium == null && high == null && extraHigh == null) {
            int length = TextUtils.lastIndexOf("", '0', 0, 0) + 25;
            Object[] decoded = new Object[1];
            decodeString("", length, decoded);
            String message = ((String) decoded[0]).intern();
            throw new ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_ISSUER_IMAGE_NO_DENSITY_PRESENT);
        }
    }

    /**
     * Decodes the chars two at a time and stores a String of the first length decoded chars in
     * result[0]. Each pair goes through 16 rounds: the second char is updated from the first, then
     * the first from the new second, each by a call to PermissionRequestedChecker.h with a value
     * built from sum, shifts by 4 and 5, and a key pair; sum starts at 58224 and drops by 40503
     * per round. A null input makes chars null, so chars.length throws NullPointerException.
     */
    private static void decodeString(String encoded, int length, Object[] result) {
        Object source;
        if (encoded != null) {
            int i1 = decodeCounterA + 9;
            decodeCounterB = i1 % 128;
            if (i1 % 2 == 0) {
                source = encoded.toCharArray();
                int i2 = 20 / 0;
            } else {
                source = encoded.toCharArray();
            }
        } else {
            source = encoded;
        }
        char[] chars = (char[]) source;
        CipherPosition position = new CipherPosition();
        char[] decoded = new char[chars.length];
        position.index = 0;
        char[] block = new char[2];
        // Each pass reads index and index + 1, so the input length must be even; the loop relies
        // on advanceBlock moving position.index forward to finish.
        while (position.index < chars.length) {
            block[0] = chars[position.index];
            block[1] = chars[position.index + 1];
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                int i3 = decodeCounterB + 73;
                decodeCounterA = i3 % 128;
                int i4 = i3 % 2;
                char right = block[1];
                char left = block[0];
                char mixed = PermissionRequestedChecker.h(right,
                        left + sum ^ (left << 4) + (char) (int) (keyA ^ 0x7ccf099184049c05L), left >>> 5,
                        keyB);
                block[1] = mixed;
                block[0] = PermissionRequestedChecker.h(block[0],
                        mixed + sum ^ (mixed << 4) + (char) (int) (keyD ^ 0x7ccf099184049c05L), mixed >>> 5, keyC);
                sum -= 40503;
            }
            // The pair is written back at the indices it was read from, so decoded holds exactly
            // as many chars as the input.
            decoded[position.index] = block[0];
            decoded[position.index + 1] = block[1];
            EnabledInputMethods.Companion.advanceBlock(position, position);
        }
        result[0] = new String(decoded, 0, length);
    }

    /**
     * Reads the strings in the order writeToParcel writes them; changing the order on only one
     * side would swap densities between fields.
     */
    protected Image(Parcel parcel) {
        medium = readNullableString(parcel);
        high = readNullableString(parcel);
        extraHigh = readNullableString(parcel);
    }

    /**
     * Two images are equal only when they have the exact same class and all three strings match
     * under Objects.equals, so two null fields count as equal.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            Image image = (Image) o;
            if (!Objects.equals(medium, image.medium)) {
                int i = counterB + 113;
                counterA = i % 128;
                int i1 = i % 2;
                return false;
            }
            if (!Objects.equals(high, image.high)) {
                int i = counterB + 17;
                counterA = i % 128;
                int i1 = i % 2;
                return false;
            }
            return Objects.equals(extraHigh, image.extraHigh);
        }
        return false;
    }

    /**
     * Combines the three string hashes with multiplier 31, using 0 for null, over the same fields
     * equals compares. For example medium "a" (hash 97) with high and extra-high null gives 97 *
     * 31 * 31 = 93217, and an all-null image hashes to 0.
     */
    @Override
    public final int hashCode() {
        String medium = this.medium;
        int i = 0;
        int hashCode;
        if (medium != null) {
            int i1 = counterA + 65;
            counterB = i1 % 128;
            if (i1 % 2 != 0) {
                medium.hashCode();
                throw null;
            }
            hashCode = medium.hashCode();
        } else {
            int i1 = counterA + 117;
            counterB = i1 % 128;
            int i2 = i1 % 2;
            hashCode = 0;
        }
        int i1 = hashCode * 31;
        String high = this.high;
        int i2 = (i1 + (high != null ? high.hashCode() : 0)) * 31;
        String extraHigh = this.extraHigh;
        // i is still 0 here, so a null extra-high contributes 0 like the other null fields.
        return i2 + (extraHigh != null ? extraHigh.hashCode() : i);
    }

    /**
     * Returns 0, meaning the parcelled content holds no file descriptors.
     */
    @Override
    public final int describeContents() {
        int i = counterA + 125;
        int i1 = counterB = i % 128;
        int i2 = i % 2;
        int i3 = i1 + 117;
        counterA = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 9 / 0;
        }
        return 0;
    }

    /**
     * Writes medium, high and extra-high in that order; the flags argument i is not used.
     */
    @Override
    public final void writeToParcel(final Parcel parcel, final int i) {
        int i1 = counterB + 61;
        counterA = i1 % 128;
        int i2 = i1 % 2;
        writeNullableString(parcel, medium);
        writeNullableString(parcel, high);
        writeNullableString(parcel, extraHigh);
        int i3 = counterB + 29;
        counterA = i3 % 128;
        if (i3 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * Clears the image data.
     */
    public final void clear() {
        // Afterwards all three fields are null, a state the JSON constructor never produces; the
        // object then equals and hashes like any other all-null image and writes three null
        // strings to a Parcel.
        int i = counterB + 119;
        int i1 = counterA = i % 128;
        int i2 = i % 2;
        medium = null;
        high = null;
        extraHigh = null;
        int i3 = i1 + 31;
        counterB = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Returns the medium-density image.
     */
    public final String getMedium() {
        // Returns the stored string as is, which is null when the message omitted this density or
        // after clear.
        int i = counterA + 27;
        counterB = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return medium;
    }

    /**
     * Returns the high-density image.
     */
    public final String getHigh() {
        // May return null, as for the other densities.
        int i = counterA + 83;
        int i1 = counterB = i % 128;
        int i2 = i % 2;
        String high = this.high;
        int i3 = i1 + 7;
        counterA = i3 % 128;
        int i4 = i3 % 2;
        return high;
    }

    /**
     * Returns the extra-high-density image.
     */
    public final String getExtraHigh() {
        // May return null, as for the other densities.
        int i = counterB + 121;
        int i1 = counterA = i % 128;
        int i2 = i % 2;
        String extraHigh = this.extraHigh;
        int i3 = i1 + 65;
        counterB = i3 % 128;
        int i4 = i3 % 2;
        return extraHigh;
    }

    /**
     * Maps both null and the empty string to null, so an empty density written to a Parcel comes
     * back as null.
     */
    private static String readNullableString(Parcel parcel) {
        int i = counterB + 91;
        counterA = i % 128;
        int i1 = i % 2;
        String readString = parcel.readString();
        if (!TextUtils.isEmpty(readString)) {
            int i2 = counterA + 21;
            counterB = i2 % 128;
            if (i2 % 2 != 0) {
                int i3 = 83 / 0;
            }
            return readString;
        }
        return null;
    }

    /**
     * Writes either the string or an explicit null, so each field always takes one slot and
     * readNullableString stays aligned with it.
     */
    private static void writeNullableString(Parcel parcel, String str) {
        if (str != null) {
            int i = counterB + 53;
            counterA = i % 128;
            if (i % 2 == 0) {
                parcel.writeString(str);
                ((Object) null).hashCode();
                throw null;
            }
            parcel.writeString(str);
            return;
        }
        parcel.writeString(null);
        int i = counterB + 27;
        counterA = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /**
     * Assigns the four chars decodeString uses as keys; it is package-visible and run by the
     * static initializer, and a repeated call just assigns the same values again.
     */
    static void initKeys() {
        keyA = '\ua7d4';
        keyB = '\ua778';
        keyC = '\u7257';
        keyD = '\u0cd6';
    }
}
