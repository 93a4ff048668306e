/*
 * Checks JOSE signing algorithms by signing a fixed input with fresh keys and verifying it.
 * roundTrip finds the algorithm by name in a given list, checks the signature length, then expects
 * verification to fail after one bit flip or with other input; separate tests cover a truncated
 * signature and a name missing from the list.
 */
package com.adyen.threeds2.internal.jose.jwa.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adyen.threeds2.exception.SDKRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SigningAlgorithmsTest {

    /**
     * A JWS signing input as ASCII bytes; it is only signed and verified, never parsed.
     */
    private static final byte[] INPUT = "eyJhbGciOiJFUzI1NiJ9.eyJhIjoxfQ".getBytes(StandardCharsets.US_ASCII);

    // Signs and verifies with the algorithm forName finds; any changed byte is refused.
    private static void roundTrip(String name, List<SigningAlgorithm> list, KeyPair keyPair, int size)
            throws Exception {
        // Fails with SDKRuntimeException when name is not in list, as the last test checks.
        SigningAlgorithm algorithm = SigningAlgorithms.forName(name, list);
        byte[] signature = algorithm.sign(INPUT, keyPair.getPrivate());
        assertEquals(size, signature.length);
        assertTrue(algorithm.verify(signature, INPUT, keyPair.getPublic()));
        // Flips the low bit of one byte inside the signature, e.g. byte 21 of 64 for ES256 or byte
        // 44 of 132 for ES512.
        signature[size / 3] ^= 1;
        assertFalse(algorithm.verify(signature, INPUT, keyPair.getPublic()));
        assertFalse(algorithm.verify(signature, "other".getBytes(StandardCharsets.US_ASCII), keyPair.getPublic()));
    }

    private static KeyPair generate(String algorithm, ECGenParameterSpec spec) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        if (spec != null) {
            generator.initialize(spec);
        } else {
            // No curve means RSA; 2048-bit keys give the 256-byte PS256 signatures below.
            generator.initialize(2048);
        }
        return generator.generateKeyPair();
    }

    @Test
    public void signaturesRoundTripInJoseFormAndTamperingIsRefused() throws Exception {
        // ECDSA signatures are R || S of the curve size, not DER; ES512 needs long DER lengths.
        roundTrip("ES256", SigningAlgorithms.acsSigningAlgorithms, generate("EC", new ECGenParameterSpec("secp256r1")), 64);
        // secp521r1 values take 66 bytes each, so R and S together make 132.
        roundTrip("ES512", SigningAlgorithms.adyenSigningAlgorithms, generate("EC", new ECGenParameterSpec("secp521r1")), 132);
        // PS256 comes from acsSigningAlgorithms; adyenSigningAlgorithms lacks it, as the last test
        // shows.
        roundTrip("PS256", SigningAlgorithms.acsSigningAlgorithms, generate("RSA", null), 256);
    }

    @Test
    public void wrongSizeSignatureIsRefused() throws Exception {
        KeyPair keyPair = generate("EC", new ECGenParameterSpec("secp256r1"));
        byte[] signature = SigningAlgorithms.ES256.sign(INPUT, keyPair.getPrivate());
        // One byte short of 64: verify returns false instead of throwing.
        assertFalse(SigningAlgorithms.ES256.verify(java.util.Arrays.copyOf(signature, 63), INPUT, keyPair.getPublic()));
    }

    @Test(expected = SDKRuntimeException.class)
    public void nameOutsideTheGivenListIsRefused() {
        SigningAlgorithms.forName("PS256", SigningAlgorithms.adyenSigningAlgorithms);
    }
}
