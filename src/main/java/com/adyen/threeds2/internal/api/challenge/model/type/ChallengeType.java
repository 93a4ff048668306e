/*
 * Maps the two-digit ACS UI type codes 01 to 05 to enum constants and back, and refuses any other
 * code.
 */
package com.adyen.threeds2.internal.api.challenge.model.type;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * The ACS UI types of a challenge response.
 */
public enum ChallengeType {
    /**
     * Challenge.parse sends both 02 and 03 to the same SelectChallenge.
     */
    TEXT("01"), SINGLE_SELECT("02"), MULTI_SELECT("03"), OUT_OF_BAND("04"), HTML("05");

    private final String value;

    ChallengeType(String value) {
        this.value = value;
    }

    public static ChallengeType of(String value) throws ThreeDS2ChallengeException {
        for (ChallengeType type : values()) {
            // Only an exact match counts, so a null value, "1" or "06" falls through to the
            // exception.
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new ThreeDS2ChallengeException("Invalid value for " + MessageField.ACS_UI_TYPE.getIdentifier(),
                ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.MESSAGE_FIELD_INVALID_FORMAT, MessageField.ACS_UI_TYPE);
    }

    public String getValue() {
        return value;
    }
}
