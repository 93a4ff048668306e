/*
 * Converts between the JWS form of an ECDSA signature and the DER form that JCA produces and
 * accepts. sign takes the DER output of the base class and copies R and S into two fixed-width
 * halves. verify rebuilds DER from the two halves and passes it back to the base class. Each
 * concrete curve class sets the part size, which fixes the width of both halves.
 */
package com.adyen.threeds2.internal.jose.jwa.signing;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * ECDSA (RFC 7518, section 3.4): a JWS signature is R || S, each of a fixed size, where JCA uses a
 * DER sequence of two integers.
 */
abstract class EcdsaSigningAlgorithm extends SigningAlgorithm {

    /**
     * Bytes per integer in the JWS form, so a JWS signature here is twice this length.
     */
    private final int partSize;

    EcdsaSigningAlgorithm(String name, String signatureAlgorithm, int partSize) {
        super(name, signatureAlgorithm);
        this.partSize = partSize;
    }

    @Override
    public final byte[] sign(byte[] message, PrivateKey privateKey) throws GeneralSecurityException {
        byte[] der = super.sign(message, privateKey);
        // SEQUENCE { INTEGER r, INTEGER s }; the sequence length takes two bytes above 127.
        int offset = (der[1] & 0x80) != 0 ? 3 : 2;
        byte[] result = new byte[partSize * 2];
        for (int part = 0; part < 2; part++) {
            // der[offset] is the INTEGER tag and der[offset + 1] its one-byte length, with the
            // value after them. A value is at most partSize plus a sign byte, at most 67, so a
            // single length byte is enough.
            int length = der[offset + 1];
            byte[] value = Arrays.copyOfRange(der, offset + 2, offset + 2 + length);
            // Keep the last partSize bytes: drops a leading sign byte, pads a short value.
            int copied = Math.min(length, partSize);
            // Worked example for ES256: a 33-byte r with a leading zero copies its last 32 bytes
            // to offset 0. A 31-byte s copies to offset 32 + 32 - 31 = 33, leaving one zero byte
            // in front of it.
            System.arraycopy(value, length - copied, result, part * partSize + partSize - copied, copied);
            // Skips the tag, the length byte and the value to reach the next INTEGER.
            offset += 2 + length;
        }
        return result;
    }

    @Override
    public final boolean verify(byte[] signature, byte[] message, PublicKey publicKey) throws GeneralSecurityException {
        // Any other length cannot hold the two halves, so it is rejected without calling JCA.
        if (signature.length != partSize * 2) {
            return false;
        }
        // Reading each half as unsigned and converting back with toByteArray gives a minimal DER
        // integer. A zero byte is added in front when the top bit is set, and leading zeros are
        // dropped otherwise.
        byte[] r = new BigInteger(1, Arrays.copyOf(signature, partSize)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(signature, partSize, partSize * 2)).toByteArray();
        // The content length is both values plus one tag and one length byte for each. Worked
        // example for ES256 with a 33-byte r and a 32-byte s: 33 + 32 + 4 = 69, which is under
        // 128, so the header takes two bytes.
        int length = r.length + s.length + 4;
        // Above 127 the long form is used: 0x81 and then one length byte. For ES512, two 67-byte
        // values give 67 + 67 + 4 = 138, so the header takes three bytes.
        int header = length > 127 ? 3 : 2;
        byte[] der = new byte[header + length];
        der[0] = 0x30;
        if (header == 3) {
            der[1] = (byte) 0x81;
        }
        der[header - 1] = (byte) length;
        der[header] = 0x02;
        der[header + 1] = (byte) r.length;
        System.arraycopy(r, 0, der, header + 2, r.length);
        der[header + 2 + r.length] = 0x02;
        der[header + 3 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, der, header + 4 + r.length, s.length);
        return super.verify(der, message, publicKey);
    }
}
