/*
 * Base of the JWS signature algorithms. It pairs the JWS "alg" name with a JCA signature algorithm
 * name, then signs or verifies with a new Signature object on each call. Subclasses supply the two
 * names. The ECDSA subclass reshapes input and output around these methods. Calls share no state.
 */
package com.adyen.threeds2.internal.jose.jwa.signing;

import com.adyen.threeds2.internal.jose.jwa.JsonWebAlgorithm;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * A JWS signature algorithm ("alg"), backed by a JCA {@link Signature}.
 */
public abstract class SigningAlgorithm extends JsonWebAlgorithm {

    private final String name;
    /**
     * The JCA algorithm string passed to Signature.getInstance on every sign and verify call.
     */
    private final String signatureAlgorithm;

    SigningAlgorithm(String name, String signatureAlgorithm) {
        this.name = name;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Signs the JWS signing input.
     *
     * @param message    the signing input.
     * @param privateKey the signer's key.
     * @return the JWS signature.
     */
    public byte[] sign(byte[] message, PrivateKey privateKey) throws GeneralSecurityException {
        // A JCA Signature object keeps state between initSign, update and sign, so a new one per
        // call keeps separate calls from mixing.
        Signature signature = Signature.getInstance(signatureAlgorithm);
        signature.initSign(privateKey);
        signature.update(message);
        return signature.sign();
    }

    /**
     * Verifies a JWS signature over the signing input.
     *
     * @param signature the JWS signature.
     * @param message   the signing input.
     * @param publicKey the signer's key.
     * @return whether the signature is valid.
     */
    public boolean verify(byte[] signature, byte[] message, PublicKey publicKey) throws GeneralSecurityException {
        // Failures such as an unsupported algorithm name or a wrong key type reach the caller as
        // GeneralSecurityException.
        Signature verifier = Signature.getInstance(signatureAlgorithm);
        verifier.initVerify(publicKey);
        verifier.update(message);
        return verifier.verify(signature);
    }
}
