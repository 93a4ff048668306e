/*
 * Parses a JWS header: the parent decodes the component, the signing algorithm is chosen by a
 * named member against a caller-supplied list, and each string in a named array member becomes an
 * X509Certificate in array order. Both member names are rebuilt by decodeString. Any JSON or
 * certificate failure during parsing surfaces as the CRYPTO_FAILURE runtime error. Getters expose
 * the algorithm and a copy of the list, and destroy releases the algorithm, destroys each
 * certificate and empties the list.
 */
package com.adyen.threeds2.internal.jose.jws;

import android.graphics.Color;
import android.view.ViewConfiguration;

import runtime.strings.CharCipherState;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.InitializeResultKt;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwa.signing.SigningAlgorithm;
import com.adyen.threeds2.internal.jose.jwa.signing.SigningAlgorithms;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.jose.util.X509Util;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.util.X509CertificateExtensionsKt;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a JSON Web Signature header.
 */
public final class JWSHeader extends JsonWebComponent {
    /**
     * Counters stepped by constants and reduced modulo 128 inside each method; their parity picks
     * between branches, and none of them enters a returned value.
     */
    private static int decoderCounter;
    private static int decoderState = 1;
    /**
     * Used twice per decode: XORed with a fixed mask to prepare the buffer, and passed to every
     * character step.
     */
    private static long stringKey = -7921277827664677232L;
    private static int flowState = 1;
    private static int flowCounter;

    /**
     * Set once by the constructor and set to null by destroy.
     */
    private SigningAlgorithm signingAlgorithm;

    /**
     * Holds the parsed chain in the header's array order; an empty array gives an empty list.
     */
    private List<X509Certificate> certificates;

    /**
     * Constructs a new instance from the given JSON web component.
     *
     * @param encodedComponent The encoded component.
     * @param supportedSigningAlgorithms The supported algorithms.
     * @throws ThreeDS2ChallengeException If creating the instance fails.
     */
    JWSHeader(String encodedComponent, List<SigningAlgorithm> supportedSigningAlgorithms)
            throws ThreeDS2ChallengeException {
        // The result code handed to the parent is the one for a header that is not
        // base64url-encoded.
        super(encodedComponent, ResultCode.JWS_HEADER_NOT_BASE64URL_ENCODED);
        try {
            final JSONObject header = toJsonObject();
            int algorithmKeyLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1;
            Object[] algorithmKey = new Object[1];
            decodeString("", algorithmKeyLength, algorithmKey);
            // forName receives supportedSigningAlgorithms, so the choice is made against the
            // caller's list.
            signingAlgorithm = SigningAlgorithms.forName(header.getString(((String) algorithmKey[0]).intern()), supportedSigningAlgorithms);
            certificates = new ArrayList<>();
            // Color.argb(0, 0, 0, 0) is 0, so this name is decoded with length 1 before being
            // looked up as a JSON array.
            int chainKeyLength = Color.argb(0, 0, 0, 0) + 1;
            Object[] chainKey = new Object[1];
            decodeString("", chainKeyLength, chainKey);
            JSONArray encodedCertificates = header.getJSONArray(((String) chainKey[0]).intern());
            // Certificates are parsed one by one; a bad entry aborts the loop through the catch
            // below, leaving the list with only the entries before it.
            for (int i = 0; i < encodedCertificates.length(); i++) {
                certificates.add(X509Util.generateCertificate(encodedCertificates.getString(i)));
            }
        } catch (JSONException | CertificateException e) {
            // JSONException from a missing or wrong-typed member and CertificateException from a
            // bad certificate both become the unchecked CRYPTO_FAILURE error, wrapping e.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    // Decodes an obfuscated string into out[0].
    private static void decodeString(String encoded, int length, Object[] out) {
        // A null input stays null and reaches prepare as a null array; otherwise the string's
        // characters are copied into a new array.
        Object source = encoded;
        int i1 = decoderState + 65;
        int i2 = i1 % 128;
        decoderCounter = i2;
        int i3 = i1 % 2;
        if (encoded != null) {
            i2 += 37;
            decoderState = i2 % 128;
            if (i2 % 2 == 0) {
                source = encoded.toCharArray();
                int i4 = 95 / 0;
            } else {
                source = encoded.toCharArray();
            }
        }
        char[] chars = (char[]) source;
        CharCipherState state = new CharCipherState();
        // prepare gets the chars, the requested length and a key made from stringKey XOR a fixed
        // mask; the first four slots of its result act as a pad and are left out of the output.
        char[] decoded = CharCipherState.prepare(stringKey ^ 0x1e22cd2f140bc253L, chars, length);
        state.index = 4;
        // Each later slot is XORed with the pad char at index % 4, then passed with offset index -
        // 4 and stringKey to decodeChar; slot 5 uses pad char 1 and offset 1, and slot 8 wraps to
        // pad char 0 with offset 4.
        while (state.index < decoded.length) {
            int i4 = decoderState + 55;
            decoderCounter = i4 % 128;
            state.offset = state.index - 4;
            decoded[state.index] = ChallengeResult.Cancelled.decodeChar(decoded[state.index] ^ decoded[state.index % 4],
                    state.offset, stringKey);
            InitializeResultKt.advance(state, state);
            int i6 = decoderState + 7;
            decoderCounter = i6 % 128;
        }
        // Skipping the four pad chars means a 7-char buffer yields a 3-char string.
        out[0] = new String(decoded, 4, decoded.length - 4);
    }

    @Override
    public final void destroy() {
        int i = flowCounter + 73;
        flowState = i % 128;
        int i1 = i % 2;
        // The parent's destroy runs before this object's own fields are released.
        super.destroy();
        signingAlgorithm = null;
        List<X509Certificate> list = certificates;
        if (list != null) {
            int i2 = flowState + 83;
            flowCounter = i2 % 128;
            if (i2 % 2 != 0) {
                list.iterator();
                ((Object) null).hashCode();
                throw null;
            }
            // Each certificate is destroyed through the extension helper before the list is
            // cleared and dropped, so this header keeps no reference to them.
            for (X509Certificate x509Certificate : list) {
                X509CertificateExtensionsKt.destroy(x509Certificate);
            }
            certificates.clear();
            certificates = null;
            int i3 = flowState + 51;
            flowCounter = i3 % 128;
            int i4 = i3 % 2;
        }
        int i2 = flowCounter + 97;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Returns the {@code SigningAlgorithm} from this {@code JwsHeader}.
     *
     * @return The {@code SigningAlgorithm}.
     */
    public final SigningAlgorithm getSigningAlgorithm() {
        int i = flowCounter + 89;
        flowState = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        // Null once destroy has run.
        return signingAlgorithm;
    }

    /**
     * Retrieves a copy of the certificates from the header.
     *
     * @return The certificates.
     */
    public final List<X509Certificate> getCertificates() {
        // A shallow copy: callers may change the returned list without touching this header, but
        // the certificate objects are the same ones destroy later acts on.
        ArrayList<X509Certificate> list = new ArrayList<>(certificates);
        int i = flowCounter + 29;
        flowState = i % 128;
        int i1 = i % 2;
        return list;
    }
}
