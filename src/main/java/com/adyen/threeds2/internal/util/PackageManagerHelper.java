/*
 * Reports whether the app's recorded installer package equals one of a caller-supplied set of
 * package names, and reads the app's signing certificates through PackageManager, using one API
 * before Android API 28 and another from 28 on. Both static methods first fetch the PackageManager
 * and give a negative result, false or null, when it is absent. They share two static counters,
 * controlState and nextControlState, which calls step with mod-128 arithmetic. The counters only
 * feed parity checks between branches and are never part of a returned value.
 */
package com.adyen.threeds2.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.util.Collection;
import java.util.Iterator;

public final class PackageManagerHelper {
    // Control-flow state counters updated on every call.
    private static int nextControlState = 1;
    private static int controlState;

    /**
     * Instantiation is refused, so the helper is used only through its static methods.
     */
    private PackageManagerHelper() {
        throw new NoConstructorException();
    }

    /**
     * Returns true only when the installer name is non-null, non-empty and equal, by
     * case-sensitive String.equals, to some element of trustedPackages; a missing PackageManager,
     * a null or empty installer name, or no matching element each give false.
     */
    public static boolean isInstalledFromTrustedAppStore(Context context, Collection<String> trustedPackages) {
        int i = controlState;
        int i2 = i & 0x49;
        // ((i | 0x49) & ~(i & 0x49)) is i ^ 0x49, and subtracting ~-(-(2 * (i & 0x49))) and then 1
        // adds back 2 * (i & 0x49), so i3 is i + 73; from the initial 0 this gives 73.
        int i3 = ((i | 0x49) & ~i2) - ~-(-(i2 << 1)) - 1;
        nextControlState = i3 % 128;
        int i4 = i3 % 2;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            int i5 = nextControlState + 47;
            int i6 = i5 % 128;
            controlState = i6;
            int i7 = i5 % 2;
            int i8 = (i6 | 0x45) << 1;
            int i9 = -(i6 ^ 0x45);
            int i10 = ((i8 | i9) << 1) - (i8 ^ i9);
            nextControlState = i10 % 128;
            int i11 = i10 % 2;
            return false;
        }
        // Looks up which package installed this app, keyed by the app's own package name; a null
        // result skips the loop and reaches the final false.
        String installingPackage = packageManager.getInstallerPackageName(context.getPackageName());
        if (installingPackage != null) {
            int i5 = controlState;
            int i6 = (i5 ^ 0x6e) + ((i5 & 0x6e) << 1);
            int i7 = ~i6 + (i6 << 1);
            nextControlState = i7 % 128;
            if (i7 % 2 == 0) {
                installingPackage.isEmpty();
                ((Object) null).hashCode();
                throw null;
            }
            // An empty installer name is handled like null: both bypass the loop.
            if (!installingPackage.isEmpty()) {
                Iterator<String> it = trustedPackages.iterator();
                int i8 = controlState + 23;
                nextControlState = i8 % 128;
                int i9 = i8 % 2;
                while (it.hasNext()) {
                    int i10 = nextControlState + 81;
                    controlState = i10 % 128;
                    if (i10 % 2 != 0) {
                        it.next().equals(installingPackage);
                        ((Object) null).hashCode();
                        throw null;
                    }
                    // A non-matching element only steps the counters before the next element is
                    // read; the first match ends the loop with true, so duplicates in the
                    // collection change nothing.
                    if (!it.next().equals(installingPackage)) {
                        int i11 = controlState;
                        int i12 = (i11 ^ 0x65 | i11 & 0x65) << 1;
                        int i13 = -(~i11 & 0x65 | i11 & ~0x65);
                        int i14 = (i12 ^ i13) + ((i13 & i12) << 1);
                        nextControlState = i14 % 128;
                        int i15 = i14 % 2;
                        continue;
                    }
                    int i16 = nextControlState;
                    int i17 = i16 & 0x25;
                    int i18 = (i16 | 0x25) & ~i17;
                    int i19 = i17 << 1;
                    int i20 = ((i18 | i19) << 1) - (i18 ^ i19);
                    int i21 = i20 % 128;
                    controlState = i21;
                    int i22 = i20 % 2;
                    int i23 = (i21 & 0x2d) + (i21 | 0x2d);
                    nextControlState = i23 % 128;
                    if (i23 % 2 == 0) {
                        ((Object) null).hashCode();
                        throw null;
                    }
                    return true;
                }
                // Falling out of the loop means no element matched, which includes an empty
                // trustedPackages.
                int i24 = nextControlState;
                int i25 = (-1 << 1) - (0xffffffff ^ (i24 ^ 0x1c) + ((i24 & 0x1c) << 1));
                controlState = i25 % 128;
                return false;
            }
        }
        int i27 = nextControlState;
        int i28 = (i27 & 0x3b) + (i27 | 0x3b);
        controlState = i28 % 128;
        if (i28 % 2 != 0) {
            throw null;
        }
        return false;
    }

    /**
     * Returns null when there is no PackageManager, otherwise the array read from the app's
     * PackageInfo; if the lookup throws NameNotFoundException, the initial empty array is
     * returned.
     */
    public static Signature[] getAppSignatures(Context context) {
        PackageManager packageManager;
        int i = controlState;
        int i2 = (i ^ 4) + ((i & 4) << 1) - 1;
        nextControlState = i2 % 128;
        if (i2 % 2 == 0) {
            packageManager = context.getPackageManager();
            int i3 = 32 / 0;
        } else {
            packageManager = context.getPackageManager();
        }
        if (packageManager == null) {
            int i4 = nextControlState;
            int i5 = (i4 & 0x4f) + (i4 | 0x4f);
            controlState = i5 % 128;
            if (i5 % 2 != 0) {
                int i6 = 81 / 0;
            }
            return null;
        }
        // Starts empty so that a failed lookup yields a zero-length array rather than null.
        Signature[] signatureArr = new Signature[0];
        try {
            // Below API 28 the flag 64 (GET_SIGNATURES) fills PackageInfo.signatures; SigningInfo
            // exists only from API 28, where the flag 134217728 (GET_SIGNING_CERTIFICATES) fills
            // signingInfo.
            if (Build.VERSION.SDK_INT < 28) {
                signatureArr = packageManager.getPackageInfo(context.getPackageName(), 64).signatures;
                int i7 = nextControlState;
                int i8 = i7 & 0x15;
                int i9 = i8 + (i7 ^ 0x15 | i8);
                controlState = i9 % 128;
                int i10 = i9 % 2;
            } else {
                int i11 = nextControlState + 97;
                controlState = i11 % 128;
                int i12 = i11 % 2;
                SigningInfo signingInfo;
                boolean hasMultipleSigners;
                if (i12 == 0) {
                    signingInfo = packageManager.getPackageInfo(context.getPackageName(), 134217728).signingInfo;
                    hasMultipleSigners = signingInfo.hasMultipleSigners();
                } else {
                    signingInfo = packageManager.getPackageInfo(context.getPackageName(), 134217728).signingInfo;
                    hasMultipleSigners = signingInfo.hasMultipleSigners();
                    int i13 = 50 / 0;
                }
                // With several signers, the APK's current signers are returned because certificate
                // history applies only to a single signer; with one signer, its rotation history,
                // past certificates included, is returned.
                if (hasMultipleSigners) {
                    int i14 = (-1 << 1) - ~(controlState + 124);
                    nextControlState = i14 % 128;
                    int i15 = i14 % 2;
                    if (i15 != 0) {
                        signatureArr = signingInfo.getApkContentsSigners();
                    } else {
                        signingInfo.getApkContentsSigners();
                        ((Object) null).hashCode();
                        throw null;
                    }
                } else {
                    signatureArr = signingInfo.getSigningCertificateHistory();
                    int i16 = (-1 << 1) - ~(controlState + 32);
                    nextControlState = i16 % 128;
                    int i17 = i16 % 2;
                }
                int i18 = nextControlState;
                int i19 = i18 & 3;
                int i20 = ((i18 ^ 3 | i19) << 1) - ~-((i18 | 3) & ~i19) - 1;
                controlState = i20 % 128;
                int i21 = i20 % 2;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package not found: fall through with the signatures collected so far.
        }
        int i22 = controlState;
        int i23 = (-1 << 1) - ~((i22 & 0x2e) + (i22 | 0x2e));
        nextControlState = i23 % 128;
        if (i23 % 2 == 0) {
            int i24 = 39 / 0;
        }
        return signatureArr;
    }
}
