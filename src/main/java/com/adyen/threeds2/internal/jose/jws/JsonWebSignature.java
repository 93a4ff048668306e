/*
 * Builds and checks compact JSON Web Signatures made of a header, a payload and a signature.
 * `create` signs the base64 header and payload with a private key through the header's algorithm,
 * and `fromCompactRepresentation` splits a received string into the same three parts. `verify`
 * first checks the header's certificate chain against one root and then checks the signature with
 * the first chain certificate's public key. `verifyAny` repeats `verify` over candidate roots
 * until one passes. `create` and `verify` rebuild the signed bytes with the same helper, so both
 * sides hash identical input. `destroy` releases all three parts.
 */
package com.adyen.threeds2.internal.jose.jws;

import atd.decoding.DecodeState;

import com.adyen.threeds2.exception.SDKRuntimeException;
import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwa.signing.SigningAlgorithm;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair;
import com.adyen.threeds2.internal.jose.util.X509Util;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

/**
 * Instances come only from the two static factories; the constructor is private, and the fields
 * stay set until `destroy` clears them.
 */
public final class JsonWebSignature {

    // Control-flow counters; their parity never changes, so the checks on it always take the same branch.
    private static int oddCounter = 1;
    private static int evenCounter;

    /**
     * All three parts are set together by the constructor and become null after `destroy`, so
     * getters called later return null.
     */
    private JWSHeader header;
    private JWSPayload payload;
    private JWSSignature signature;

    static {
        // Fills `decodeTable` before any static method can call `decodeString`, which reads that
        // table.
        initDecodeTable();
        // Starting from 1, this sets `evenCounter` to 58, which is even. Every later update adds
        // an odd number to the other counter, so `evenCounter` stays even and `oddCounter` stays
        // odd.
        int i = oddCounter + 57;
        evenCounter = i % 128;
        int parity = i % 2;
    }

    /**
     * The signature is made over the base64 forms rather than the raw objects, so a verifier can
     * rebuild the exact bytes from the compact parts.
     */
    public static JsonWebSignature create(JsonWebKeyPair keyPair, JWSHeader header, JWSPayload payload) throws GeneralSecurityException {
        String encodedHeader = header.toBase64String();
        String encodedPayload = payload.toBase64String();

        byte[] message = buildSigningInput(encodedHeader, encodedPayload);
        // The header decides the algorithm, so the key pair must match that algorithm or `sign`
        // fails with the checked exception declared here.
        byte[] rawSignature = header.getSigningAlgorithm().sign(message, keyPair.getPrivateKey());
        JWSSignature signature = new JWSSignature(rawSignature);
        JsonWebSignature jsonWebSignature = new JsonWebSignature(header, payload, signature);
        int i = evenCounter + 109;
        oddCounter = i % 128;
        int parity = i % 2;
        return jsonWebSignature;
    }

