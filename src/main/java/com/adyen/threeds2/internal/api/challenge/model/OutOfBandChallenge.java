/*
 * Models an out-of-band challenge response built from JSON. The constructor reads the additional
 * info, app label, app URL and continue label, then scans the message extensions; each matching
 * extension replaces the label and URL with values from its own challenge data. Instances cross
 * process or component boundaries as Parcelables, so writeToParcel and the Parcel constructor must
 * keep the same field order, and the nested creator routes each call through a numeric dispatcher.
 * Extension matching compares against strings produced at runtime by decryptString, which depends
 * on decryptKey being set first in the static initializer.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;

import strings.cipher.CipherState;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.InitializeResultKt;
import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonObject;

/**
 * Holds the four out-of-band fields on top of the data kept by NativeChallenge, and adds them to
 * equality, hashing, parceling and clearing.
 */
public final class OutOfBandChallenge extends NativeChallenge {
    /**
     * Static counters shared by every instance and by the static methods, including decryptString;
     * each update reduces the value modulo 128, so they stay between 0 and 127.
     */
    private static int decryptSequence;

    private static int decryptSequenceNext = 1;

    /**
     * A second pair of shared counters, advanced by the instance methods, getters and extension
     * matching, with the same modulo 128 range.
     */
    private static int sequence = 0;

    private static int sequenceNext = 1;

    /**
     * Set only by initDecryptKey; decryptString reads it both as the decode key and as an argument
     * to decodeChar, so it must be set before the first string is built.
     */
    private static long decryptKey;
    /**
     * Writes its result into objectsOut[0] instead of returning it, so callers must pass an array
     * of length at least one. A null input skips the char conversion and reaches the cast below as
     * a String.
     */
    private static void decryptString(String encoded, int seed, Object[] objectsOut) {
        Object source = encoded;
        int counter = decryptSequence;
        int next = counter + 59;
        decryptSequenceNext = next % 128;
        toChars: {
            if (next % 2 == 0) {
                int trap = 43 / 0;
                if (encoded == null) {
                    break toChars;
                }
            } else if (encoded == null) {
                break toChars;
            }
            counter += 3;
            decryptSequenceNext = counter % 128;
            if (counter % 2 == 0) {
                encoded.toCharArray();
                ((Object) null).hashCode();
                throw null;
            }
            source = encoded.toCharArray();
        }
        // Only a char array converted from a non-null input is valid here; a String left in source
        // fails this cast.
        char[] cipherText = (char[]) source;

        CipherState decrypter = new CipherState();

        // The key is mixed with a fixed constant before use, and seed is passed through to the
        // decoder unchanged.
        char[] decryptedChars = CipherState.decode(decryptKey ^ 0x1e22cd2f140bc253L, cipherText, seed);

        // The first four characters serve as the XOR key for the remaining ones
        decrypter.index = 4;

        // Each position from 4 to the end is combined with one of the four leading characters,
        // chosen by index % 4, and decoded with offset index - 4; for example index 9 uses
        // character 1 and offset 5.
        while (decrypter.index < decryptedChars.length) {
            decrypter.offset = decrypter.index - 4;
            decryptedChars[decrypter.index] = ChallengeResult.Cancelled.decodeChar(decryptedChars[decrypter.index] ^ decryptedChars[decrypter.index % 4], decrypter.offset, decryptKey);

            // Nothing else in the loop changes decrypter.index, so the loop ends only through this
            // call.
            InitializeResultKt.advance(decrypter, decrypter);
        }
        // The four leading key characters are dropped: a decoded array of 10 characters yields a
        // 6-character string. An array shorter than 4 gives a negative count and String throws.
        String returnValue = new String(decryptedChars, 4, decryptedChars.length - 4);

        int after = decryptSequence + 91;
        decryptSequenceNext = after % 128;
        if (after % 2 == 0) {
            int trap = 2 / 0;
            objectsOut[0] = returnValue;
            return;
        }
        objectsOut[0] = returnValue;
    }

    /**
     * One-element immutable list built in the static initializer; isMatchingExtension accepts an
     * extension value only when it is null or contained here.
     */
    private static final List<String> KNOWN_VALUES;

    /**
     * Parcelable requires this public static field; the platform uses it to rebuild instances and
     * arrays.
     */
    public static final Parcelable.Creator<OutOfBandChallenge> CREATOR;

