/*
 * Mutable holder for the values the challenge is run with. Every field starts as null and changes
 * only through its setter, and nothing is checked here.
 */
package com.adyen.threeds2.parameters;

/**
 * What the 3DS Server returned in the authentication response, to run the challenge with.
 */
public final class ChallengeParameters {
    private String threeDSServerTransactionID;
    private String acsTransactionID;
    private String acsSignedContent;
    private String threeDSRequestorAppURL;

    /**
     * The getter and setter of threeDSServerTransactionID use the name 3DSServerTransactionID.
     */
    public String get3DSServerTransactionID() {
        return threeDSServerTransactionID;
    }

    public void set3DSServerTransactionID(String threeDSServerTransactionID) {
        this.threeDSServerTransactionID = threeDSServerTransactionID;
    }

    public String getAcsTransactionID() {
        return acsTransactionID;
    }

    public void setAcsTransactionID(String acsTransactionID) {
        this.acsTransactionID = acsTransactionID;
    }

    public String getAcsSignedContent() {
        return acsSignedContent;
    }

    public void setAcsSignedContent(String acsSignedContent) {
        this.acsSignedContent = acsSignedContent;
    }

    public String getThreeDSRequestorAppURL() {
        return threeDSRequestorAppURL;
    }

    public void setThreeDSRequestorAppURL(String threeDSRequestorAppURL) {
        this.threeDSRequestorAppURL = threeDSRequestorAppURL;
    }
}
