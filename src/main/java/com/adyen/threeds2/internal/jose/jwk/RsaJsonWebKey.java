/*
 * Holds an RSA public key and an optional private key as a JSON Web Key and builds encryption
 * contexts from them. A key is either generated fresh through RsaUtil.initKeyPair or read from
 * JSON. In the JSON form the modulus and public exponent are required and a private exponent is
 * used only if present, each Base64-decoded and turned into a BigInteger by
 * BigEndianBigInt.fromMagnitude. toPublicJson writes the public half back out,
 * generateCryptoContext pairs the key with a JWE header for RSA-OAEP-256 and A128CBC-HS256, and
 * destroy releases the key material. Field names come from decodeArgs, which runs a block cipher
 * over pairs of ints using keyTable.
 */
package com.adyen.threeds2.internal.jose.jwk;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import atd.support.BlockCipherState;

import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionAlgorithms;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionKey;
import com.adyen.threeds2.internal.jose.jwa.keymanagement.KeyManagementAlgorithms;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.jose.jwe.JWEHeader;
import com.adyen.threeds2.internal.jose.util.BigEndianBigInt;
import com.adyen.threeds2.internal.jose.util.RsaUtil;
import com.adyen.threeds2.internal.util.Base64;
import com.adyen.threeds2.internal.util.DestroyableString;
import com.adyen.threeds2.internal.util.JSONExtensionsKt;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances store an RSAPublicKey and an RSAPrivateKey. The private key is null when the source
 * JSON lacks a private exponent, or after destroy succeeds.
 */
public final class RsaJsonWebKey extends JsonWebKeyPair {
    private static int counterA;
    private static int counterB = 1;
    private static int stateIndex = 1;
    /**
     * Masked ints for the cipher in decodeString. Each entry goes through
     * AlwaysFinishActivities.Companion.unmaskKey before use, and the cipher reads round keys 0
     * through 17 from the result.
     */
    private static int[] keyTable;
    private static int stateOffset;
    private RSAPublicKey publicKey;

    private RSAPrivateKey privateKey;

    static {
        // Runs before any static method, so keyTable is assigned before the first decodeArgs call,
        // including calls made from the constructors.
        initKeyTable();
        SystemClock.uptimeMillis();
        int i = stateIndex + 97;
        stateOffset = i % 128;
        int i1 = i % 2;
    }

