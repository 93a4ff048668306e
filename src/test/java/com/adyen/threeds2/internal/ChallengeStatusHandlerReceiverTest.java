/*
 * Checks that a completion event given to ChallengeStatusHandlerReceiver reaches its result
 * handler as exactly one ChallengeResult.Completed carrying the event's transaction status.
 */
package com.adyen.threeds2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.CompletionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengeStatusHandlerReceiverTest {

    @Test
    public void completionReachesTheHandlerWithTheTransactionStatus() {
        List<ChallengeResult> results = new ArrayList<>();
        // The first constructor argument is null here; results::add records every result the
        // receiver hands over.
        new ChallengeStatusHandlerReceiver(null, results::add).completed(new CompletionEvent() {
            public String getSDKTransactionID() { return "sdk-id"; }
            public String getTransactionStatus() { return "Y"; }
        });

        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof ChallengeResult.Completed);
        assertEquals("Y", results.get(0).getTransactionStatus());
    }
}
