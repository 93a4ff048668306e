/*
 * Read-only view of the six string values of an authentication request, from device data to
 * message version.
 */
package com.adyen.threeds2;

public interface AuthenticationRequestParameters {
    String getDeviceData();

    String getSDKTransactionID();

    String getSDKAppID();

    String getSDKReferenceNumber();

    String getSDKEphemeralPublicKey();

    String getMessageVersion();
}
