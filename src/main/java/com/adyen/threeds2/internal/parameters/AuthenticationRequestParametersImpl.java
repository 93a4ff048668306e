/*
 * An immutable holder for the values an authentication request needs from the SDK: device data,
 * the SDK transaction and app ids, the reference number, the ephemeral public key and the message
 * version. The constructor takes them in that order, and each getter returns its field exactly as
 * passed, null included. The class also declares a native decodeChar method.
 */
package com.adyen.threeds2.internal.parameters;

import com.adyen.threeds2.AuthenticationRequestParameters;

public final class AuthenticationRequestParametersImpl implements AuthenticationRequestParameters {
    private final String deviceData;

    private final String sdkTransactionId;

    private final String sdkAppId;

    private final String sdkReferenceNumber;

    private final String sdkEphemeralPublicKey;

    private final String messageVersion;

    /**
     * The six arguments are all strings and are matched by position, so swapping two still
     * compiles. Callers must keep this order.
     */
    public AuthenticationRequestParametersImpl(String deviceData, String sdkTransactionId, String sdkAppId,
            String sdkReferenceNumber, String sdkEphemeralPublicKey, String messageVersion) {
        this.deviceData = deviceData;
        this.sdkTransactionId = sdkTransactionId;
        this.sdkAppId = sdkAppId;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
        this.messageVersion = messageVersion;
    }

    @Override
    public String getDeviceData() {
        return deviceData;
    }

    @Override
    public String getSDKTransactionID() {
        return sdkTransactionId;
    }

    @Override
    public String getSDKAppID() {
        return sdkAppId;
    }

    @Override
    public String getSDKReferenceNumber() {
        return sdkReferenceNumber;
    }

    @Override
    public String getSDKEphemeralPublicKey() {
        return sdkEphemeralPublicKey;
    }

    @Override
    public String getMessageVersion() {
        return messageVersion;
    }

    public static native char decodeChar(char value, char previous);

    static {
        // Loads the native library that provides decodeChar when the class is first initialised.
        System.loadLibrary("aa867d");
    }
}
