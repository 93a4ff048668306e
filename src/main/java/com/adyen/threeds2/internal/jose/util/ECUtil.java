/*
 * Elliptic curve helpers built on JCA. They generate a key pair on a named curve, rebuild public
 * and private keys from their raw JWK numbers, and compute an ECDH shared secret. Rebuilding a key
 * needs the curve's domain parameters, which getParameterSpec gets by generating a throwaway key
 * pair through initKeyPair. Every method turns a GeneralSecurityException into the SDK's crypto
 * failure runtime error.
 */
package com.adyen.threeds2.internal.jose.util;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.KeyAgreement;

/**
 * Elliptic curve key pairs, keys from their JWK values, and ECDH key agreement.
 */
public final class ECUtil {

    private ECUtil() {
        throw new NoConstructorException();
    }

    public static KeyPair initKeyPair(final Curve curve) {
        try {
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
            // The curve is chosen by its standard name in the parameter spec, so an unsupported
            // curve fails here rather than in getInstance.
            keyPairGenerator.initialize(new ECGenParameterSpec(curve.getStdName()));
            return keyPairGenerator.generateKeyPair();
        } catch (final GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    /**
     * x and y are the affine coordinates of the public point. The curve parameters come from
     * getParameterSpec, so each call also generates a full key pair.
     */
    public static ECPublicKey createPublicKey(final Curve curve, final BigInteger x, final BigInteger y) {
        try {
            return (ECPublicKey) KeyFactory.getInstance("EC")
                    .generatePublic(new ECPublicKeySpec(new ECPoint(x, y), getParameterSpec(curve)));
        } catch (final GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    /**
     * d is the private scalar. Like createPublicKey, this generates a key pair to get the curve
     * parameters.
     */
    public static ECPrivateKey createPrivateKey(final Curve curve, final BigInteger d) {
        try {
            return (ECPrivateKey) KeyFactory.getInstance("EC")
                    .generatePrivate(new ECPrivateKeySpec(d, getParameterSpec(curve)));
        } catch (final GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    /**
     * Computes the ECDH shared secret Z of the own private key and the other party's public key.
     */
    public static byte[] generateSharedSecret(final ECPublicKey publicKey, final ECPrivateKey privateKey) {
        try {
            final KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            // The agreement starts from our private key, then takes a single final phase with the
            // peer's public key. Both keys must lie on the same curve for it to succeed.
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(publicKey, true);
            // ECDH gives the x coordinate of the shared point as the secret, so its length is
            // fixed by the curve, for example 32 bytes on P-256.
            return keyAgreement.generateSecret();
        } catch (final GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    // The domain parameters of a named curve, taken from a key generated on it; this works on every
    // platform version, unlike AlgorithmParameters for EC.
    private static ECParameterSpec getParameterSpec(final Curve curve) {
        // The cast holds because initKeyPair always asks for an EC generator.
        return ((ECPublicKey) initKeyPair(curve).getPublic()).getParams();
    }
}