    /**
     * Optional in the response; absent keys go through getOptString instead of failing.
     */
    private String challengeAddInfo;

    /**
     * Taken first from the top-level response and replaced by any matching message extension.
     */
    private String oobAppLabel;

    private String oobAppUrl;

    /**
     * Read with getString rather than getOptString, so the response must contain it.
     */
    private String oobContinueLabel;

    /**
     * Reads the top-level fields before the extensions, because parseChallengeData overwrites
     * oobAppLabel and oobAppUrl and must run last for its values to stand. A read that getOrThrow
     * rejects aborts construction with ThreeDS2ChallengeException.
     */
    OutOfBandChallenge(JsonObject responseJson) throws ThreeDS2ChallengeException {
        super(responseJson);

        this.challengeAddInfo = JsonObjectExtensionsKt.getOptString(responseJson, MessageField.CHALLENGE_ADD_INFO).getOrThrow();
        this.oobAppLabel = JsonObjectExtensionsKt.getOptString(responseJson, MessageField.OOP_APP_LABEL).getOrThrow();
        this.oobAppUrl = JsonObjectExtensionsKt.getOptString(responseJson, MessageField.OOB_APP_URL).getOrThrow();
        this.oobContinueLabel = JsonObjectExtensionsKt.getString(responseJson, MessageField.OOB_CONTINUE_LABEL).getOrThrow();

        // Message Extensions
        this.parseMessageExtensions(responseJson);
    }

    /**
     * Reads the parent's data first, then the four strings in the same order writeToParcel writes
     * them; changing either order misaligns every later field.
     */
    protected OutOfBandChallenge(Parcel parcel) {
        super(parcel);

        challengeAddInfo = parcel.readString();
        oobAppLabel = parcel.readString();
        oobAppUrl = parcel.readString();
        oobContinueLabel = parcel.readString();
    }

