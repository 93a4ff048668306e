package com.adyen.threeds2.internal.jose.jwk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import atd.decode.DecodeCursor;

import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionAlgorithms;
import com.adyen.threeds2.internal.jose.jwa.contentencryption.ContentEncryptionKey;
import com.adyen.threeds2.internal.jose.jwa.keymanagement.KeyManagementAlgorithms;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.jose.jwe.JWEHeader;
import com.adyen.threeds2.internal.jose.util.BigEndianBigInt;
import com.adyen.threeds2.internal.jose.util.ConcatKdf;
import com.adyen.threeds2.internal.jose.util.Curve;
import com.adyen.threeds2.internal.jose.util.ECUtil;
import com.adyen.threeds2.internal.util.Base64;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class ECJsonWebKey extends JsonWebKeyPair
{
    private Curve curve;
    private ECPublicKey publicKey;
    private ECPrivateKey privateKey;

    public ECJsonWebKey(String idPrefix, Curve curve)
    {
        super(idPrefix, decodedKeyName());

        this.curve = curve;

        KeyPair keyPair = ECUtil.initKeyPair(curve);
        publicKey = (ECPublicKey)keyPair.getPublic();
        privateKey = (ECPrivateKey)keyPair.getPrivate();
    }

    ECJsonWebKey(JSONObject keyJson) throws JSONException
    {
        super(keyJson);

        Base64 base64 = Base64.get();

        Object[] objArr = new Object[1];
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        decryptString(android.os.Process.getGidForName("") + 140, 1 - Color.argb(0, 0, 0, 0), "\0", false, elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1, objArr);
        BigInteger w_x = BigEndianBigInt.fromMagnitude(base64.decode(keyJson.getString(((String) objArr[0]).intern())));
        objArr = new Object[1];
        decryptString((android.os.Process.myTid() >> 22) + 140, 1 - View.MeasureSpec.getSize(0), "\0", false, -MotionEvent.axisFromString(""), objArr);
        BigInteger w_y = BigEndianBigInt.fromMagnitude(base64.decode(keyJson.getString(((String) objArr[0]).intern())));

        objArr = new Object[1];
        decryptString(119 - View.resolveSize(0, 0), 49 - AndroidCharacter.getMirror('0'), "\0", true, 1 - View.resolveSize(0, 0), objArr);
        BigInteger d = null; // Optional
        if (keyJson.has(((String) objArr[0]).intern())) {
            objArr = new Object[1];
            decryptString(119 - TextUtils.getOffsetBefore("", 0), -TextUtils.indexOf("", '0', 0, 0), "\0", true, -TextUtils.indexOf("", '0', 0), objArr);
            d = BigEndianBigInt.fromMagnitude(base64.decode(keyJson.getString(((String) objArr[0]).intern())));
        }

        float scrollFriction = ViewConfiguration.getScrollFriction();
        objArr = new Object[1];
        decryptString((ViewConfiguration.getKeyRepeatDelay() >> 16) + 129, View.resolveSizeAndState(0, 0, 0) + 3, "\ufff5\u0004\b", false, (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) + 2, objArr);
        curve = Curve.of(keyJson.getString(((String) objArr[0]).intern()));
        publicKey  = ECUtil.createPublicKey(curve,  w_x, w_y);
        privateKey = (d != null) ? ECUtil.createPrivateKey(curve, d) : null;
    }

    private static String decodedKeyName() {

        Object[] objArr;
        objArr = new Object[1];
        decryptString(Drawable.resolveOpacity(0, 0) + 87, 2 - (ViewConfiguration.getKeyRepeatDelay() >> 16), "\u0001\uffff", false, 2 - (ViewConfiguration.getScrollDefaultDelay() >> 16), objArr);
        return ((String) objArr[0]).intern();
    }
    private static int decodeStateA;
    private static int decodeStateB = 1;

    public final ECPublicKey publicKeyValue(){
        ECPublicKey eCPublicKey;
        int publicKeyValue = callStateB + 115;
        int callState = publicKeyValue % 128;
        callStateA = callState;
        if (publicKeyValue % 2 == 0) {
            eCPublicKey = this.publicKey;
            int trap = 48 / 0;
        } else {
            eCPublicKey = this.publicKey;
        }
        callState += 41;
        callStateB = callState % 128;
        return eCPublicKey;
    }

    public final ECPrivateKey privateKeyValue(){
        int callStateACopy = callStateA + 85;
        int callState = callStateACopy % 128;
        callStateB = callState;
        if (callStateACopy % 2 != 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        ECPrivateKey eCPrivateKey = this.privateKey;
        callState += 85;
        callStateA = callState % 128;
        return eCPrivateKey;
    }

    @Override
    public final PrivateKey getPrivateKey(){
        int callStateACopy = callStateB + 9;
        callStateA = callStateACopy % 128;
        if (callStateACopy % 2 == 0) {
            privateKeyValue();
            throw null;
        }
        return privateKeyValue();
    }

    @Override
    public final PublicKey getPublicKey(){
        int callStateACopy = callStateB + 93;
        callStateA = callStateACopy % 128;
        ECPublicKey eCPublicKey = publicKeyValue();
        int callState = callStateA + 53;
        callStateB = callState % 128;
        if (callState % 2 != 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        return eCPublicKey;
    }

    @Override
    public final JSONObject toPublicJson() {

        ECPoint ecPoint = publicKey.getW();
        Base64 base64 = Base64.get();

        // Coordinates are written at the full field size (RFC 7518, section 6.2.1.2).
        int size = (publicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        String w_x = base64.encodeToString(padded(BigEndianBigInt.getMagnitude(ecPoint.getAffineX()), size));
        String w_y = base64.encodeToString(padded(BigEndianBigInt.getMagnitude(ecPoint.getAffineY()), size));

        JSONObject keyJson = new JSONObject();

        Object[] objArr;

        try {
            float maxVolume = AudioTrack.getMaxVolume();
            objArr = new Object[1];
            decryptString((maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1) + 132, 1 - ExpandableListView.getPackedPositionGroup(0L), "\ufff9\u0007\u0002", true, 3 - ExpandableListView.getPackedPositionGroup(0L), objArr);
            String propertyName = ((String) objArr[0]).intern();
            objArr = new Object[1];
            decryptString(87 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), View.combineMeasuredStates(0, 0) + 2, "\u0001\uffff", false, (ViewConfiguration.getFadingEdgeLength() >> 16) + 2, objArr);
            keyJson.put(propertyName, ((String) objArr[0]).intern());
            objArr = new Object[1];
            decryptString(128 - TextUtils.indexOf("", '0', 0, 0), Drawable.resolveOpacity(0, 0) + 3, "\ufff5\u0004\b", false, 3 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), objArr);
            keyJson.put(((String) objArr[0]).intern(), curve.getApiName());
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            objArr = new Object[1];
            decryptString(139 - Color.argb(0, 0, 0, 0), (ViewConfiguration.getWindowTouchSlop() >> 8) + 1, "\0", false, zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1, objArr);
            keyJson.put(((String) objArr[0]).intern(), w_x);
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            objArr = new Object[1];
            decryptString((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 139, View.getDefaultSize(0, 0) + 1, "\0", false, currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1, objArr);
            keyJson.put(((String) objArr[0]).intern(), w_y);
        } catch (JSONException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }

        int callStateACopy = callStateA;
        int callState = callStateACopy + 79;
        callStateB = callState % 128;
        int callState2 = callStateACopy + 101;
        callStateB = callState2 % 128;
        if (callState2 % 2 != 0) {
            int trap = 99 / 0;
        }
        return keyJson;
    }

    private static byte[] padded(byte[] magnitude, int size) {
        byte[] result = new byte[size];
        System.arraycopy(magnitude, 0, result, size - magnitude.length, magnitude.length);
        return result;
    }

    @Override
    public final CryptoContext generateCryptoContext() throws JSONException {

        ECJsonWebKey tempKey = new ECJsonWebKey(getId(), Curve.P256);

        JSONObject headerPublicKey = new JSONObject();

        String tempKeyId = tempKey.getId();
        int callStateACopy;
        if (tempKeyId != null) {
            int callStateACopy2 = callStateA + 7;
            callStateB = callStateACopy2 % 128;
            if (callStateACopy2 % 2 != 0) {
                tempKeyId.isEmpty();
                Object obj = null;
                obj.hashCode();
                throw null;
            }
            if (!tempKeyId.isEmpty()) {
                callStateACopy = callStateA + 107;
                callStateB = callStateACopy % 128;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                Object[] objArr = new Object[1];
                decryptString(123 - (complexToFraction > 0.0f ? 1 : (complexToFraction == 0.0f ? 0 : -1)), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 3, "\u0003\u0001\ufffc", false, 3 - TextUtils.getOffsetAfter("", 0), objArr);
                headerPublicKey.put(((String) objArr[0]).intern(), tempKeyId);
            }
        }
        Object[] objArr2 = new Object[1];
        decryptString(125 - (android.os.Process.myPid() >> 22), 2 - TextUtils.indexOf("", "", 0, 0), "\u0006\ufffb\u0001", true, ExpandableListView.getPackedPositionType(0L) + 3, objArr2);
        headerPublicKey.put(((String) objArr2[0]).intern(), tempKey.toPublicJson());
        JWEHeader jweHeader = new JWEHeader(KeyManagementAlgorithms.ECDH_ES, ContentEncryptionAlgorithms.A128CBC_HS256, headerPublicKey);
        byte[] keyBytes = tempKey.deriveSharedKey(null, null, getId(), publicKeyValue());
        JsonWebKey cek = new SharedJsonWebKey(getId(), keyBytes);
        ContentEncryptionKey cik = KeyManagementAlgorithms.DIRECT.createContentEncryptionKey(ContentEncryptionAlgorithms.A128CBC_HS256, keyBytes);
        CryptoContext cryptoContext = new CryptoContext(jweHeader, cik, cek);
        cek.destroy();
        int callStateBCopy = callStateB + 19;
        callStateA = callStateBCopy % 128;
        return cryptoContext;

    }


    @Override
    public final boolean isDestroyed() {
        int curveDestroyed;
        if (this.curve == null) {
            int callState = callStateB + 101;
            callStateA = callState % 128;
            curveDestroyed = 1;
        } else {
            curveDestroyed = 0;
        }
        int publicKeyDestroyed;
        if (this.publicKey == null) {
            int callState = callStateB + 27;
            callStateA = callState % 128;
            publicKeyDestroyed = 1;
        } else {
            publicKeyDestroyed = 0;
        }
        int privateKeyDestroyed = this.privateKey == null ? 1 : 0;
        return curveDestroyed != 0 && publicKeyDestroyed != 0 && privateKeyDestroyed != 0;
    }

    public final byte[] deriveSharedKey(String apuInfo, String apvInfo, String kid, ECPublicKey epk) {
        byte[] derivedKey;
        int callStateACopy3 = callStateA + 87;
        callStateB = callStateACopy3 % 128;

        if (callStateACopy3 % 2 != 0) {
            byte[] sharedSecret = ECUtil.generateSharedSecret(epk, privateKey);
            derivedKey = ConcatKdf.deriveKeyForSharedSecret(sharedSecret, sharedSecret.length << 3, apuInfo, apvInfo, kid);
        } else {
            byte[] sharedSecret = ECUtil.generateSharedSecret(epk, privateKey);
            derivedKey = ConcatKdf.deriveKeyForSharedSecret(sharedSecret, sharedSecret.length << 3, apuInfo, apvInfo, kid);
        }
        return derivedKey;
    }

    @Override
    public final void destroy() {
        int callStateACopy = callStateA + 57;
        callStateB = callStateACopy % 128;
        super.destroy();
        this.curve = null;
        this.publicKey = null;
        try {
            ECPrivateKey key = this.privateKey;
            if (key != null) {
                key.destroy();
                privateKey = null;
            }
        } catch (Throwable e) {
            return;
        }
        int callStateBCopy = callStateB + 97;
        callStateA = callStateBCopy % 128;
    }
    private static int callStateA = 1;
    private static int callStateB = 0;

    // Decodes m chars of str: offsets and mixes each char, rotates the result by sign places and optionally reverses it.
    private static void decryptString(int key, int sign, String str, boolean toReverse, int m, Object[] res) {
        char[] strArr = null;
        if (str != null) {
            int decodeState = decodeStateA + 11;
            decodeStateB = decodeState % 128;
            strArr = str.toCharArray();
        }

        DecodeCursor cursor = new DecodeCursor();
        char[] cArr3 = new char[m];
        cursor.index = 0;
        while (cursor.index < m) {
            cursor.current = strArr[cursor.index];

            cArr3[cursor.index] = (char) (cursor.current + key);
            int i = cursor.index;
            cArr3[i] = InvalidInputException.mixChar(cArr3[i], xorKey);
            RuntimeErrorEventImpl.t(cursor, cursor);
        }
        if (sign > 0) {
            cursor.shift = sign;
            char[] cArr4 = new char[m];
            System.arraycopy(cArr3, 0, cArr4, 0, m);
            System.arraycopy(cArr4, 0, cArr3, m - cursor.shift, cursor.shift);
            System.arraycopy(cArr4, cursor.shift, cArr3, 0, m - cursor.shift);
        }
        if ((toReverse ? '.' : 'C') != 'C') {
            char[] reversed = new char[m];
            cursor.index = 0;
            while (cursor.index < m) {
                int decodeState = decodeStateB + 91;
                decodeStateA = decodeState % 128;

                reversed[cursor.index] = cArr3[(m - cursor.index) - 1];
                RuntimeErrorEventImpl.t(cursor, cursor);
            }
            int decodeState = decodeStateB + 123;
            decodeStateA = decodeState % 128;
            cArr3 = reversed;
        }
        res[0] = new String(cArr3);
    }

    static void initXorKey() {
        xorKey = 1599387406;
    }
    private static int xorKey;

    static {
        initXorKey();
        Color.argb(0, 0, 0, 0);
        ViewConfiguration.getKeyRepeatTimeout();
        ViewConfiguration.getZoomControlsTimeout();
        int callState = callStateA + 49;
        callStateB = callState % 128;
    }
}
