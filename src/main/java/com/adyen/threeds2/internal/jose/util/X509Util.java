/*
 * Parses certificate strings into X509Certificate objects and checks a certificate path against a
 * single signer certificate used as the trust anchor. Certificate text is built from a run-time
 * decoded format pattern, encoded as UTF-8 and parsed by one CertificateFactory created in the
 * static block. verifyChain sets revocation checking according to the API level, an OCSP responder
 * and a security property, then runs a PKIX validator. Static step counters are rewritten on most
 * calls and their parity picks branches. Security and I/O failures surface as
 * SdkRuntimeError.CRYPTO_FAILURE runtime exceptions.
 */
package com.adyen.threeds2.internal.jose.util;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.cipher.CipherIndex;
import atd.cipher.CipherState;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class X509Util {

    /**
     * Used only by decrypt; stepIndexCurrent starts at 1, so the first decrypt entry sum is 1 +
     * 123 = 124, which is even and passes its check.
     */
    private static int stepIndexPrev;

    private static int stepIndexCurrent = 1;

    /**
     * Shared by the public methods with stepSeed; every update takes % 128, so both stay in
     * 0..127.
     */
    private static int stepCounter = 1;

    /**
     * Set by initKeys and read by decrypt, where each is combined with the same 64-bit constant
     * for every decoded char.
     */
    private static int xorKeyInt;

    private static long xorKeyLong;

    private static char xorKeyChar;

    /**
     * Built once in the static block and shared by parseCertificate and verifyChain; being final,
     * a failure to create it aborts class initialization.
     */
    private static final CertificateFactory certificateFactory;

    private static int stepSeed;

    static {
        // Must run before any decrypt call, since decrypt reads the three key fields.
        initKeys();
        ViewConfiguration.getGlobalActionKeyTimeout();
        View.MeasureSpec.getSize(0);
        try {
            final Object[] typeResult = new Object[1];
            // The factory type name is decoded into typeResult[0] and read back as a String.
            decrypt("", -666482791 - Color.argb(0, 0, 0, 0), "", "\0\0\0\0",
                    (char) (59134 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L)), typeResult);
            certificateFactory = CertificateFactory.getInstance(((String) typeResult[0]).intern());
        } catch (final CertificateException e) {
            // Wrapping the checked exception makes class initialization fail with CRYPTO_FAILURE.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
        // Field initializers run before this block, so stepCounter is 1 and stepSeed becomes 42.
        stepSeed = (stepCounter + 41) % 128;
    }

    /**
     * Keeps the order of x5c in the result; an empty list yields an empty list, and the first
     * entry that fails to parse throws and stops the loop.
     */
    public static List<X509Certificate> generateCertificates(final List<String> x5c) throws CertificateException {

        final List<X509Certificate> x509Certificates = new ArrayList<>();

        for (final String x : x5c) {
            stepCounter = (stepSeed + 1) % 128;
            x509Certificates.add(generateCertificate(x));
        }

        stepSeed = (stepCounter + 1) % 128;
        return x509Certificates;
    }

    /**
     * Inserts x into the decoded pattern, turns the text into UTF-8 bytes and parses them with the
     * shared factory.
     */
    public static X509Certificate generateCertificate(final String x) throws CertificateException {
        final Object[] formatResult = new Object[1];
        decrypt("", TextUtils.indexOf("", "", 0, 0), "", "\0\0\0\0",
                (char) (TextUtils.indexOf("", '0', 0) + 16738), formatResult);
        // The pattern takes x as its only argument.
        final String certificateString = String.format(((String) formatResult[0]).intern(), x);
        final byte[] certificateBytes = certificateString.getBytes(Charsets.UTF_8);
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(certificateBytes);
        final X509Certificate certificate = parseCertificate(inputStream);
        stepSeed = (stepCounter + 5) % 128;
        return certificate;
    }

    /**
     * Returns normally when the path validates against signerCertificate; any
     * GeneralSecurityException or IOException along the way becomes a CRYPTO_FAILURE runtime
     * exception.
     */
    public static void verifyChain(
            final X509Certificate signerCertificate,
            final List<X509Certificate> certificates
    ) {
        try {
            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before entries can be set; null arguments create an empty
            // in-memory store.
            keyStore.load(null, null);
            final Object[] aliasResult = new Object[1];
            decrypt("", TextUtils.getOffsetBefore("", 0), "", "\0\0\0\0",
                    (char) (Gravity.getAbsoluteGravity(0, 0) + 34496), aliasResult);
            // PKIXParameters needs at least one trusted certificate entry, so this single entry
            // becomes the only trust anchor.
            keyStore.setCertificateEntry(((String) aliasResult[0]).intern(), signerCertificate);

            final PKIXParameters pkixParameters = new PKIXParameters(keyStore);
            final Object[] algorithmResult = new Object[1];
            decrypt("", TextUtils.indexOf("", '0', 0, 0) + 1, "", "\0\0\0\0",
                    (char) (39629 - (ViewConfiguration.getTouchSlop() >> 8)), algorithmResult);
            final CertPathValidator certPathValidator = CertPathValidator.getInstance(((String) algorithmResult[0]).intern());

            // PKIXRevocationChecker and getRevocationChecker exist only from API level 24.
            if (Build.VERSION.SDK_INT >= 24) {
                final int step = stepSeed + 13;
                stepCounter = step % 128;

                // The cast requires the validator's checker to be a PKIXRevocationChecker, as PKIX
                // validators provide.
                final PKIXRevocationChecker pkixRevocationChecker = (PKIXRevocationChecker) certPathValidator.getRevocationChecker();
                final URI ocspResponder = pkixRevocationChecker.getOcspResponder();
                if (step % 2 == 0) {
                    // Integrity trap: always throws ArithmeticException
                    final int trap = 82 / 0;
                }

                // Revocation checking is turned off only when no OCSP responder is set and the
                // decoded security property is absent.
                boolean securityPropertyMissing = false;
                if (ocspResponder == null) {
                    final Object[] propertyResult = new Object[1];
                    decrypt("", 559959659 - Color.alpha(0), "", "\0\0\0\0",
                            (char) (ExpandableListView.getPackedPositionType(0L) + 54135), propertyResult);
                    securityPropertyMissing = Security.getProperty(((String) propertyResult[0]).intern()) == null;
                }

                if (securityPropertyMissing) {
                    pkixParameters.setRevocationEnabled(false);
                } else {
                    // Revocation failures that are not a confirmed revocation do not reject the chain
                    pkixRevocationChecker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.SOFT_FAIL));
                    // The configured checker is added to the parameters so the validator runs it
                    // on each certificate in the path.
                    pkixParameters.addCertPathChecker(pkixRevocationChecker);
                }
            } else {
                // Below API level 24 revocation checking is turned off.
                pkixParameters.setRevocationEnabled(false);
                stepCounter = (stepSeed + 125) % 128;
            }

            // For X.509 paths the list is read with the target certificate first, so callers must
            // pass certificates in that order.
            final CertPath certPath = certificateFactory.generateCertPath(certificates);
            // A rejected path makes validate throw CertPathValidatorException, a
            // GeneralSecurityException caught below.
            if (certPathValidator.validate(certPath, pkixParameters) == null) {
                final int step = stepCounter + 27;
                stepSeed = step % 128;
                if (step % 2 == 0) {
                    throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
                }
                SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
                ((Object) null).hashCode();
                throw null;
            }
        } catch (GeneralSecurityException | IOException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    /**
     * Returns the parsed certificate when it is an X509Certificate; any other certificate type
     * raises CertificateException with a decoded message.
     */
    private static X509Certificate parseCertificate(final InputStream inputStream) throws CertificateException {
        final Certificate certificate = certificateFactory.generateCertificate(inputStream);
        if (certificate instanceof X509Certificate) {
            stepCounter = (stepSeed + 25) % 128;
            stepSeed = (stepCounter + 113) % 128;
            return (X509Certificate) certificate;
        }
        final Object[] messageResult = new Object[1];
        decrypt("", 319735542 - Long.compare(ExpandableListView.getPackedPositionForChild(0, 0), 0L), "", "\0\0\0\0",
                (char) (1109 - (android.os.Process.getThreadPriority(0) + 20 >> 6)), messageResult);
        throw new CertificateException(((String) messageResult[0]).intern());
    }

    private X509Util() {
        throw new NoConstructorException();
    }

    /**
     * Sets the three key values that decrypt combines into every decoded char.
     */
    static void initKeys() {
        xorKeyInt = 660874813;
        xorKeyChar = '\ua1a9';
        xorKeyLong = 8434283792442861117L;
    }

    // Decodes an obfuscated string literal and stores it in output[0]
    private static void decrypt(String obfuscatedText, int charOffset, String keyString, String maskString,
                                char mask, Object[] output) {
        // stepIndexPrev takes the entry sum mod 128; an odd sum ends the call with a
        // NullPointerException before any decoding.
        final int entryStep = stepIndexCurrent + 123;
        stepIndexPrev = entryStep % 128;
        if (entryStep % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }

        // A null argument gives a null array here.
        char[] maskChas = maskString != null ? maskString.toCharArray() : null;
        char[] keyChas = keyString != null ? keyString.toCharArray() : null;

        char[] obfuscatedChas;
        if (obfuscatedText != null) {
            stepIndexCurrent = (stepIndexPrev + 73) % 128;
            obfuscatedChas = obfuscatedText.toCharArray();
        } else {
            obfuscatedChas = null;
        }

        CipherState state = new CipherState();
        int obfuscatedLength = obfuscatedChas.length;
        char[] obfuscatedCopy = new char[obfuscatedLength];
        int maskLength = maskChas.length;
        char[] maskCopy = new char[maskLength];
        System.arraycopy(obfuscatedChas, 0, obfuscatedCopy, 0, obfuscatedLength);
        System.arraycopy(maskChas, 0, maskCopy, 0, maskLength);
        // Writes index 2 of the mask copy, so maskString needs at least three chars; callers pass
        // four.
        obfuscatedCopy[0] ^= mask;
        maskCopy[2] += (char) charOffset;

        // The decoded text has exactly as many chars as keyString, one produced per loop pass.
        int keyLength = keyChas.length;
        char[] decoded = new char[keyLength];
        state.position = 0;
        while (state.position < keyLength) {
            stepIndexPrev = (stepIndexCurrent + 31) % 128;

            // Both indexes are derived from the current state before mixState changes it.
            int keyIndex = CipherIndex.keyIndex(state);
            int stateIndex = Supported32BitAbis.Companion.targetIndex(state);

            DeviceParameterResult.Success.StringsListValue.mixState(state,
                    obfuscatedCopy[state.position % 4] * 32718,
                    maskCopy[keyIndex]);
            maskCopy[stateIndex] = JsonWebKeyPair.mixChar(obfuscatedCopy[stateIndex] * 32718, maskCopy[keyIndex]);
            // state.output from mixState replaces the char at stateIndex, and that char feeds the
            // decoded value below.
            obfuscatedCopy[stateIndex] = state.output;

            // Each key is combined with the same 64-bit constant before the terms are joined; the
            // cast keeps only the low 16 bits as the char.
            decoded[state.position] = (char) (int) (obfuscatedCopy[stateIndex]
                    ^ keyChas[state.position]
                    ^ (xorKeyLong ^ 0x750c986c2764263dL)
                    ^ (int) (xorKeyInt ^ 0x750c986c2764263dL)
                    ^ (char) (int) (xorKeyChar ^ 0x750c986c2764263dL));
            state.position++;

            stepIndexPrev = (stepIndexCurrent + 99) % 128;
        }
        // Callers read output[0] and cast it to String.
        output[0] = new String(decoded);
    }

}
