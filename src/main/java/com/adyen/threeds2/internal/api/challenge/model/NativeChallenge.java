/*
 * Holds the headers, texts, labels and images of one challenge screen. It can be built from a JSON
 * message or rebuilt from a Parcel. The JSON constructor reads each field through the extension
 * getters and throws ThreeDS2ChallengeException when a required field is missing or the
 * whitelisting text is too long. writeToParcel and the Parcel constructor handle the parent's data
 * first, then the same twelve fields in one fixed order. CREATOR sends every Parcel and array
 * request through one dispatch method. equals and hashCode use only the parent state plus header,
 * text, label, indicator and resend label; clear nulls every field.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import atd.cipher.CipherState;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.InitializeResultKt;
import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;
import com.adyen.threeds2.internal.api.challenge.model.type.ChallengeType;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.util.Objects;

import kotlinx.serialization.json.JsonObject;

public class NativeChallenge extends Challenge {

    // Counters used by the string decoder's control-flow checks.
    private static int decodeIndex;
    private static int decodeNextIndex = 1;
    private static long decodeKey;
    // Counters used by the control-flow checks of the instance methods.
    private static int cycleCounter = 1;
    public static final Parcelable.Creator<NativeChallenge> CREATOR;
    private static int cycleState;

    private String challengeInfoHeader;
    private String challengeInfoText;
    private String challengeInfoLabel;
    /**
     * Read back from a Parcel by its enum name; the Parcel constructor throws when that name maps
     * to null, so a rebuilt instance always has a value here.
     */
    private BooleanType textIndicator;
    private String resendInfoLabel;
    private String whyInfoLabel;
    private String whyInfoText;
    private String expandInfoLabel;
    private String expandInfoText;
    private Image issuerImage;
    private Image psImage;
    /**
     * Set from JSON only when it has at most 64 characters; longer text makes the JSON constructor
     * throw.
     */
    private String whitelistingInfoText;

    static {
        initDecodeKey();
        // Creator for rebuilding instances from a Parcel. Both public methods and both private
        // helpers reach their work only through dispatch, keyed by the sum of two arguments.
        CREATOR = new Parcelable.Creator() {
            private static int creatorCounter = 1;
            private static int creatorState;

            // Routes to the handler selected by the three key arguments.
            public static Object dispatch(Object[] os, int i, int i1, int i2) {
                int i3 = ~i;
                int i4 = ~i1;
                int i5 = ~(i | i1);
                // This bitwise sum works out to i + i1 (modulo 2^32), and i2 plays no part.
                // Checking it bit by bit: with both bits set, the terms give -721 - 721 + 1444 =
                // 2; with one bit set, -721 + 722 = 1; with neither set, 1444 - 1444 = 0.
                int i6 = i * -721 + i1 * -721 + (~i2 | ~(i3 | i4) | i5) * 1444 + (~(i2 | i1) | (~(i | i2) | i5)) * -1444
                        + (~(i | i4) | ~(i1 | i3)) * 722;
                // The key picks the handler: 1 reads the Parcel from os[1], 2 builds from a Parcel
                // in os[0], 3 takes a size from os[1], and any other value, including 0, allocates
                // an array from the size in os[0].
                return i6 != 1 ? i6 != 2 ? i6 != 3 ? allocateChallenges(os) : toChallengeArray(os) : constructChallenge(os)
                        : readChallenge(os);
            }

            private static Object toChallengeArray(Object[] os) {
                int intValue = ((Number) os[1]).intValue();
                int counter = creatorCounter;
                int i = (counter ^ 0x5a) + ((counter & 0x5a) << 1) - 1;
                creatorState = i % 128;
                int i1 = i % 2;
                // The key is -39371644 + 39371644 = 0, so this allocates a new array whose length
                // is intValue.
                NativeChallenge[] challenges = (NativeChallenge[]) dispatch(new Object[]{Integer.valueOf(intValue)},
                        -39371644, 39371644, intValue);
                int state = creatorState;
                int i2 = state & 0x47;
                int i3 = state ^ 0x47 | i2;
                int i4 = (i2 & i3) + (i3 | i2);
                creatorCounter = i4 % 128;
                if (i4 % 2 == 0) {
                    throw null;
                }
                return challenges;
            }

            private static Object readChallenge(Object[] os) {
                Parcel parcel = (Parcel) os[1];
                int counter = creatorCounter;
                int i = (counter & 0x23) + (counter | 0x23);
                creatorState = i % 128;
                int i1 = i % 2;
                Object[] args = new Object[1];
                if (i1 != 0) {
                    args[0] = parcel;
                    // The key is 1888767297 - 1888767295 = 2, so the call reaches
                    // constructChallenge with the Parcel in args[0]. The last argument has no
                    // effect on which handler is chosen.
                    NativeChallenge challenge = (NativeChallenge) dispatch(args, 1888767297, -1888767295,
                            (int) System.currentTimeMillis());
                    ((Object) null).hashCode();
                    throw null;
                }
                args[0] = parcel;
                // Same route as above: the key sum is 2, which leads to constructChallenge and the
                // Parcel constructor.
                return (NativeChallenge) dispatch(args, 1888767297, -1888767295,
                        (int) System.currentTimeMillis());
            }

            private static Object constructChallenge(Object[] os) {
                Parcel parcel = (Parcel) os[0];
                // The only place the creator builds an instance; it reads fields in the order
                // writeToParcel wrote them.
                NativeChallenge challenge = new NativeChallenge(parcel);
                int counter = creatorCounter;
                int i = counter & ~0x17 | ~counter & 0x17;
                int i1 = (counter & 0x17) << 1;
                int i2 = (i ^ i1) + ((i1 & i) << 1);
                creatorState = i2 % 128;
                if (i2 % 2 != 0) {
                    throw null;
                }
                return challenge;
            }

            private static Object allocateChallenges(Object[] os) {
                int intValue = ((Number) os[0]).intValue();
                int i = creatorCounter + 41;
                int i1 = i % 128;
                creatorState = i1;
                int i2 = i % 2;
                // A negative intValue makes this allocation throw NegativeArraySizeException.
                NativeChallenge[] challenges = new NativeChallenge[intValue];
                int i3 = i1 & 0x2b;
                int i4 = i1 ^ 0x2b | i3;
                int i5 = ((i3 | i4) << 1) - (i3 ^ i4);
                creatorCounter = i5 % 128;
                if (i5 % 2 == 0) {
                    throw null;
                }
                return challenges;
            }

            @Override
            public final Object createFromParcel(Parcel parcel) {
                // The key is 1428260181 - 1428260180 = 1, so this goes to readChallenge, which
                // expects the Parcel in os[1] because os[0] holds the creator.
                return dispatch(new Object[]{this, parcel}, 1428260181, -1428260180, System.identityHashCode(this));
            }

            @Override
            public final Object[] newArray(int i) {
                // The key is -970464864 + 970464867 = 3, so this goes to toChallengeArray with the
                // size in os[1]. That method dispatches again with a key sum of 0 to allocate the
                // array.
                return (Object[]) dispatch(new Object[]{this, Integer.valueOf(i)}, -970464864, 970464867, i);
            }

            // Same path as allocateChallenges: the key sum is 0.
            private static NativeChallenge[] newChallengeArray(int i) {
                return (NativeChallenge[]) dispatch(new Object[]{Integer.valueOf(i)}, -39371644, 39371644, i);
            }

            // Same path as constructChallenge: the key sum is 2.
            private static NativeChallenge challengeFromParcel(Parcel parcel) {
                return (NativeChallenge) dispatch(new Object[]{parcel}, 1888767297, -1888767295,
                        (int) System.currentTimeMillis());
            }
        };
        int i = cycleCounter + 71;
        cycleState = i % 128;
        int i1 = i % 2;
    }

    // Decodes an encoded string literal and stores the result in os[0].
    private static void decodeString(String s, int i, Object[] os) {
        Object o = s;
        int index = decodeIndex;
        int i2 = index + 7;
        decodeNextIndex = i2 % 128;
        int i3 = i2 % 2;
        if (s != null) {
            index += 105;
            decodeNextIndex = index % 128;
            int i4 = index % 2;
            o = s.toCharArray();
        }
        // A null input reaches this cast still null, and the transform then receives a null array.
        char[] chars = (char[]) o;
        CipherState state = new CipherState();
        // The key used is decodeKey XORed with a fixed mask, so initDecodeKey must have run first;
        // the static block calls it before anything else.
        char[] decoded = CipherState.transform(decodeKey ^ 0x1e22cd2f140bc253L, chars, i);
        state.index = 4;
        // Decoding starts at index 4. Each later character is XORed with one of the first four,
        // chosen by index % 4; for example, index 9 uses decoded[1]. Its position after those four
        // (offset = index - 4) also goes to decodeChar.
        while (state.index < decoded.length) {
            int i4 = decodeNextIndex + 119;
            decodeIndex = i4 % 128;
            int i5 = i4 % 2;
            state.offset = state.index - 4;
            decoded[state.index] = ChallengeResult.Cancelled.decodeChar(decoded[state.index] ^ decoded[state.index % 4],
                    state.offset, decodeKey);
            // Moves state.index forward; the loop ends only because of this call.
            InitializeResultKt.advance(state, state);
            int i6 = decodeNextIndex + 119;
            decodeIndex = i6 % 128;
            int i7 = i6 % 2;
        }
        // The first four characters are used only as mixing values and are dropped from the
        // result.
        os[0] = new String(decoded, 4, decoded.length - 4);
    }

    static void initDecodeKey() {
        decodeKey = 104427450390485355L;
    }

    NativeChallenge(JsonObject jsonObject) throws ThreeDS2ChallengeException {
        super(jsonObject);
        // Header and text are required. getOrThrow raises the parse failure instead of storing
        // null.
        this.challengeInfoHeader = JsonObjectExtensionsKt.getString(jsonObject, MessageField.CHALLENGE_INFO_HEADER).getOrThrow();
        this.challengeInfoText = JsonObjectExtensionsKt.getString(jsonObject, MessageField.CHALLENGE_INFO_TEXT).getOrThrow();
        // getAcsUiType comes from the parent, which is filled in by super(jsonObject), so this
        // must run after it. The label is optional only for OUT_OF_BAND challenges and required
        // for every other type.
        this.challengeInfoLabel = getAcsUiType() == ChallengeType.OUT_OF_BAND
                ? JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.CHALLENGE_INFO_LABEL).getOrThrow()
                : JsonObjectExtensionsKt.getString(jsonObject, MessageField.CHALLENGE_INFO_LABEL).getOrThrow();
        // The field name is passed along so a value that cannot be parsed can be reported against
        // CHALLENGE_INFO_TEXT_INDICATOR.
        this.textIndicator = BooleanType.of(JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.CHALLENGE_INFO_TEXT_INDICATOR).getOrThrow(), MessageField.CHALLENGE_INFO_TEXT_INDICATOR);
        this.resendInfoLabel = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.RESEND_INFO_LABEL).getOrThrow();
        this.whyInfoLabel = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.WHY_INFO_LABEL).getOrThrow();
        this.whyInfoText = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.WHY_INFO_TEXT).getOrThrow();
        this.expandInfoLabel = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.EXPAND_INFO_LABEL).getOrThrow();
        this.expandInfoText = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.EXPAND_INFO_TEXT).getOrThrow();
        // Both images are parsed by Image.parse from their own message fields.
        this.issuerImage = Image.parse(jsonObject, MessageField.ISSUER_IMAGE);
        this.psImage = Image.parse(jsonObject, MessageField.PS_IMAGE);
        String str = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.WHITELISTING_INFO_TEXT).getOrThrow();
        this.whitelistingInfoText = str;
        // The limit is 64 characters: a 64-character text is kept, while a 65-character one
        // throws. An absent text is allowed.
        if (str != null && str.length() > 64) {
            int i = android.os.Process.myTid() >> 22;
            Object[] os = new Object[1];
            decodeString("", i, os);
            String message = ((String) os[0]).intern();
            // Reports the field as too long, with the DATA_ELEMENT_INVALID_FORMAT error type,
            // naming WHITELISTING_INFO_TEXT.
            throw new ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.MESSAGE_FIELD_TOO_LONG, MessageField.WHITELISTING_INFO_TEXT);
        }
    }

    /**
     * Reads must follow writeToParcel's write order exactly, parent data first. Changing the order
     * in one method without the other shifts every later field.
     */
    protected NativeChallenge(Parcel parcel) {
        super(parcel);
        this.challengeInfoHeader = parcel.readString();
        this.challengeInfoText = parcel.readString();
        this.challengeInfoLabel = parcel.readString();
        // The indicator was written as its enum name, so BooleanType.of turns that string back
        // into the value.
        this.textIndicator = BooleanType.of(parcel.readString());
        // The remaining fields are read only when the indicator resolved; otherwise construction
        // fails with the decoded message below.
        if (this.textIndicator != null) {
            resendInfoLabel = parcel.readString();
            whyInfoLabel = parcel.readString();
            whyInfoText = parcel.readString();
            expandInfoLabel = parcel.readString();
            expandInfoText = parcel.readString();
            issuerImage = parcel.readParcelable(Image.class.getClassLoader());
            psImage = parcel.readParcelable(Image.class.getClassLoader());
            whitelistingInfoText = parcel.readString();
            return;
        }
        int i = TextUtils.indexOf("", '0', 0, 0) + 1;
        Object[] os = new Object[1];
        decodeString("", i, os);
        String message = ((String) os[0]).intern();
        throw new RuntimeException(message);
    }

    @Override
    public boolean equals(Object obj) {
        int i = cycleState + 59;
        int i1 = i % 128;
        cycleCounter = i1;
        int i2 = i % 2;
        boolean result = false;
        if (this == obj) {
            int i3 = i1 + 73;
            cycleState = i3 % 128;
            if (i3 % 2 == 0) {
                result = true;
            }
            i1 += 39;
            cycleState = i1 % 128;
            if (i1 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return result;
        }
        if (obj != null) {
            i1 += 29;
            cycleState = i1 % 128;
            if (i1 % 2 != 0) {
                Class<?> ownClass = getClass();
                Class<?> otherClass = obj.getClass();
                int i3 = 57 / 0;
                if (ownClass != otherClass) {
                    return false;
                }
            } else if (getClass() != obj.getClass()) {
                return false;
            }
            // The parent comparison runs before any field of this class is checked.
            if (!super.equals(obj)) {
                return false;
            }
            NativeChallenge other = (NativeChallenge) obj;
            // Objects.equals is used so that two null strings count as equal.
            if (!Objects.equals(this.challengeInfoHeader, other.challengeInfoHeader)) {
                int i3 = cycleState + 77;
                cycleCounter = i3 % 128;
                int i4 = i3 % 2;
                return false;
            }
            if (Objects.equals(this.challengeInfoText, other.challengeInfoText)) {
                if (!Objects.equals(this.challengeInfoLabel, other.challengeInfoLabel)) {
                    return false;
                }
                // Compared by reference, as with enum constants.
                if (this.textIndicator != other.textIndicator) {
                    return false;
                }
                return Objects.equals(this.resendInfoLabel, other.resendInfoLabel);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int i = cycleCounter + 21;
        cycleState = i % 128;
        int i1 = i % 2;
        // Each step multiplies the running value by 31 and adds the next field's hash, with 0 for
        // null: ((((p*31 + h)*31 + t)*31 + l)*31 + ind)*31 + r.
        int i2 = super.hashCode() * 31;
        String header = this.challengeInfoHeader;
        int i3 = 0;
        int headerHash;
        if (header != null) {
            int i4 = cycleState + 27;
            cycleCounter = i4 % 128;
            if (i4 % 2 == 0) {
                header.hashCode();
                ((Object) null).hashCode();
                throw null;
            }
            headerHash = header.hashCode();
        } else {
            headerHash = 0;
        }
        int i4 = (i2 + headerHash) * 31;
        String text = this.challengeInfoText;
        int textHash;
        if (text != null) {
            textHash = text.hashCode();
            int i5 = cycleState + 41;
            cycleCounter = i5 % 128;
            int i6 = i5 % 2;
        } else {
            textHash = 0;
        }
        int i5 = (i4 + textHash) * 31;
        String label = this.challengeInfoLabel;
        int i6 = (i5 + (label != null ? label.hashCode() : 0)) * 31;
        BooleanType indicator = this.textIndicator;
        int indicatorHash;
        if (indicator != null) {
            int i7 = cycleCounter + 107;
            cycleState = i7 % 128;
            if (i7 % 2 != 0) {
                indicator.hashCode();
                throw null;
            }
            indicatorHash = indicator.hashCode();
        } else {
            indicatorHash = 0;
        }
        int i7 = (i6 + indicatorHash) * 31;
        String resendLabel = this.resendInfoLabel;
        if (resendLabel != null) {
            int i8 = cycleCounter + 77;
            cycleState = i8 % 128;
            i3 = resendLabel.hashCode();
        }
        // i3 is still 0 here when the resend label is null, so a null field adds nothing to the
        // last step.
        return i7 + i3;
    }

    @Override
    public int describeContents() {
        int i = cycleState + 75;
        cycleCounter = i % 128;
        return i % 2 == 0 ? 1 : 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int i1 = cycleState + 9;
        cycleCounter = i1 % 128;
        int i2 = i1 % 2;
        super.writeToParcel(parcel, i);
        parcel.writeString(this.challengeInfoHeader);
        parcel.writeString(this.challengeInfoText);
        parcel.writeString(this.challengeInfoLabel);
        // Stored as the enum name for BooleanType.of to read back. This dereferences
        // textIndicator, which clear sets to null.
        parcel.writeString(this.textIndicator.name());
        parcel.writeString(this.resendInfoLabel);
        parcel.writeString(this.whyInfoLabel);
        parcel.writeString(this.whyInfoText);
        parcel.writeString(this.expandInfoLabel);
        parcel.writeString(this.expandInfoText);
        parcel.writeParcelable(this.issuerImage, i);
        parcel.writeParcelable(this.psImage, i);
        parcel.writeString(this.whitelistingInfoText);
        int i3 = cycleState + 107;
        cycleCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    @Override
    public void clear() {
        super.clear();
        this.challengeInfoHeader = null;
        this.challengeInfoText = null;
        this.challengeInfoLabel = null;
        this.textIndicator = null;
        this.resendInfoLabel = null;
        this.whyInfoLabel = null;
        this.whyInfoText = null;
        this.expandInfoLabel = null;
        this.expandInfoText = null;
        // Each image is cleared before the reference is dropped, so its own data is released too.
        if (this.issuerImage != null) {
            this.issuerImage.clear();
            this.issuerImage = null;
            int i = cycleCounter + 3;
            cycleState = i % 128;
            int i1 = i % 2;
        }
        if (this.psImage != null) {
            this.psImage.clear();
            this.psImage = null;
            int i = cycleCounter + 91;
            cycleState = i % 128;
            int i1 = i % 2;
        }
        this.whitelistingInfoText = null;
    }

    public String getChallengeInfoHeader() {
        int i = cycleCounter + 57;
        cycleState = i % 128;
        String header;
        if (i % 2 != 0) {
            header = this.challengeInfoHeader;
            int i1 = 31 / 0;
        } else {
            header = this.challengeInfoHeader;
        }
        return header;
    }

    public String getChallengeInfoText() {
        int i = cycleCounter + 7;
        int i1 = cycleState = i % 128;
        int i2 = i % 2;
        String str = this.challengeInfoText;
        int i3 = i1 + 117;
        cycleCounter = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    public String getChallengeInfoLabel() {
        int state = cycleState;
        int i = state + 81;
        cycleCounter = i % 128;
        String str;
        if (i % 2 == 0) {
            str = this.challengeInfoLabel;
            int i1 = 7 / 0;
        } else {
            str = this.challengeInfoLabel;
        }
        state += 107;
        cycleCounter = state % 128;
        int i1 = state % 2;
        return str;
    }

    public boolean shouldShowChallengeInfoTextIndicator() {
        int i = cycleCounter + 87;
        cycleState = i % 128;
        int i1 = i % 2;
        // Delegates to the indicator value; the indicator is set whenever the instance was built
        // from a Parcel.
        boolean isTrue = this.textIndicator.isTrue();
        int i2 = cycleCounter + 61;
        cycleState = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 32 / 0;
        }
        return isTrue;
    }

    public String getResendInformationLabel() {
        int i = cycleCounter + 47;
        cycleState = i % 128;
        if (i % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return this.resendInfoLabel;
    }

    public String getWhyInfoLabel() {
        int i = cycleState + 109;
        int i1 = cycleCounter = i % 128;
        int i2 = i % 2;
        String str = this.whyInfoLabel;
        int i3 = i1 + 115;
        cycleState = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    public String getWhyInfoText() {
        int counter = cycleCounter;
        int i = counter + 77;
        cycleState = i % 128;
        if (i % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        String str = this.whyInfoText;
        counter += 101;
        cycleState = counter % 128;
        int i1 = counter % 2;
        return str;
    }

    public String getExpandInfoLabel() {
        int i = cycleCounter + 43;
        int i1 = cycleState = i % 128;
        int i2 = i % 2;
        String str = this.expandInfoLabel;
        int i3 = i1 + 17;
        cycleCounter = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 28 / 0;
        }
        return str;
    }

    public String getExpandInfoText() {
        int state = cycleState;
        int i = state + 17;
        cycleCounter = i % 128;
        int i1 = i % 2;
        String str = this.expandInfoText;
        int i2 = state + 33;
        cycleCounter = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    public Image getIssuerImage() {
        int state = cycleState;
        int i = state + 97;
        cycleCounter = i % 128;
        int i1 = i % 2;
        Image image = this.issuerImage;
        int i2 = state + 121;
        cycleCounter = i2 % 128;
        if (i2 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return image;
    }

    public Image getPsImage() {
        int state = cycleState;
        int i = state + 97;
        cycleCounter = i % 128;
        int i1 = i % 2;
        Image image = this.psImage;
        int i2 = state + 19;
        cycleCounter = i2 % 128;
        int i3 = i2 % 2;
        return image;
    }

    /**
     * Returns at most 64 characters for an instance built from JSON, or null when the message had
     * no such text.
     */
    public String getWhitelistingInfoText() {
        int counter = cycleCounter;
        int i = counter + 61;
        cycleState = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        String str = this.whitelistingInfoText;
        counter += 87;
        cycleState = counter % 128;
        int i1 = counter % 2;
        return str;
    }

}
