package com.adyen.threeds2.internal.jose.jwe;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import obfuscation.strings.CharDecoder;
import obfuscation.strings.PairCipherState;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionAlgorithm;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionAlgorithms;
import com.adyen.threeds2.internal.jose.jwa.keymanagement.KeyManagementAlgorithm;
import com.adyen.threeds2.internal.jose.jwa.keymanagement.KeyManagementAlgorithms;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the JSON Web Encryption (JWE) Header part.
 *
 */
public final class JWEHeader extends JsonWebComponent {

    private static char keyChar = '\uda09';
    private static char[] alphabet = {};

    private KeyManagementAlgorithm keyManagementAlgorithm;
    private ContentEncryptionAlgorithm contentEncryptionAlgorithm;

    /**
     * Creates a new instance of this object.
     *
     * @param keyManagementAlgorithm        the key management algorithm.
     * @param contentEncryptionAlgorithm    the content encryption algorithm.
     */
    public JWEHeader(final KeyManagementAlgorithm keyManagementAlgorithm,
                     final ContentEncryptionAlgorithm contentEncryptionAlgorithm) {
        this(keyManagementAlgorithm, contentEncryptionAlgorithm, null);
    }

    /**
     * Creates a new instance of this object with optional additional header parameters.
     *
     * @param keyManagementAlgorithm        the key management algorithm.
     * @param contentEncryptionAlgorithm    the content encryption algorithm.
     * @param additionalParameters          additional parameters.
     */
    public JWEHeader(final KeyManagementAlgorithm keyManagementAlgorithm,
                     final ContentEncryptionAlgorithm contentEncryptionAlgorithm,
                     final JSONObject additionalParameters) {
        super(buildHeaderBytes(keyManagementAlgorithm, contentEncryptionAlgorithm, additionalParameters));

        this.keyManagementAlgorithm = keyManagementAlgorithm;
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    }

    /**
     * Creates a new instance of this object.
     *
     * @param base64EncodedHeader   the Base64URL-encoded representation of the JWE Header part.
     *
     * @throws ThreeDS2ChallengeException                in case the encoded header is not Base64URL-encoded.
     */
    JWEHeader(final String base64EncodedHeader) throws ThreeDS2ChallengeException {
        super(base64EncodedHeader, ResultCode.JWE_HEADER_NOT_BASE64URL_ENCODED);

        try {
            final JSONObject headerJson = toJsonObject();
            Object[] keyManagementName = new Object[1];
            decodeString(51 - AndroidCharacter.getMirror('0'),
                    (byte) (87 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)), "", keyManagementName);
            keyManagementAlgorithm = KeyManagementAlgorithms.forName(headerJson.getString(((String) keyManagementName[0]).intern()));
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] contentEncryptionName = new Object[1];
            decodeString(Color.green(0) + 3,
                    (byte) (68 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)), "",
                    contentEncryptionName);
            contentEncryptionAlgorithm = ContentEncryptionAlgorithms.forName(headerJson.getString(((String) contentEncryptionName[0]).intern()));
        } catch (JSONException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    /**
     * Builds JWE header and returns the result as a byte array.
     *
     * @param keyManagementAlgorithm        the key management algorithm.
     * @param contentEncryptionAlgorithm    the content encryption algorithm.
     * @param uxParameters                  optional parameters copied into the header, may be {@code null}.
     *
     * @return byte array representation of the JWE header.
     */
    private static byte[] buildHeaderBytes(final KeyManagementAlgorithm keyManagementAlgorithm,
                                           final ContentEncryptionAlgorithm contentEncryptionAlgorithm,
                                           final JSONObject uxParameters) {
        try {
            JSONObject json = new JSONObject();
            Object[] keyManagementName = new Object[1];
            decodeString(3 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    (byte) (87 - (ViewConfiguration.getTouchSlop() >> 8)), "", keyManagementName);
            json.put(((String) keyManagementName[0]).intern(), keyManagementAlgorithm.getName());
            Object[] contentEncryptionName = new Object[1];
            decodeString((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 3,
                    (byte) (67 - TextUtils.indexOf("", '0', 0)), "", contentEncryptionName);
            json.put(((String) contentEncryptionName[0]).intern(), contentEncryptionAlgorithm.getName());

            if (uxParameters != null) {
                for (Iterator<String> it = uxParameters.keys(); it.hasNext(); ) {
                    final String key = it.next();
                    json.put(key, uxParameters.get(key));
                }
            }

            return json.toString().getBytes(Charsets.UTF_8);
        } catch (JSONException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();

        keyManagementAlgorithm = null;
        contentEncryptionAlgorithm = null;
    }

    /**
     * Returns the key management algorithm.
     *
     * @return the key management algorithm.
     */
    public final KeyManagementAlgorithm getKeyManagementAlgorithm() {
        return keyManagementAlgorithm;
    }

    /**
     * Returns the content encryption algorithm.
     *
     * @return the content encryption algorithm.
     */
    public final ContentEncryptionAlgorithm getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    /**
     * Decodes an obfuscated string constant using a pair substitution table and stores it in {@code result[0]}.
     */
    private static void decodeString(int length, byte offset, String encoded, Object[] result) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        PairCipherState state = new PairCipherState();
        char[] source = alphabet;
        char[] table;
        if (source != null) {
            table = new char[source.length];
            for (int i = 0; i < source.length; i++) {
                table[i] = CharDecoder.decodeChar(source[i]);
            }
        } else {
            table = source;
        }
        char width = CharDecoder.decodeChar(keyChar);
        char[] output = new char[length];
        int pairLength;
        if (length % 2 != 0) {
            pairLength = length - 1;
            output[pairLength] = (char) (input[pairLength] - offset);
        } else {
            pairLength = length;
        }
        if (pairLength > 1) {
            state.index = 0;
            while (state.index < pairLength) {
                state.first = input[state.index];
                state.second = input[state.index + 1];
                if (state.first == state.second) {
                    output[state.index] = (char) (state.first - offset);
                    output[state.index + 1] = (char) (state.second - offset);
                } else if (GetInstallerPackageName.Companion.i(state, state, width, state, state, width,
                        state, state, width, state, state, width, state) == state.secondColumn) {
                    // same column: both characters shift within the column
                    int firstIndex = PasspointFqdn.Companion.shiftedIndex(state, state, width, width, state, state,
                            width, width, state, width, state);
                    int secondIndex = state.secondRow * width + state.secondColumn;
                    output[state.index] = table[firstIndex];
                    output[state.index + 1] = table[secondIndex];
                } else if (state.firstRow == state.secondRow) {
                    // same row: both characters shift one column back
                    state.firstColumn = (state.firstColumn + width - 1) % width;
                    state.secondColumn = (state.secondColumn + width - 1) % width;
                    int firstIndex = state.firstRow * width + state.firstColumn;
                    int secondIndex = state.secondRow * width + state.secondColumn;
                    output[state.index] = table[firstIndex];
                    output[state.index + 1] = table[secondIndex];
                } else {
                    // rectangle: columns are swapped
                    int firstIndex = state.firstRow * width + state.secondColumn;
                    int secondIndex = state.secondRow * width + state.firstColumn;
                    output[state.index] = table[firstIndex];
                    output[state.index + 1] = table[secondIndex];
                }
                state.index += 2;
            }
        }
        for (int i = 0; i < length; i++) {
            output[i] ^= 0x359a;
        }
        result[0] = new String(output);
    }
}
