/*
 * Encrypts JSON payloads into JsonWebEncryption objects and keeps each CryptoContext it creates so
 * that they can be destroyed later. encrypt and clear pack their arguments into an Object array
 * and call dispatch, whose selector arithmetic sends encrypt to doEncrypt and clear to doClear.
 * doEncrypt serializes the payload to UTF-8 and records a fresh context from the generator. It
 * then calls a byte-array method on that context, found by a name rebuilt in decodeBytes, and
 * zeroes the bytes. doClear destroys the recorded contexts and sets the list to null, so encrypt
 * must not follow clear; stateIndex and stateBase are static counters stepped throughout.
 */
package com.adyen.threeds2.internal;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.jose.jwe.CryptoContextGenerator;
import com.adyen.threeds2.internal.jose.jwe.JsonWebEncryption;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadEncryptor {
    private static int stateIndex;
    private static int stateBase = 1;

    /**
     * Holds the contexts created by doEncrypt until doClear destroys them. It is null after clear,
     * and contexts.add in doEncrypt then fails.
     */
    private ArrayList<CryptoContext> contexts = new ArrayList<>();

    static {
        // Loads the decode table before any call can reach decodeBytes.
        initDecodeTable();
        stateIndex = 0;
        stateBase = 1;
    }

    // Routes to the encryption or the clearing implementation depending on the selector arguments.
    public static Object dispatch(Object[] args, int first, int second, int third) {
        int notSecond = ~second;
        int thirdOnly = ~(~third | second);
        int notFirst = ~first;
        return first * -1939 + second * 971 + (~(notSecond | first) | thirdOnly) * -970 + ~(second | notFirst) * 1940
                + (~(notFirst | notSecond) | thirdOnly) * 970 != 1 ? doEncrypt(args) : doClear(args);
    }

    private static Object doEncrypt(Object[] args) {
        try {
            PayloadEncryptor encryptor = (PayloadEncryptor) args[0];
            CryptoContextGenerator generator = (CryptoContextGenerator) args[1];
            JSONObject payload = (JSONObject) args[2];
            // These steps add 0x3d to stateBase: diff is the XOR, carry the doubled AND, and next
            // is their sum. From the initial stateBase of 1, next is 62 and parity is 0.
            int base = stateBase;
            int shared = base & 0x3d;
            int diff = (base | 0x3d) & ~shared;
            int carry = -(-(shared << 1));
            int next = ((diff | carry) << 1) - (diff ^ carry);
            stateIndex = next % 128;
            int parity = next % 2;
            try {
                byte[] bytes;
                CryptoContext context;
                if (parity == 0) {
                    bytes = payload.toString().getBytes(Charsets.UTF_8);
                    context = generator.generateCryptoContext();
                    // The context is recorded before it is used, so doClear can destroy it even if
                    // the encryption below throws.
                    encryptor.contexts.add(context);
                } else {
                    payload.toString().getBytes(Charsets.UTF_8);
                    CryptoContext otherContext = generator.generateCryptoContext();
                    encryptor.contexts.add(otherContext);
                    throw null;
                }
                int contextBase = stateBase;
                int xored = contextBase ^ 0x27;
                int doubled = (contextBase & 0x27 | xored) << 1;
                int negated = -xored;
                int afterContext = (doubled & negated) + (doubled | negated);
                stateIndex = afterContext % 128;
                JsonWebEncryption encryption;
                try {
                    // The method must take a single byte[] and is found by the name that
                    // decodeBytes rebuilds from all-zero arguments. Reflection wraps failures, so
                    // the cause is thrown when present, which lets a GeneralSecurityException
                    // reach the catch below.
                    Object[] invokeArgs = {bytes};
                    byte zero = (byte) 0;
                    Object[] methodName = new Object[1];
                    decodeBytes(zero, zero, zero, methodName);
                    encryption = (JsonWebEncryption) CryptoContext.class.getMethod((String) methodName[0], byte[].class)
                            .invoke(context, invokeArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Overwrites the serialized payload with zeros once the encryption object exists;
                // an exception from the reflective call skips this step.
                if (bytes != null) {
                    int fillBase = stateBase;
                    int fillShared = fillBase & 0x77;
                    int fillMixed = fillBase ^ 0x77 | fillShared;
                    int beforeFill = (fillShared ^ fillMixed) + ((fillMixed & fillShared) << 1);
                    stateIndex = beforeFill % 128;
                    Arrays.fill(bytes, (byte) 0);
                    int filledBase = stateBase;
                    int filledLow = filledBase & 1;
                    int afterFill = filledLow - ~(filledBase ^ 1 | filledLow) - 1;
                    stateIndex = afterFill % 128;
                }
                int exitBase = stateBase;
                int exit = (exitBase & 0x2c) + (exitBase | 0x2c) - 1;
                stateIndex = exit % 128;
                if (exit % 2 != 0) {
                    throw null;
                }
                return encryption;
            } catch (JSONException | GeneralSecurityException e) {
                throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static Object doClear(Object[] args) {
        PayloadEncryptor encryptor = (PayloadEncryptor) args[0];
        // next works out to stateBase + 1; from the initial 1 it is 2, so the else branch runs.
        int base = stateBase;
        int low = base & 1;
        int diff = ~low & (base | 1);
        int carry = -(-(low << 1));
        int next = (diff & carry) + (carry | diff);
        stateIndex = next % 128;
        clearing: {
            if (next % 2 != 0) {
                ArrayList<CryptoContext> contexts = encryptor.contexts;
                int quotient = 66 / 0;
                if (contexts == null) {
                    break clearing;
                }
            } else if (encryptor.contexts == null) {
                break clearing;
            }
            int mixed = base & ~0x69 | ~base & 0x69;
            int doubled = -(-((base & 0x69) << 1));
            int step = (mixed & doubled) + (mixed | doubled);
            stateIndex = step % 128;
            if (step % 2 != 0) {
                encryptor.contexts.iterator();
                throw null;
            }
            Iterator<CryptoContext> iterator = encryptor.contexts.iterator();
            int iteratorBase = stateBase;
            int afterIterator = (-1 << 1) - ~((iteratorBase ^ 0x78) + ((iteratorBase & 0x78) << 1));
            stateIndex = afterIterator % 128;
            // Each non-null context is destroyed, and null entries are skipped.
            while (iterator.hasNext()) {
                int loopBase = stateBase;
                int loopShared = loopBase & 0x3d;
                int loopDiff = (loopBase | 0x3d) & ~loopShared;
                int loopCarry = loopShared << 1;
                int loopNext = (loopDiff & loopCarry) + (loopDiff | loopCarry);
                stateIndex = loopNext % 128;
                CryptoContext context = iterator.next();
                if (context != null) {
                    int beforeDestroy = stateIndex + 47;
                    // This is the only write to stateBase after class initialization, so later
                    // counter steps in both methods depend on how many contexts have been
                    // destroyed.
                    stateBase = beforeDestroy % 128;
                    context.destroy();
                    int destroyedBase = stateBase;
                    int afterDestroy = ((destroyedBase | 0x5f) << 1)
                            - ~-(~destroyedBase & 0x5f | destroyedBase & ~0x5f) - 1;
                    stateIndex = afterDestroy % 128;
                }
                int loopEnd = stateBase + 7;
                stateIndex = loopEnd % 128;
            }
            encryptor.contexts.clear();
            // The null list marks this encryptor as cleared for the checks at the top of doClear.
            encryptor.contexts = null;
            int clearedBase = stateBase;
            int cleared = (clearedBase ^ 0x52) + ((clearedBase & 0x52) << 1) - 1;
            stateIndex = cleared % 128;
        }
        int exitBase = stateBase;
        int exit = (exitBase ^ 0x21) - ~((exitBase & 0x21) << 1) - 1;
        stateIndex = exit % 128;
        return null;
    }

    final void clear() {
        // The selector pair sums to 1; the identity hash fills the third argument but does not
        // affect the choice.
        dispatch(new Object[]{this}, -2118309934, 2118309935, System.identityHashCode(this));
    }

    final JsonWebEncryption encrypt(CryptoContextGenerator generator, JSONObject payload) {
        // The selector pair sums to 0, so this returns the object produced by doEncrypt.
        return (JsonWebEncryption) dispatch(new Object[]{this, generator, payload}, -600763008, 600763008,
                System.identityHashCode(this));
    }

    // Rebuilds an encoded name from the decode table into scratchOutput[0].
    private static void decodeBytes(short scratchLen, int scratchShift, short scratchOfs, Object[] scratchOutput) {
        int p = scratchOfs * 3 + 101;
        byte[] table = decodeTable;
        int scaledShift = scratchShift * 4;
        int tableIndex = 3 - scratchLen * 3;
        byte[] result = new byte[7 - scaledShift];
        int iMax = 6 - scaledShift;
        int i = 0;
        if (table == null) {
            p = iMax + -tableIndex + 2;
        }
        while (true) {
            result[i] = (byte) p;
            tableIndex++;
            if (i == iMax) {
                scratchOutput[0] = new String(result, 0);
                return;
            }
            p = p + -table[tableIndex] + 2;
            i++;
        }
    }

    private static byte[] decodeTable;
    private static int decodeKey;

    /**
     * Called from the static block so that the table is set before any decode.
     */
    static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeKey = 140;
    }

    /**
     * Erasure makes the cast unchecked, so the original throwable is thrown as is, checked or not;
     * the RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