    @Override
    public final PrivateKey getPrivateKey() {
        RSAPrivateKey privateKeyField;
        int i = stateOffset + 45;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            privateKeyField = getPrivateKeyField();
            int i3 = 24 / 0;
        } else {
            privateKeyField = getPrivateKeyField();
        }
        int i4 = stateIndex + 77;
        stateOffset = i4 % 128;
        int i5 = i4 % 2;
        return privateKeyField;
    }

    @Override
    public final PublicKey getPublicKey() {
        int i = stateIndex + 87;
        stateOffset = i % 128;
        if (i % 2 != 0) {
            getPublicKeyField();
            throw null;
        }
        RSAPublicKey publicKeyField = getPublicKeyField();
        int i2 = stateIndex + 45;
        stateOffset = i2 % 128;
        int i3 = i2 % 2;
        return publicKeyField;
    }

    /**
     * Generates a new key pair with RsaUtil.initKeyPair and keeps both halves. The type passed up
     * is decoded from the same int pair that toPublicJson writes as its first value.
     */
    public RsaJsonWebKey(String str) {
        super(str, decodeArgs(new int[]{-209389288, -930153134}, 3 - KeyEvent.getDeadChar(0, 0)));
        KeyPair initKeyPair = RsaUtil.initKeyPair();
        this.publicKey = (RSAPublicKey) initKeyPair.getPublic();
        this.privateKey = (RSAPrivateKey) initKeyPair.getPrivate();
    }

    /**
     * The superclass constructor runs first. The modulus and public exponent are then read under
     * names decoded from the same int pairs toPublicJson uses for those two entries, and a third
     * pair names the private exponent.
     */
    RsaJsonWebKey(JSONObject jSONObject) throws JSONException {
        super(jSONObject);
        Base64 base64 = Base64.get();
        float maxVolume = AudioTrack.getMaxVolume();
        int modulusLength = maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1;
        BigInteger modulus = BigEndianBigInt.fromMagnitude(base64.decode(jSONObject.getString(decodeArgs(new int[]{321179167, 2128591428}, modulusLength))));
        int exponentLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1;
        BigInteger publicExponent = BigEndianBigInt.fromMagnitude(base64.decode(jSONObject.getString(decodeArgs(new int[]{890461606, -1855042245}, exponentLength))));
        // has() is checked first, so a missing private exponent leaves the key public-only instead
        // of throwing JSONException from getString.
        boolean hasPrivateExponent = jSONObject.has(decodeArgs(new int[]{-1593142418, -1611091112}, 1 - (android.os.Process.myPid() >> 22)));
        BigInteger privateExponent;
        if (hasPrivateExponent) {
            privateExponent = BigEndianBigInt.fromMagnitude(base64.decode(jSONObject.getString(decodeArgs(new int[]{-1593142418, -1611091112}, Color.rgb(0, 0, 0) + 16777217))));
        } else {
            privateExponent = null;
        }
        // The public key is always built. The private key is built from the same modulus only when
        // a private exponent was read.
        this.publicKey = RsaUtil.createPublicKey(modulus, publicExponent);
        this.privateKey = privateExponent != null ? RsaUtil.createPrivateKey(modulus, privateExponent) : null;
    }

    /**
     * getPublicKey delegates here to read the public key field.
     */
    public final RSAPublicKey getPublicKeyField() {
        int i = stateOffset + 13;
        int i1 = i % 128;
        stateIndex = i1;
        if (i % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        RSAPublicKey rSAPublicKey = this.publicKey;
        i1 += 35;
        stateOffset = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
        return rSAPublicKey;
    }

    /**
     * Reads stateOffset once and derives both counter updates from that snapshot, then returns the
     * private key field, which may be null.
     */
    public final RSAPrivateKey getPrivateKeyField() {
        int i = stateOffset;
        int i1 = i + 107;
        stateIndex = i1 % 128;
        int i2 = i1 % 2;
        RSAPrivateKey rSAPrivateKey = this.privateKey;
        int i3 = i + 27;
        stateIndex = i3 % 128;
        int i4 = i3 % 2;
        return rSAPrivateKey;
    }

    @Override
    public final JSONObject toPublicJson() {
        Base64 base64 = Base64.get();
        String encodeToString = base64.encodeToString(BigEndianBigInt.getMagnitude(this.publicKey.getModulus()));
        String encodeToString2 = base64.encodeToString(BigEndianBigInt.getMagnitude(this.publicKey.getPublicExponent()));
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(decodeArgs(new int[]{-1077056965, 1636493184}, TextUtils.lastIndexOf("", '0', 0, 0) + 4), decodeArgs(new int[]{-209389288, -930153134}, (ViewConfiguration.getTapTimeout() >> 16) + 3));
            jSONObject.put(decodeArgs(new int[]{321179167, 2128591428}, -TextUtils.lastIndexOf("", '0', 0, 0)), encodeToString);
            jSONObject.put(decodeArgs(new int[]{890461606, -1855042245}, -MotionEvent.axisFromString("")), encodeToString2);
        } catch (JSONException e) {
            // A JSONException from put is rethrown as the CRYPTO_FAILURE runtime exception with
            // the cause attached.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
        int i = stateOffset + 7;
        int i1 = stateIndex = i % 128;
        int i2 = i % 2;
        int i3 = i1 + 3;
        stateOffset = i3 % 128;
        int i4 = i3 % 2;
        return jSONObject;
    }

    /**
     * Interns the decoded text so that each name is shared across calls.
     */
    private static String decodeArgs(int[] iArr, int length) {
        Object[] objArr = new Object[1];
        decodeString(iArr, length, objArr);
        return ((String) objArr[0]).intern();
    }

    // Decodes an obfuscated string with a 16-round Feistel cipher keyed by the key table.
    private static void decodeString(int[] iArr, int length, Object[] objArr) {
        BlockCipherState state = new BlockCipherState();
        char[] cArr = new char[4];
        // There are two output chars per input int, and the final String keeps only the first
        // length of them.
        char[] output = new char[iArr.length * 2];
        int[] table = RsaJsonWebKey.keyTable;
        // The first unmasked copy of keyTable is used only for its length, which sizes roundKeys.
        if (table != null) {
            int i1 = counterB + 111;
            int i2 = counterA = i1 % 128;
            int i3 = i1 % 2;
            int tableLength = table.length;
            int[] transformed = new int[tableLength];
            int i4 = i2 + 109;
            counterB = i4 % 128;
            int i5 = i4 % 2;
            for (int i6 = 0; i6 < tableLength; i6++) {
                transformed[i6] = AlwaysFinishActivities.Companion.unmaskKey(table[i6]);
            }
            table = transformed;
        }
        int length2 = table.length;
        int[] roundKeys = new int[length2];
        // A second unmasked copy fills roundKeys, and keyTable itself stays masked for later
        // calls.
        int[] table2 = RsaJsonWebKey.keyTable;
        if (table2 != null) {
            int tableLength2 = table2.length;
            int[] transformed2 = new int[tableLength2];
            for (int i1 = 0; i1 < tableLength2; i1++) {
                transformed2[i1] = AlwaysFinishActivities.Companion.unmaskKey(table2[i1]);
            }
            table2 = transformed2;
        }
        System.arraycopy(table2, 0, roundKeys, 0, length2);
        state.blockIndex = 0;
        // The loop relies on DestroyableString.l to move state.blockIndex forward. The writes at
        // blockIndex * 2 through blockIndex * 2 + 3 line up without overlap when it moves by two
        // ints per block.
        while (state.blockIndex < iArr.length) {
            cArr[0] = (char) (iArr[state.blockIndex] >> 16);
            cArr[1] = (char) iArr[state.blockIndex];
            cArr[2] = (char) (iArr[state.blockIndex + 1] >> 16);
            cArr[3] = (char) iArr[state.blockIndex + 1];
            // Chars widen to non-negative ints, so joining high and low halves makes left equal
            // iArr[blockIndex] and right equal iArr[blockIndex + 1], bit for bit.
            state.left = (cArr[0] << 16) + cArr[1];
            state.right = (cArr[2] << 16) + cArr[3];
            // permuteKeys runs on the shared roundKeys array before the rounds, and again after
            // the block is written out.
            BlockCipherState.permuteKeys(roundKeys);
            int i = 0;
            // Each round XORs left with roundKeys[i] and passes it through roundFunction and
            // mixRound. The old right then becomes left, and the mixed value becomes the new
            // right.
            while (i < 16) {
                int i2 = counterB + 31;
                counterA = i2 % 128;
                if (i2 % 2 != 0) {
                    state.left ^= roundKeys[i];
                    int mixed = OsName.Companion.mixRound(state, BlockCipherState.roundFunction(state.left), state, state);
                    state.left = state.right;
                    state.right = mixed;
                    i += 38;
                    continue;
                }
                state.left ^= roundKeys[i];
                int mixed = OsName.Companion.mixRound(state, BlockCipherState.roundFunction(state.left), state, state);
                state.left = state.right;
                state.right = mixed;
                i++;
            }
            // This swap undoes the one made by the last round, before the two final key XORs.
            int swap = state.left;
            state.left = state.right;
            state.right = swap;
            state.right ^= roundKeys[16];
            state.left ^= roundKeys[17];
            int leftCopy = state.left;
            int rightCopy = state.right;
            // Unsigned shifts split each half into its high and low chars for output.
            cArr[0] = (char) (state.left >>> 16);
            cArr[1] = (char) state.left;
            cArr[2] = (char) (state.right >>> 16);
            cArr[3] = (char) state.right;
            BlockCipherState.permuteKeys(roundKeys);
            output[state.blockIndex * 2] = cArr[0];
            output[(state.blockIndex * 2) + 1] = cArr[1];
            output[(state.blockIndex * 2) + 2] = cArr[2];
            output[(state.blockIndex * 2) + 3] = cArr[3];
            DestroyableString.l(state, state);
        }
        // String(char[], int, int) throws IndexOutOfBoundsException when length is larger than
        // output.length.
        objArr[0] = new String(output, 0, length);
    }

    @Override
    public final CryptoContext generateCryptoContext() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        String id = getId();
        if (id != null && !id.isEmpty()) {
            int i = stateOffset + 101;
            stateIndex = i % 128;
            int i1 = i % 2;
            String decodeArgs = decodeArgs(new int[]{262087796, -370106546}, 3 - (ViewConfiguration.getScrollBarSize() >> 8));
            jSONObject.put(decodeArgs, id);
        }
        JWEHeader jWEHeader = new JWEHeader(KeyManagementAlgorithms.RSA_OAEP_256, ContentEncryptionAlgorithms.A128CBC_HS256, jSONObject);
        // JSONExtensionsKt.destroy runs on the extra-fields object right after the header is built
        // from it, and before the content encryption key is made.
        JSONExtensionsKt.destroy(jSONObject);
        // The key management algorithm named in the header creates the content encryption key from
        // the header and this key. CryptoContext then bundles the header, that key and this key.
        ContentEncryptionKey createContentEncryptionKey = jWEHeader.getKeyManagementAlgorithm().createContentEncryptionKey(jWEHeader, this);
        CryptoContext cryptoContext = new CryptoContext(jWEHeader, createContentEncryptionKey, this);
        int i = stateOffset + 53;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return cryptoContext;
    }

    @Override
    public final void destroy() {
        RSAPrivateKey rSAPrivateKey;
        int i = stateOffset + 61;
        stateIndex = i % 128;
        if (i % 2 == 0) {
            super.destroy();
            this.publicKey = null;
            try {
                rSAPrivateKey = this.privateKey;
                int i1 = 98 / 0;
            } catch (Throwable cause) {
                return;
            }
        } else {
            super.destroy();
            this.publicKey = null;
            rSAPrivateKey = this.privateKey;
        }
        if (rSAPrivateKey != null) {
            try {
                this.privateKey.destroy();
                this.privateKey = null;
            } catch (Throwable cause2) {
                return;
            }
        }
        int i2 = stateOffset + 105;
        stateIndex = i2 % 128;
        if (i2 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    @Override
    public final boolean isDestroyed() {
        int i;
        boolean z;
        if (this.publicKey == null) {
            int i1 = stateOffset + 119;
            stateIndex = i1 % 128;
            if (i1 % 2 != 0) {
                i = 1;
            } else {
                i = 0;
            }
        } else {
            i = 0;
        }
        if (this.privateKey == null) {
            int i2 = stateOffset + 53;
            stateIndex = i2 % 128;
            int i3 = i2 % 2;
            z = true;
        } else {
            z = false;
        }
        if (i != 0) {
            int i2 = stateIndex + 47;
            int i3 = i2 % 128;
            stateOffset = i3;
            int i4 = i2 % 2;
            if (z) {
                i3 += 67;
                stateIndex = i3 % 128;
                if (i3 % 2 == 0) {
                    int i5 = 73 / 0;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns keyTable; the static initializer calls this, so later decodeString calls read the
     * array set here.
     */
    static void initKeyTable() {
        keyTable = new int[]{};
    }
}
