/*
 * Provides a parcelable text-input challenge whose two constructors hand the Parcel or JsonObject
 * straight to NativeChallengeWithInput. Its Parcelable.Creator sends both createFromParcel and
 * newArray through one static dispatch method. That method picks a branch from the sum of its
 * first two arguments, and the third argument never changes the choice. createFromParcel reaches
 * the Parcel constructor through createFromArgs, and newArray reaches an array allocation through
 * newArrayFromArgs.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;

import kotlinx.serialization.json.JsonObject;

public final class TextChallenge extends NativeChallengeWithInput implements Parcelable {

    public static final Parcelable.Creator<TextChallenge> CREATOR = new Parcelable.Creator() {
        private static int dispatchState;
        private static int dispatchSeed = 1;

        // Picks the handler from the three selector arguments.
        public static Object dispatch(Object[] args, int first, int second, int third) {
            // For every third value, the bitwise terms below add up to first + second. For
            // example, createFromParcel passes 1597018897 and -1597018897, which gives 0 and the
            // createFromArgs branch, while -697263424 + 697263426 = 2 selects array allocation.
            int notSecond = ~second;
            int notThird = ~third;
            int common = ~(notSecond | first) | ~(notSecond | notThird) | ~(notThird | first);
            int notFirst = ~first;
            int selector = first * -589 + second * 591 + (~(third | (notFirst | second)) | common) * 590 + common * -1180 + (~(notFirst | notThird) | ~(second | notThird)) * 590;
            Object result;
            if (selector != 1) {
                if (selector != 2) {
                    if (selector != 3) {
                        // Selector 0, or any value outside 1 to 3, lands here and unpacks the
                        // creator and Parcel from args.
                        result = createFromArgs(args);
                    } else {
                        // Selector 3 expects args[0] to be the Parcel; callers reach it with
                        // -1271362898 + 1271362901 = 3.
                        Parcel parcel = (Parcel) args[0];
                        TextChallenge challenge = new TextChallenge(parcel);
                        int seed = dispatchSeed;
                        // (s | 0x39) * 2 - (s ^ 0x39) equals s + 0x39, so a seed of 1 gives 58.
                        int next = ((seed | 0x39) << 1) - (seed ^ 0x39);
                        dispatchState = next % 128;
                        result = challenge;
                    }
                } else {
                    // Selector 2 expects args[0] to be the length as a Number and returns an array
                    // of that size with all entries null.
                    int size = ((Number) args[0]).intValue();
                    int seed = dispatchSeed;
                    int next = (seed ^ 0x25) + ((seed & 0x25) << 1);
                    dispatchState = next % 128;
                    result = new TextChallenge[size];
                    int after = ((seed | 0x73) << 1) - (seed ^ 0x73);
                    dispatchState = after % 128;
                }
            } else {
                // newArray reaches this branch because -2022424074 + 2022424075 = 1.
                result = newArrayFromArgs(args);
            }
            return result;
        }

        private static Object newArrayFromArgs(Object[] args) {
            Parcelable.Creator creator = (Parcelable.Creator) args[0];
            int size = ((Number) args[1]).intValue();
            int next = dispatchSeed + 83;
            dispatchState = next % 128;
            // Calls dispatch again with only the size, so selector 2 does the allocation.
            TextChallenge[] challenges = (TextChallenge[]) dispatch(new Object[]{Integer.valueOf(size)}, -697263424,
                    697263426, size);
            int seed = dispatchSeed;
            int after = (seed & 0x18) + (seed | 0x18) - 1;
            dispatchState = after % 128;
            if (after % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return challenges;
        }

        private static Object createFromArgs(Object[] args) {
            Parcelable.Creator creator = (Parcelable.Creator) args[0];
            Parcel parcel = (Parcel) args[1];
            int state = dispatchState;
            int merged = state | 0x55;
            int next = (merged << 1) - (~(state & 0x55) & merged);
            dispatchSeed = next % 128;
            if (next % 2 == 0) {
                TextChallenge challenge = (TextChallenge) dispatch(new Object[]{parcel}, -1271362898, 1271362901,
                        (int) System.currentTimeMillis());
                ((Object) null).hashCode();
                throw null;
            }
            TextChallenge challenge = (TextChallenge) dispatch(new Object[]{parcel}, -1271362898, 1271362901,
                    (int) System.currentTimeMillis());
            int seed = dispatchSeed;
            int shared = seed & 0x41;
            int doubled = (seed ^ 0x41 | shared) << 1;
            int negated = -((seed | 0x41) & ~shared);
            // These steps reduce to seed + 0x41: doubled is twice (seed | 0x41), negated is minus
            // (seed ^ 0x41), and the last line adds them.
            int after = (doubled ^ negated) + ((negated & doubled) << 1);
            dispatchState = after % 128;
            return challenge;
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            Object result = dispatch(new Object[]{this, parcel}, 1597018897, -1597018897, System.identityHashCode(this));
            return result;
        }

        @Override
        public final Object[] newArray(int i) {
            return (Object[]) dispatch(new Object[]{this, Integer.valueOf(i)}, -2022424074, 2022424075, i);
        }

        private static TextChallenge[] newTypedArray(int i) {
            return (TextChallenge[]) dispatch(new Object[]{Integer.valueOf(i)}, -697263424, 697263426, i);
        }

        private static TextChallenge createTyped(Parcel parcel) {
            return (TextChallenge) dispatch(new Object[]{parcel}, -1271362898, 1271362901,
                    (int) System.currentTimeMillis());
        }
    };
    private static int baseState = 1;
    private static int sharedState;

    static {
        int seed = baseState;
        // Uses the same add identity as above: baseState 1 plus 0x6d gives 110.
        int next = ((seed | 0x6d) << 1) - (seed ^ 0x6d);
        sharedState = next % 128;
    }

    /**
     * The creator's selector-3 branch calls this; the superclass does all the field reading.
     */
    protected TextChallenge(Parcel parcel) {
        super(parcel);
    }

    TextChallenge(JsonObject jsonObject) throws ThreeDS2ChallengeException {
        super(jsonObject);
    }
}
