/*
 * Drives the 3-D Secure 2 service through one full run on a set-up Robolectric Activity. A config
 * with one directory server ID and key is initialised, and a transaction is created for that ID at
 * protocol version 2.1.0. Its authentication request parameters are printed, a challenge is
 * started whose callbacks just print, and then the transaction and service are closed. A string
 * records the current stage, so any Throwable is reported with the stage it stopped in.
 */
package com.adyen.threeds2;

import android.app.Activity;

import com.adyen.threeds2.customization.UiCustomization;
import com.adyen.threeds2.internal.ThreeDS2ServiceInternal;
import com.adyen.threeds2.parameters.ChallengeParameters;
import com.adyen.threeds2.parameters.ConfigParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Start of the SDK: an app's calls in order (get the service, initialise, create a transaction, read
 * its parameters, run the challenge, close), printing what comes back or where it stops. The
 * directory server key is -DdsKey=JWK (default: the EC P-256 example key of RFC 7515, A.3).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigParameters config = new ConfigParameters();
        // createTransaction below uses the same ID, A000000004, as this registration; the key
        // string is taken from -DdsKey when that property is set.
        config.addDirectoryServer("A000000004", System.getProperty("dsKey", "{\"kty\":\"EC\",\"crv\":\"P-256\","
                + "\"x\":\"f83OJ3D2xF1Bg8vub9tLe1gHMzV76e8Tus9uPHvRVEU\",\"y\":\"x_FEzRu9m36HLN_tue659LNpXW6pCyStikYjKIWI5a0\"}"),
                Collections.emptyList());
        // step is set before each stage, so the catch reports the last stage started; a failure in
        // the parameter getters or the println after createTransaction is still reported as 'stops
        // at createTransaction'.
        String step = "get the service";
        try {
            ThreeDS2Service service = ThreeDS2ServiceInternal.INSTANCE;
            step = "initialize";
            service.initialize(activity.getApplication(), config, new UiCustomization());
            System.out.println("warnings: " + service.getWarnings());
            step = "createTransaction";
            Transaction transaction = service.createTransaction("A000000004", "2.1.0");
            AuthenticationRequestParameters parameters = transaction.getAuthenticationRequestParameters();
            System.out.println("sdkTransID: " + parameters.getSDKTransactionID() + ", sdkAppID: " + parameters.getSDKAppID()
                    + ", sdkReferenceNumber: " + parameters.getSDKReferenceNumber() + ", messageVersion: "
                    + parameters.getMessageVersion() + "\nephemeral key: " + parameters.getSDKEphemeralPublicKey()
                    + "\ndevice data: " + parameters.getDeviceData());
            step = "doChallenge";
            // Each callback prints one line naming its outcome, plus the transaction status or
            // error message where the event carries one.
            transaction.doChallenge(activity, new ChallengeParameters(), new ChallengeStatusReceiver() {
                public void completed(CompletionEvent event) { System.out.println("completed: " + event.getTransactionStatus()); }
                public void cancelled() { System.out.println("cancelled"); }
                public void timedout() { System.out.println("timed out"); }
                public void protocolError(ProtocolErrorEvent event) { System.out.println("protocol error: " + event.getErrorMessage()); }
                public void runtimeError(RuntimeErrorEvent event) { System.out.println("runtime error: " + event.getErrorMessage()); }
            }, 5);
            step = "close";
            transaction.close();
            service.cleanup(activity.getApplication());
            System.out.println("done");
        } catch (Throwable e) {
            System.out.println("stops at " + step + ": " + e + (e.getCause() != null ? ", caused by " + e.getCause() : ""));
        }
    }
}
