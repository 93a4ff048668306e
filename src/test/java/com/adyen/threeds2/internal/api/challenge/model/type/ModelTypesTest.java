/*
 * Checks how the challenge protocol value types parse wire strings: some fall back to a default or
 * null, others throw ThreeDS2ChallengeException carrying the error type, result code and message
 * field.
 */
package com.adyen.threeds2.internal.api.challenge.model.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTypesTest {

    @Test
    public void protocolValuesAreReadOrRefused() throws Exception {
        assertEquals(MessageType.CRES, MessageType.of("CRes"));
        // An unrecognised message type maps to UNKNOWN rather than throwing.
        assertEquals(MessageType.UNKNOWN, MessageType.of("ARes"));
        assertEquals(ChallengeType.OUT_OF_BAND, ChallengeType.of("04"));
        // A missing flag counts as N, while the lowercase y below is refused, so case matters.
        assertEquals(BooleanType.N, BooleanType.of(null, MessageField.CHALLENGE_INFO_TEXT_INDICATOR));
        assertNull(TransactionStatusType.of(null));

        ThreeDS2ChallengeException refused = assertThrows(ThreeDS2ChallengeException.class,
                () -> BooleanType.of("y", MessageField.CHALLENGE_COMPLETION_INDICATOR));
        assertEquals(ErrorType.DATA_ELEMENT_INVALID_FORMAT, refused.getProtocolErrorType());
        assertEquals(MessageField.CHALLENGE_COMPLETION_INDICATOR, refused.getMessageField());
        assertEquals(ResultCode.MESSAGE_FIELD_INVALID_FORMAT,
                assertThrows(ThreeDS2ChallengeException.class, () -> ChallengeType.of("06")).getResultCode());
        assertEquals(MessageField.TRANSACTION_STATUS,
                assertThrows(ThreeDS2ChallengeException.class, () -> TransactionStatusType.of("U")).getMessageField());
    }
}