    /**
     * Uses exact class comparison, then the parent's equality, then null-safe comparison of each
     * string field, so two null fields count as equal.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            sequence = (sequenceNext + 73) % 128;

            return true;
        }
        if (object != null) {
            int next = sequence + 19;
            sequenceNext = next % 128;
            if (next % 2 == 0) {
                object.getClass();
                throw null;
            }
            if (getClass() == object.getClass()) {
                if (!super.equals(object)) {
                    return false;
                }
                OutOfBandChallenge that = (OutOfBandChallenge) object;

                if (!Objects.equals(challengeAddInfo, that.challengeAddInfo)) {
                    return false;
                }
                if (!Objects.equals(oobAppLabel, that.oobAppLabel)) {
                    sequence = (sequenceNext + 75) % 128;
                    return false;
                }
                if (!Objects.equals(oobAppUrl, that.oobAppUrl)) {
                    sequenceNext = (sequence + 81) % 128;
                    return false;
                }
                return Objects.equals(oobContinueLabel, that.oobContinueLabel);
            }
        }
        return false;
    }

    /**
     * Combines the parent hash and the four fields in the same order as equals, multiplying by 31
     * between steps; a null field adds 0. With parent hash h and field hashes a, b, c, d the
     * result is (((h*31 + a)*31 + b)*31 + c)*31 + d.
     */
    @Override
    public final int hashCode() {
        int next = sequence + 125;
        sequenceNext = next % 128;
        int result;
        if (next % 2 == 0) {
            result = super.hashCode() % 53;
        } else {
            result = super.hashCode() * 31;
        }
        result = (result + (challengeAddInfo == null ? 0 : challengeAddInfo.hashCode())) * 31;
        int labelHash;
        if (oobAppLabel != null) {
            sequenceNext = (sequence + 97) % 128;
            labelHash = oobAppLabel.hashCode();
        } else {
            labelHash = 0;
        }
        result = (result + labelHash) * 31;
        int urlHash;
        if (oobAppUrl != null) {
            int urlNext = sequence + 81;
            sequenceNext = urlNext % 128;
            if (urlNext % 2 == 0) {
                oobAppUrl.hashCode();
                throw null;
            }
            urlHash = oobAppUrl.hashCode();
        } else {
            urlHash = 0;
        }
        result = (result + urlHash) * 31;
        result = result + (oobContinueLabel != null ? oobContinueLabel.hashCode() : 0);
        sequence = (sequenceNext + 63) % 128;
        return result;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public final int describeContents() {
        sequenceNext = (sequence + 111) % 128;
        return 0;
    }

    /**
     * Writes the parent's data and then the four strings in the order the Parcel constructor reads
     * them.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int next = sequence + 67;
        sequenceNext = next % 128;
        if (next % 2 != 0) {
            super.writeToParcel(dest, flags);

            dest.writeString(challengeAddInfo);
            dest.writeString(oobAppLabel);
            dest.writeString(oobAppUrl);
            dest.writeString(oobContinueLabel);
            sequenceNext = (sequence + 37) % 128;
            return;
        }
        super.writeToParcel(dest, flags);

        dest.writeString(challengeAddInfo);
        dest.writeString(oobAppLabel);
        dest.writeString(oobAppUrl);
        dest.writeString(oobContinueLabel);
        throw null;
    }

    /**
     * Runs the parent's clear and then drops the references to the four strings.
     */
    @Override
    public final void clear() {
        int next = sequence + 15;
        sequenceNext = next % 128;
        if (next % 2 != 0) {
            super.clear();
            challengeAddInfo = null;
            oobAppLabel = null;
            oobAppUrl = null;
            oobContinueLabel = null;
            int after = sequence + 99;
            sequenceNext = after % 128;
            if (after % 2 == 0) {
                throw null;
            }
            return;
        }
        super.clear();
        challengeAddInfo = null;
        oobAppLabel = null;
        oobAppUrl = null;
        oobContinueLabel = null;
        ((Object) null).hashCode();
        throw null;
    }

    public final String getChallengeAddInfo() {
        int counter = sequenceNext;
        sequence = (counter + 91) % 128;
        String value = challengeAddInfo;
        sequence = (counter + 23) % 128;
        return value;
    }

    public final String getOobAppLabel() {
        int next = sequenceNext + 5;
        sequence = next % 128;
        String label = oobAppLabel;
        if (next % 2 != 0) {
            int trap = 42 / 0;
        }
        return label;
    }

    /**
     * Returns the URL as stored, which may come from a matching message extension instead of the
     * top-level response.
     */
    public final String getOobAppURL() {
        int next = sequence + 21;
        int wrapped = next % 128;
        sequenceNext = wrapped;
        String url = oobAppUrl;
        if (next % 2 == 0) {
            int trap = 5 / 0;
        }
        wrapped += 83;
        sequence = wrapped % 128;
        if (wrapped % 2 != 0) {
            int trap = 17 / 0;
        }
        return url;
    }

    /**
     * Returns the continue label, the one field the JSON constructor requires.
     */
    public final String getOobContinueLabel() {
        int counter = sequenceNext;
        int next = counter + 107;
        sequence = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        String label = oobContinueLabel;
        counter++;
        sequence = counter % 128;
        return label;
    }

    static {
        // Must run before any decryptString call below, since decoding reads decryptKey.
        initDecryptKey();
        CREATOR = new OutOfBandChallengeCreator();
        // PointF.length(0, 0) is 0, so the comparison chain yields 0 and the seed becomes 1.
        float length = PointF.length(0F, 0F);
        int seed = (length > 0F ? 1 : length == 0F ? 0 : -1) + 1;
        Object[] objectsOut = new Object[1];
        decryptString("", seed, objectsOut);
        // Interned and wrapped in an immutable single-element list.
        KNOWN_VALUES = Collections.singletonList(((String) objectsOut[0]).intern());
        int next = sequence + 87;
        sequenceNext = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * A missing extension array leaves the top-level label and URL untouched. Every matching
     * extension overwrites them in turn, so with several matches the last one in array order wins.
     */
    private void parseMessageExtensions(JsonObject responseJson) throws ThreeDS2ChallengeException {
        sequenceNext = (sequence + 121) % 128;
        JsonArray optJsonArray = JsonObjectExtensionsKt.getOptJsonArray(responseJson, MessageField.MESSAGE_EXTENSION).getOrThrow();

        if (optJsonArray != null)
        {
            int next = sequence + 59;
            sequenceNext = next % 128;
            Iterator<MessageExtension> iterator;
            if (next % 2 == 0) {
                // fromJsonArray turns the raw array into MessageExtension objects before
                // iteration; its failures propagate from here.
                iterator = MessageExtension.fromJsonArray(optJsonArray).iterator();
                int trap = 95 / 0;
            } else {
                iterator = MessageExtension.fromJsonArray(optJsonArray).iterator();
            }
            while (iterator.hasNext())
            {
                sequenceNext = (sequence + 9) % 128;
                MessageExtension extension = iterator.next();
                // Non-matching extensions are skipped without reading their data.
                if (!isMatchingExtension(extension))
                {
                    continue;
                }
                int matchNext = sequence + 79;
                sequenceNext = matchNext % 128;
                if (matchNext % 2 == 0) {
                    this.parseChallengeData(extension);
                    ((Object) null).hashCode();
                    throw null;
                }
                this.parseChallengeData(extension);
            }
        }
    }

    /**
     * An extension matches only when three checks all pass: a runtime-built string equals the
     * value returned by MessageExtension.dispatch for this extension, another runtime-built string
     * equals its id, and its value is null or listed in KNOWN_VALUES.
     */
    private static boolean isMatchingExtension(MessageExtension extension) {
        Object[] objectsOut = new Object[1];
        // normalizeMetaState(0) yields 0, so the seed is 1.
        int firstSeed = 1 - KeyEvent.normalizeMetaState(0);
        decryptString("", firstSeed, objectsOut);
        boolean equals = ((String) objectsOut[0]).intern()
                .equals((String) MessageExtension.dispatch(new Object[]{extension}, 500102484, -500102484, System.identityHashCode(extension)));
        Object[] objectsOut2 = new Object[1];
        // lastIndexOf finds nothing in an empty string and returns -1, so the seed is 1.
        int secondSeed = -TextUtils.lastIndexOf("", '0', 0, 0);
        decryptString("", secondSeed, objectsOut2);
        boolean equals2 = ((String) objectsOut2[0]).intern().equals(extension.getId());

        boolean valueKnown;
        known: {
            // A null value counts as known; only a non-null value missing from KNOWN_VALUES
            // rejects the extension.
            if (extension.getValue() != null) {
                sequenceNext = (sequence + 111) % 128;
                if (!KNOWN_VALUES.contains(extension.getValue())) {
                    valueKnown = false;
                    break known;
                }
            }
            sequenceNext = (sequence + 125) % 128;
            valueKnown = true;
        }

        // The first check gates the other two; if it fails, the id and value results are ignored.
        if (equals)
        {
            int counter = sequenceNext;
            sequence = (counter + 93) % 128;
            if (equals2 && valueKnown)
            {
                sequence = (counter + 57) % 128;
                return true;
            }
        }

        return false;
    }

    /**
     * The challenge data object is read with getJsonObject, so a matched extension without it
     * fails with ThreeDS2ChallengeException. The label and URL are read as optional and both
     * replace the top-level values.
     */
    private void parseChallengeData(MessageExtension extension) throws ThreeDS2ChallengeException {
        sequenceNext = (sequence + 31) % 128;
        JsonObject jsonObject = JsonObjectExtensionsKt.getJsonObject(extension.getData(), MessageField.MESSAGE_EXTENSION_CHALLENGE_DATA).getOrThrow();
        this.oobAppLabel = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.OOP_APP_LABEL).getOrThrow();
        this.oobAppUrl = JsonObjectExtensionsKt.getOptString(jsonObject, MessageField.OOB_APP_URL).getOrThrow();
        int next = sequence + 79;
        sequenceNext = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * Static and package-visible; the static initializer calls it before building KNOWN_VALUES.
     */
    static void initDecryptKey() {
        decryptKey = 9076025001442236948L;
    }

    /**
     * Every Parcelable.Creator call is packed into an Object array and sent through dispatch,
     * which picks one of four helpers from the numeric arguments.
     */
    private static final class OutOfBandChallengeCreator implements Parcelable.Creator<OutOfBandChallenge> {
        /**
         * Shared counters for the creator helpers, each update reduced modulo 128.
         */
        private static int dispatchState = 0;

        private static int dispatchCounter = 1;

        // The three numbers encode which implementation to run
        public static Object dispatch(Object[] args, int key, int offset, int seed) {
            // The selector mixes key, offset and seed with bitwise NOT, AND and OR terms weighted
            // by multiples near 397; each call site passes a key and offset that fix which case
            // runs.
            int notKey = ~key;
            int notSeed = ~seed;
            int mask = ~(notKey | offset);
            int selector = key * 398 + offset * -396 + (~(notSeed | offset) | (~(notKey | notSeed) | mask)) * -397 + mask * -397
                    + (~(key | ~offset) | (seed | mask)) * 397;

            // Selectors 1 to 3 pick the array or parcel helpers; any other value falls through to
            // createFromParcelImpl.
            switch (selector)
            {
                case 1:
                    return allocateArray(args);
                case 2:
                    return newArrayImpl(args);
                case 3:
                    return newChallenge(args);
                default:
                    return createFromParcelImpl(args);
            }
        }

        /**
         * Expects args as [creator, parcel]; the creator is unused and the parcel is forwarded to
         * createChallengeFromParcel, which goes through dispatch again.
         */
        private static Object createFromParcelImpl(Object[] args) {
            OutOfBandChallengeCreator creator = (OutOfBandChallengeCreator) args[0];
            Parcel parcel = (Parcel) args[1];
            int next = dispatchCounter + 79;
            dispatchState = next % 128;
            if (next % 2 != 0) {
                createChallengeFromParcel(parcel);
                throw null;
            }
            OutOfBandChallenge challenge = createChallengeFromParcel(parcel);
            dispatchState = (dispatchCounter + 103) % 128;
            return challenge;
        }

        /**
         * Expects args as [creator, size] and forwards the size to newChallengeArray, a second
         * dispatch call.
         */
        private static Object newArrayImpl(Object[] args) {
            OutOfBandChallengeCreator creator = (OutOfBandChallengeCreator) args[0];
            int size = ((Number) args[1]).intValue();

            int next = dispatchCounter + 81;
            dispatchState = next % 128;
            if (next % 2 != 0) {
                newChallengeArray(size);
                ((Object) null).hashCode();
                throw null;
            }
            OutOfBandChallenge[] challenges = newChallengeArray(size);
            int after = dispatchCounter + 53;
            dispatchState = after % 128;
            if (after % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return challenges;
        }

        /**
         * Expects args as [parcel] and builds the instance with the Parcel constructor, which
         * reads fields in writeToParcel order.
         */
        private static Object newChallenge(Object[] args) {

            Parcel parcel = (Parcel) args[0];
            OutOfBandChallenge challenge = new OutOfBandChallenge(parcel);
            int next = dispatchState + 111;
            dispatchCounter = next % 128;
            if (next % 2 == 0) {
                throw null;
            }

            return challenge;
        }

        /**
         * Expects args as [size]; a negative size makes the array allocation throw
         * NegativeArraySizeException.
         */
        private static Object allocateArray(Object[] args) {
            int size = ((Number) args[0]).intValue();

            int next = dispatchState + 79;
            dispatchCounter = next % 128;

            OutOfBandChallenge[] challenges = new OutOfBandChallenge[size];
            int after = dispatchCounter + 97;
            dispatchState = after % 128;
            if (after % 2 != 0) {
                throw null;
            }

            return challenges;
        }

        /**
         * Passes this and the parcel, with the creator's identity hash as the seed.
         */
        @Override
        public final OutOfBandChallenge createFromParcel(Parcel parcel) {

            return (OutOfBandChallenge) OutOfBandChallengeCreator.dispatch(new Object[]{this, parcel}, 627402618, -627402618, System.identityHashCode(this));
        }

        /**
         * Passes this and the requested size, also used as the seed.
         */
        @Override
        public final OutOfBandChallenge[] newArray(int size) {

            return (OutOfBandChallenge[]) OutOfBandChallengeCreator.dispatch(new Object[]{this, size}, 1082979561, -1082979559, size);
        }

        /**
         * Passes only the size, matching the single-element layout allocateArray expects.
         */
        private static OutOfBandChallenge[] newChallengeArray(int size) {
            return (OutOfBandChallenge[]) OutOfBandChallengeCreator.dispatch(new Object[]{size}, 998769219, -998769218, size);
        }

        /**
         * Passes only the parcel, matching the single-element layout newChallenge expects; the
         * seed comes from the current time truncated to int.
         */
        private static OutOfBandChallenge createChallengeFromParcel(Parcel parcel) {
            return (OutOfBandChallenge) OutOfBandChallengeCreator.dispatch(new Object[]{parcel}, -1227542800, 1227542803, (int) System.currentTimeMillis());
        }

    }
}
