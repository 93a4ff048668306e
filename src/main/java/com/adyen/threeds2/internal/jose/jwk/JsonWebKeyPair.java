/*
 * Base of the asymmetric JWKs. Subclasses expose the JCA public and private keys and the public
 * JWK JSON, and each also serves as a CryptoContextGenerator and as Destroyable. An instance is
 * built from an id and a type, or parsed from a JWK JSON object.
 */
package com.adyen.threeds2.internal.jose.jwk;

import com.adyen.threeds2.internal.Destroyable;
import com.adyen.threeds2.internal.jose.jwe.CryptoContextGenerator;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An asymmetric JWK: a public key and, when known, its private key.
 */
public abstract class JsonWebKeyPair extends JsonWebKey implements CryptoContextGenerator, Destroyable {

    JsonWebKeyPair(String id, String type) {
        super(id, type);
    }

    JsonWebKeyPair(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public abstract PublicKey getPublicKey();

    /**
     * Returns the private key, or {@code null} for a public key alone.
     */
    public abstract PrivateKey getPrivateKey();

    /**
     * Returns the public members of this key as a JWK JSON object.
     */
    public abstract JSONObject toPublicJson();

    static {
        // Loads the native library when the class is first initialised, so that mixChar can be
        // called through this class.
        System.loadLibrary("aa867d");
    }

    public static native char mixChar(int mixed, char key);
}
