/*
 * Represents a native challenge that also carries a label for its submit-authentication action,
 * built either from a JSON message or from a Parcel. The JSON constructor lets the parent parse
 * the shared fields before reading the label. For Parcel round trips, writeToParcel writes the
 * parent's fields before the label, and the Parcel constructor reads them back in that order.
 * CREATOR routes its Parcelable callbacks through provide, which dispatches on two integer keys to
 * handlers that either unparcel an instance or allocate an array. The getter and every overridden
 * method also advance two static counters, state and sequence, each reduced modulo 128.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;

import java.util.Objects;

import kotlinx.serialization.json.JsonObject;

public class NativeChallengeWithInput extends NativeChallenge {
    /**
     * Lets the platform rebuild instances from a Parcel. Both callbacks go through provide instead
     * of calling the constructor directly. The creator keeps its own state and sequence counters,
     * separate from the outer class's counters of the same names.
     */
    public static final Parcelable.Creator<NativeChallengeWithInput> CREATOR = new Parcelable.Creator<NativeChallengeWithInput>() {
        private static int state = 1;
        private static int sequence = 0;

        // The selector depends only on first, second and noise. A value of 1 picks newInput, 2
        // picks createFromArgs, 3 picks the array branch, and any other value picks
        // newInputArrayFromArgs. args is passed on unchanged, so each caller must build the layout
        // the chosen handler casts: a Parcel at index 0 for newInput, the creator then a Parcel
        // for createFromArgs, a Number at index 0 for newInputArrayFromArgs, and the creator then
        // a Number for the array branch.
        public static Object provide(Object[] args, int first, int second, int noise) {
            int notSecond = ~second;
            // selects the operation from the first two arguments
            int selector = first * 367 + second * 367 + (first | second) * (-366) + ((~(notSecond | noise)) | first) * (-366)
                    + ((~(first | notSecond | noise)) | (~(second | (~first)))) * 366;
            Object result;
            if (selector != 1) {
                if (selector != 2) {
                    if (selector != 3) {
                        result = newInputArrayFromArgs(args);
                    } else {
                        // Reads the requested length from args[1] and re-enters provide with the
                        // key pair newInputArray uses, so the array is allocated in a nested
                        // dispatch.
                        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) args[0];
                        int length = ((Number) args[1]).intValue();
                        int counter = state;
                        int low = counter & 11;
                        int high = -(-((counter ^ 11) | low));
                        int mixed = ((low | high) << 1) - (high ^ low);
                        sequence = mixed % 128;
                        int parity = mixed % 2;
                        result = (NativeChallengeWithInput[]) provide(new Object[]{Integer.valueOf(length)},
                                -1427556184, 1427556184, length);
                        int counterAfter = state;
                        int lowAfter = counterAfter & 67;
                        int mixedAfter = (((counterAfter ^ 67) | lowAfter) << 1) - ((counterAfter | 67) & (~lowAfter));
                        sequence = mixedAfter % 128;
                    }
                } else {
                    result = createFromArgs(args);
                }
            } else {
                result = newInput(args);
            }
            return result;
        }

        // Takes the creator at index 0 and the Parcel at index 1, repacks only the Parcel into a
        // one-element array, and re-enters provide with the key pair readInput uses. The noise
        // argument is the current time truncated to int, so it varies from call to call while the
        // keys stay fixed.
        private static Object createFromArgs(Object[] objArr) {
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) objArr[0];
            Parcel parcel = (Parcel) objArr[1];
            // The bit operations below add 93, so state becomes (sequence + 93) modulo 128; for
            // example, sequence 0 gives 93.
            int counter = sequence;
            int flipped = (counter & (~93)) | ((~counter) & 93);
            int shifted = (counter & 93) << 1;
            int mixed = ((flipped | shifted) << 1) - (shifted ^ flipped);
            state = mixed % 128;
            int parity = mixed % 2;
            Object[] objArr2 = new Object[1];
            if (parity == 0) {
                objArr2[0] = parcel;
                NativeChallengeWithInput created = (NativeChallengeWithInput) provide(objArr2, 1043560590, -1043560589,
                        (int) System.currentTimeMillis());
                throw null;
            }
            objArr2[0] = parcel;
            NativeChallengeWithInput created = (NativeChallengeWithInput) provide(objArr2, 1043560590, -1043560589,
                    (int) System.currentTimeMillis());
            int counterAfter = state;
            int mixedAfter = (counterAfter & 93) + (counterAfter | 93);
            sequence = mixedAfter % 128;
            return created;
        }

        // The Parcel constructor reads the parent's fields and then the label, starting at the
        // parcel's current read position.
        private static Object newInput(Object[] objArr) {
            Parcel parcel = (Parcel) objArr[0];
            NativeChallengeWithInput nativeChallengeWithInput = new NativeChallengeWithInput(parcel);
            int counter = sequence;
            // This expression reduces to sequence + 93, so state again ends as (sequence + 93)
            // modulo 128.
            int mixed = ((counter | 93) << 1) - ~-(((~counter) & 93) | (counter & (~93))) - 1;
            state = mixed % 128;
            if (mixed % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return nativeChallengeWithInput;
        }

        // Allocates an array of the requested length with every slot null. A negative length makes
        // the allocation throw NegativeArraySizeException.
        private static Object newInputArrayFromArgs(Object[] objArr) {
            int length = ((Number) objArr[0]).intValue();
            int counter = sequence;
            // This reduces to sequence + 31; for example, sequence 47 gives 78 in both reduced and
            // state.
            int mixed = ((counter & (~31)) | ((~counter) & 31)) + ((counter & 31) << 1);
            int reduced = mixed % 128;
            state = reduced;
            int parity = mixed % 2;
            NativeChallengeWithInput[] inputs = new NativeChallengeWithInput[length];
            if (parity == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            int xorPart = reduced ^ 69;
            // This reduces to reduced + 69, so sequence becomes (state + 69) modulo 128; for
            // example, 78 gives 19.
            int mixedAfter = (((reduced & 69) | xorPart) << 1) - ~-xorPart - 1;
            sequence = mixedAfter % 128;
            return inputs;
        }

        @Override
        public final NativeChallengeWithInput createFromParcel(Parcel parcel) {
            // Passes the creator and the parcel, the layout createFromArgs expects. The identity
            // hash is used only as the noise input to the selector.
            return (NativeChallengeWithInput) provide(new Object[]{this, parcel}, 1420179068, -1420179066,
                    System.identityHashCode(this));
        }

        @Override
        public final NativeChallengeWithInput[] newArray(int size) {
            // Passes the creator and the size boxed as an Integer, the layout the array branch
            // casts.
            return (NativeChallengeWithInput[]) provide(new Object[]{this, Integer.valueOf(size)}, 870525957, -870525954, size);
        }

        private static NativeChallengeWithInput[] newInputArray(int size) {
            // Uses the same key pair that the array branch passes when it re-enters provide.
            return (NativeChallengeWithInput[]) provide(new Object[]{Integer.valueOf(size)}, -1427556184, 1427556184, size);
        }

        private static NativeChallengeWithInput readInput(Parcel parcel) {
            // Uses the same key pair that createFromArgs passes when it re-enters provide.
            return (NativeChallengeWithInput) provide(new Object[]{parcel}, 1043560590, -1043560589,
                    (int) System.currentTimeMillis());
        }
    };
    /**
     * Set by both constructors, nulled by clear, and written after the parent's fields in
     * writeToParcel.
     */
    private String submitAuthenticationLabel;
    private static int state = 0;
    private static int sequence = 1;

    static {
        // state is 0 when this block runs, so sequence becomes (0 + 48 - 1) modulo 128 = 47.
        int counter = state;
        int mixed = (counter ^ 48) + ((counter & 48) << 1) - 1;
        sequence = mixed % 128;
        int parity = mixed % 2;
    }

    NativeChallengeWithInput(JsonObject jsonObject) throws ThreeDS2ChallengeException {
        // The parent parses its shared fields first. The label is then fetched through getOrThrow,
        // so a failed lookup ends construction with an exception instead of storing a value.
        super(jsonObject);
        this.submitAuthenticationLabel = JsonObjectExtensionsKt.getString(jsonObject, MessageField.SUBMIT_AUTHENTICATION_LABEL).getOrThrow();
    }

    protected NativeChallengeWithInput(Parcel parcel) {
        // Must read in exactly the order writeToParcel writes: the parent's fields through
        // super(parcel), then one string. Swapping the two steps would misalign every read that
        // follows.
        super(parcel);
        this.submitAuthenticationLabel = parcel.readString();
    }

    public String getSubmitAuthenticationLabel() {
        int counter = sequence;
        // These steps reduce to sequence + 3. The odd case is handled before the label is read.
        int doubled = ((counter ^ 3) | (counter & 3)) << 1;
        int negated = -((counter & (~3)) | ((~counter) & 3));
        int mixed = (doubled & negated) + (doubled | negated);
        state = mixed % 128;
        if (mixed % 2 != 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        String label = this.submitAuthenticationLabel;
        // Computed from the counter value read at entry, so state ends as (sequence + 95) modulo
        // 128; for example, 47 gives 14.
        int mixedAfter = ((counter | 95) << 1) - ~-(counter ^ 95) - 1;
        state = mixedAfter % 128;
        return label;
    }

    @Override
    public void clear() {
        int counter = sequence;
        int low = counter & 51;
        int mixed = low + ((counter ^ 51) | low);
        state = mixed % 128;
        if (mixed % 2 != 0) {
            super.clear();
            this.submitAuthenticationLabel = null;
            throw null;
        }
        // Resets the parent's fields first, then drops the label, so the getter returns null
        // afterwards.
        super.clear();
        this.submitAuthenticationLabel = null;
        int counterAfter = sequence;
        int lowAfter = counterAfter & 87;
        int mixedAfter = lowAfter - ~-(-((counterAfter ^ 87) | lowAfter)) - 1;
        state = mixedAfter % 128;
        if (mixedAfter % 2 != 0) {
            int fault = 31 / 0;
        }
    }

    /**
     * Returns true at once for the same reference. Otherwise the argument must be non-null, of
     * exactly the same runtime class (so a subclass instance does not match), and equal by the
     * parent's rules. The labels are then compared with Objects.equals, under which two null
     * labels are equal.
     */
    @Override
    public boolean equals(Object obj) {
        int counter = state;
        int low = counter & 7;
        int mixed = low - ~-(-((counter ^ 7) | low)) - 1;
        int seed = mixed % 128;
        sequence = seed;
        int parity = mixed % 2;
        if (this == obj) {
            int andPart = counter & 79;
            int next = (((counter ^ 79) | andPart) << 1) - ((~andPart) & (counter | 79));
            sequence = next % 128;
            int last = (-1 << 1) - ~((counter ^ 72) + ((counter & 72) << 1));
            sequence = last % 128;
            return true;
        }
        if (obj != null) {
            int xorPart = seed ^ 17;
            int carry = (seed & 17) << 1;
            int next = (xorPart ^ carry) + ((carry & xorPart) << 1);
            state = next % 128;
            if (next % 2 != 0) {
                obj.getClass();
                throw null;
            }
            if (getClass() == obj.getClass()) {
                if (super.equals(obj)) {
                    NativeChallengeWithInput other = (NativeChallengeWithInput) obj;
                    boolean equals = Objects.equals(this.submitAuthenticationLabel, other.submitAuthenticationLabel);
                    int current = state;
                    int flipped = (current & (~87)) | ((~current) & 87);
                    int shifted = -(-((current & 87) << 1));
                    int last = ((flipped | shifted) << 1) - (shifted ^ flipped);
                    sequence = last % 128;
                    if (last % 2 == 0) {
                        int fault = 30 / 0;
                    }
                    return equals;
                }
                // Same class but the parent's fields differ, so the result is false without
                // comparing labels.
                int current = state;
                int stepped = current + 19;
                sequence = stepped % 128;
                int last = ((current & (~31)) | ((~current) & 31)) - ~-(-((current & 31) << 1)) - 1;
                sequence = last % 128;
                return false;
            }
        }
        // Reached when the argument is null or of a different class.
        int current = state;
        int last = (-1 << 1) - (-1 ^ ((current & 34) + (current | 34)));
        sequence = last % 128;
        if (last % 2 == 0) {
            Object obj2 = null;
            obj2.hashCode();
            throw null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int counter = sequence;
        int xorPart = counter ^ 117;
        int carry = -(-((counter & 117) << 1));
        // Reduces to sequence + 117. The parent's hash is scaled by 7 when that sum is odd and by
        // 31 otherwise.
        int mixed = ((xorPart | carry) << 1) - (carry ^ xorPart);
        state = mixed % 128;
        int base;
        int labelHash;
        if (mixed % 2 != 0) {
            base = super.hashCode() * 7;
        } else {
            base = super.hashCode() * 31;
        }
        // A null label contributes 0, so a cleared object hashes from its parent's fields alone.
        if (this.submitAuthenticationLabel != null) {
            labelHash = this.submitAuthenticationLabel.hashCode();
            int current = state;
            int next = (current & 93) - ~-(-(current | 93)) - 1;
            sequence = next % 128;
            int parity = next % 2;
        } else {
            int current = state;
            int next = ((current | 27) << 1) - (current ^ 27);
            sequence = next % 128;
            int parity = next % 2;
            labelHash = 0;
        }
        // The identity hash enters the expression below but cancels out. Checking all eight bit
        // combinations of base, label hash and identity, the weighted terms sum to base +
        // labelHash, so the result depends on those two alone.
        int identity = System.identityHashCode(this);
        // the combined hash is written in mixed boolean-arithmetic form
        int labelTerm = labelHash * 677;
        int baseTerm = -(-(base * (-675)));
        int sum = (labelTerm ^ baseTerm) + ((labelTerm & baseTerm) << 1);
        int labelOrIdentity = (labelHash ^ identity) | (labelHash & identity);
        int notBase = ~base;
        int orTerm = -(-(((labelOrIdentity & notBase) | (((~notBase) & labelOrIdentity) | ((~labelOrIdentity) & notBase))) * (-676)));
        int notLabel = ~labelHash;
        int baseOnly = ~((notBase & notLabel) | ((~notBase) & labelHash) | (notBase & labelHash));
        int notIdentity = ~identity;
        int labelMask = (notLabel & notIdentity) | ((~notIdentity) & labelHash);
        int labelWithoutIdentity = notIdentity & labelHash;
        int maskComplement = ~((labelMask & labelWithoutIdentity) | (labelMask ^ labelWithoutIdentity));
        int partialHash = (((~orTerm) & sum) | ((~sum) & orTerm)) + ((orTerm & sum) << 1)
                - ~(((maskComplement & baseOnly) | (((~maskComplement) & baseOnly) | ((~baseOnly) & maskComplement))) * 676) - 1;
        int invertedLabel = ~labelHash;
        int neither = invertedLabel & notBase;
        int either = (invertedLabel | notBase) & (~neither);
        int bothSet = ~((either & neither) | (either ^ neither));
        int identityMask = ((~identity) | identity) & notIdentity;
        int maskAnd = notBase & identityMask;
        int maskXor = (notBase | identityMask) & (~maskAnd);
        int maskNone = ~((maskXor & maskAnd) | (maskXor ^ maskAnd));
        int pairXor = bothSet ^ maskNone;
        int pairAnd = bothSet & maskNone;
        int pairOr = (pairAnd & pairXor) | (pairXor ^ pairAnd);
        int baseOrLabel = (base & labelHash) | (labelHash ^ base);
        int allXor = baseOrLabel ^ identity;
        int allAnd = baseOrLabel & identity;
        int allOr = (allAnd & allXor) | (allXor ^ allAnd);
        int noneSet = (allOr | (~allOr)) & (~allOr);
        int finalAnd = pairOr & noneSet;
        int finalTerm = -(-((((noneSet | pairOr) & (~finalAnd)) | finalAnd) * 676));
        // For example, with super.hashCode() equal to 2 in the 31 branch and a label of "a" (hash
        // 97), base is 62 and the result is 159. Larger values wrap on int overflow like ordinary
        // Java addition.
        int hash = (partialHash ^ finalTerm) + ((finalTerm & partialHash) << 1);
        int current = state;
        int xorTail = current ^ 67;
        int carryTail = -(-((current & 67) << 1));
        int tail = (xorTail ^ carryTail) + ((carryTail & xorTail) << 1);
        sequence = tail % 128;
        if (tail % 2 == 0) {
            Object obj2 = null;
            obj2.hashCode();
            throw null;
        }
        return hash;
    }

    @Override
    public int describeContents() {
        int counter = sequence;
        int low = counter & 23;
        // Reduces to sequence + 23. state is then overwritten from the same entry value as
        // (sequence + 73) modulo 128; for example, 47 gives 120.
        int mixed = low + ((counter ^ 23) | low);
        state = mixed % 128;
        int parity = mixed % 2;
        int lowAfter = counter & 73;
        int mixedAfter = lowAfter + ((counter ^ 73) | lowAfter);
        state = mixedAfter % 128;
        // Returning 0 tells the platform that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int counter = sequence;
        int doubled = ((counter ^ 119) | (counter & 119)) << 1;
        int negated = -(((~counter) & 119) | (counter & (~119)));
        // Reduces to sequence + 119, and the parity of that sum selects the path below.
        int mixed = (doubled & negated) + (negated | doubled);
        state = mixed % 128;
        if (mixed % 2 != 0) {
            super.writeToParcel(parcel, flags);
            parcel.writeString(this.submitAuthenticationLabel);
            throw null;
        }
        // The parent's fields go first and the label last as a string that may be null, mirroring
        // the read order in the Parcel constructor.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.submitAuthenticationLabel);
    }
}