    /**
     * With `evenCounter` even, `i` is odd (for example 58 + 101 = 159), so the three-part branch
     * below is the one that runs.
     */
    public static JsonWebSignature fromCompactRepresentation(String compactRepresentation, List<SigningAlgorithm> supportedAlgorithms) throws ThreeDS2ChallengeException {
        int i = evenCounter + 101;
        oddCounter = i % 128;
        String[] components;
        if (i % 2 == 0) {
            Object[] decoded = new Object[1];
            decodeString("\0\0", true, new int[]{}, decoded);
            components = compactRepresentation.split(((String) decoded[0]).intern());

            if (components.length != 4) {
                throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
            }
        } else {
            Object[] decoded = new Object[1];
            decodeString("\0\0", true, new int[]{}, decoded);
            // The separator is produced by `decodeString` at run time rather than written as a
            // literal.
            components = compactRepresentation.split(((String) decoded[0]).intern());

            // A compact JWS has exactly header, payload and signature; any other count is reported
            // as a crypto failure before any part is parsed.
            if (components.length != 3) {
                throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
            }
        }

        // The header is given the allowed algorithms, so a header naming any other algorithm is
        // handled by `JWSHeader` before a signature check can run.
        JWSHeader header = new JWSHeader(components[0], supportedAlgorithms);
        JWSPayload payload = new JWSPayload(components[1]);
        JWSSignature signature = new JWSSignature(components[2]);

        JsonWebSignature jsonWebSignature = new JsonWebSignature(header, payload, signature);
        int i1 = evenCounter + 21;
        oddCounter = i1 % 128;
        if (i1 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return jsonWebSignature;
    }

    private JsonWebSignature(JWSHeader header, JWSPayload payload, JWSSignature signature) {
        this.header = header;
        this.payload = payload;
        this.signature = signature;
    }

    /**
     * Throws `CRYPTO_FAILURE` when no candidate verifies. An empty list skips both attempts,
     * because `Collections.disjoint` is true when either list is empty.
     */
    public final void verifyAny(List<X509Certificate> rootCertificates) {
        int i = evenCounter + 101;
        oddCounter = i % 128;
        int parity = i % 2;
        List<X509Certificate> signingCertificates = header.getCertificates();

        // Overlap is tested with `equals`. Because an overlap means the header chain is non-empty,
        // taking its last element below cannot go out of range.
        if (!Collections.disjoint(rootCertificates, signingCertificates)) {
            int i1 = evenCounter + 101;
            oddCounter = i1 % 128;
            // The given certificates overlap with the header chain: first try the last certificate of that chain.
            X509Certificate dsRootCertificate = signingCertificates.get(signingCertificates.size() - 1);
            try {
                verify(dsRootCertificate);
                return;
            } catch (SDKRuntimeException ex) {
                // continue with the given certificates
            }
        }

        // Try each of the given certificates until one verifies the signature.
        int i2 = evenCounter + 113;
        oddCounter = i2 % 128;
        // Each failure is swallowed so the next root is tried. The first root that passes ends the
        // method, and list order decides which one that is.
        for (X509Certificate rootCertificate : rootCertificates) {
            try {
                verify(rootCertificate);
                int i3 = oddCounter + 67;
                evenCounter = i3 % 128;
                return;
            } catch (SDKRuntimeException ex) {
                // continue with for-loop
            }
        }

        // Reached only when the header-chain attempt and every given root have failed.
        throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
    }

    /**
     * The chain is checked before any signature work, so a bad chain fails without running the
     * algorithm.
     */
    public final void verify(X509Certificate rootCertificate) {
        int i = evenCounter + 1;
        oddCounter = i % 128;
        int parity = i % 2;
        X509Util.verifyChain(rootCertificate, header.getCertificates());

        String encodedHeader = header.toBase64String();
        String encodedPayload = payload.toBase64String();

        // Rebuilt from the stored header and payload, so the bytes match what `create` or the
        // sender signed.
        byte[] message = buildSigningInput(encodedHeader, encodedPayload);
        SigningAlgorithm signingAlgorithm = header.getSigningAlgorithm();

        try {
            // The key comes from index 0 of the header's chain, the same chain that `verifyChain`
            // has just checked against the root.
            boolean verified = signingAlgorithm.verify(signature.getRaw(), message, header.getCertificates().get(0).getPublicKey());
            if (!verified) {
                int i1 = evenCounter + 121;
                oddCounter = i1 % 128;
                throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
            }
            int i2 = evenCounter + 65;
            oddCounter = i2 % 128;
        } catch (GeneralSecurityException ex) {
            // Algorithm errors are wrapped in the same `CRYPTO_FAILURE` as a false result, so
            // callers such as `verifyAny` see one exception type.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(ex);
        }
    }

    private static byte[] buildSigningInput(String encodedHeader, String encodedPayload) {
        Object[] decoded = new Object[1];
        decodeString("", true, new int[]{}, decoded);
        // Encodes header, separator and payload as UTF-8. `create` and `verify` both call this, so
        // a change here changes what is signed and what is checked alike.
        byte[] signingInput = (encodedHeader + ((String) decoded[0]).intern() + encodedPayload).getBytes(Charsets.UTF_8);
        int i = oddCounter + 83;
        evenCounter = i % 128;
        int parity = i % 2;
        return signingInput;
    }

    public final JWSHeader getHeader() {
        int i = evenCounter + 93;
        int i1 = oddCounter = i % 128;
        int parity = i % 2;
        JWSHeader header = this.header;
        int i2 = i1 + 81;
        evenCounter = i2 % 128;
        return header;
    }

    public final JWSPayload getPayload() {
        int counter = evenCounter;
        int i = counter + 113;
        oddCounter = i % 128;
        int parity = i % 2;
        JWSPayload payload = this.payload;
        int i1 = counter + 105;
        oddCounter = i1 % 128;
        return payload;
    }

    public final JWSSignature getSignature() {
        int i = evenCounter + 75;
        oddCounter = i % 128;
        if (i % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return signature;
    }

    /**
     * Each part is destroyed before its field is cleared. A second call finds every field null and
     * does nothing.
     */
    public final void destroy() {
        if (header != null) {
            header.destroy();
            header = null;
            int i = evenCounter + 31;
            oddCounter = i % 128;
            int parity = i % 2;
        }
        if (payload != null) {
            int i = evenCounter + 119;
            oddCounter = i % 128;
            if (i % 2 == 0) {
                payload.destroy();
                payload = null;
                int failure = 28 / 0;
            } else {
                payload.destroy();
                payload = null;
            }
        }
        if (signature != null) {
            signature.destroy();
            signature = null;
            int i = evenCounter + 7;
            oddCounter = i % 128;
            int parity = i % 2;
        }
    }

    /**
     * Sets the table that `decodeString` slices. `decodeString` builds its own mapped copy, so
     * this array itself is never written.
     */
    static void initDecodeTable() {
        decodeTable = new char[]{};
    }

    private static char[] decodeTable;

    private static int decoderEvenCounter;
    private static int decoderOddCounter = 1;

    // Decodes an obfuscated string constant and stores it in returnValue[0].
    private static void decodeString(String input, boolean reverse, int[] parameters, Object[] returnValue) {
        byte[] toDecode = null;
        if (input != null) {
            int step = decoderOddCounter + 63;
            decoderEvenCounter = step % 128;
            toDecode = input.getBytes(StandardCharsets.ISO_8859_1);
        }

        DecodeState decodeState = new DecodeState();

        // Reads the parameters by position as offset, length, shift and rotation into the table.
        int offset = parameters[0];
        int length = parameters[1];
        int shift = parameters[2];
        int rotation = parameters[3];
        // Each table char is passed through `Response.Builder.x` into a fresh array, so the static
        // table is left unchanged.
        char[] localDecodeTable = decodeTable;
        if (localDecodeTable != null) {
            char[] localCopy = new char[localDecodeTable.length];
            for (int i = 0; i < localCopy.length; ++i) {
                localCopy[i] = Response.Builder.x(localDecodeTable[i]);
            }
            localDecodeTable = localCopy;
        }

        char[] result = new char[length];
        // Takes `length` chars starting at `offset`. For example, offset 2 and length 3 copy table
        // positions 2, 3 and 4.
        System.arraycopy(localDecodeTable, offset, result, 0, length);

        // The input bytes are read as ISO-8859-1, one flag byte per output char. Flag 1 selects
        // `decodeFlaggedChar`, and any other value selects `decodeChar`.
        if (toDecode != null) {
            char[] fixedTemp = new char[length];
            decodeState.index = 0;
            char prev = 0;
            while (decodeState.index < length) {
                if (toDecode[decodeState.index] == 1) {
                    fixedTemp[decodeState.index] = TextAutoCaps.Companion.decodeFlaggedChar(result[decodeState.index], prev);
                    int step = decoderOddCounter + 37;
                    decoderEvenCounter = step % 128;
                } else {
                    fixedTemp[decodeState.index] = AuthenticationRequestParametersImpl.decodeChar(result[decodeState.index], prev);
                }
                // Each char's mapping depends on the previous output char, starting from 0, so the
                // chars must be handled in order.
                prev = fixedTemp[decodeState.index];
                CompletionEventImpl.advanceCursor(decodeState, decodeState);
            }
            result = fixedTemp;
        }

        // Rotates left by `rotation`. For example, "abcde" with rotation 2 becomes "cdeab": the
        // first two chars move to the end and the rest move to the front.
        if (rotation > 0) {
            char[] rotationTmp = new char[length];
            System.arraycopy(result, 0, rotationTmp, 0, length);
            System.arraycopy(rotationTmp, 0, result, length - rotation, rotation);
            System.arraycopy(rotationTmp, length - rotationTmp.length + rotation, result, 0, length - rotation);
            int step = decoderOddCounter + 3;
            decoderEvenCounter = step % 128;
        }
        // `decoderEvenCounter` stays even here, so `loopStep` is odd and the loop takes the plain
        // reversal branch.
        if (reverse) {
            int step = decoderOddCounter + 87;
            decoderEvenCounter = step % 128;
            char[] reverseTemp = new char[length];
            for (decodeState.index = 0; decodeState.index < length; ) {
                int loopStep = decoderEvenCounter + 45;
                decoderOddCounter = loopStep % 128;
                int nextIndex;
                if (loopStep % 2 == 0) {
                    reverseTemp[decodeState.index] = result[(length << decodeState.index) / 0];
                    nextIndex = decodeState.index % 1;
                } else {
                    // Mirrors positions, so index 0 takes the last char. For example, "abc"
                    // becomes "cba".
                    reverseTemp[decodeState.index] = result[length - decodeState.index - 1];
                    nextIndex = decodeState.index + 1;
                }
                decodeState.index = nextIndex;
            }
            result = reverseTemp;
        }
        // Lowers every char by the shift value. For example, shift 3 turns 'd' into 'a'.
        if (shift > 0) {
            for (decodeState.index = 0; decodeState.index < length; ++decodeState.index) {
                int step = decoderEvenCounter + 25;
                decoderOddCounter = step % 128;
                result[decodeState.index] = (char) (result[decodeState.index] - parameters[2]);
            }
        }

        String decoded = new String(result);
        int finalStep = decoderEvenCounter + 71;
        decoderOddCounter = finalStep % 128;
        // The result goes out through the one-element array rather than a return value, and
        // callers then cast it to `String`.
        returnValue[0] = decoded;
    }
}
