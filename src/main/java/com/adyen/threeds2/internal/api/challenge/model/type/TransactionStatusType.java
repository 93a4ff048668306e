/*
 * Reads the Y or N status strictly. An absent status stays null, unlike BooleanType, which turns
 * an absent flag into N.
 */
package com.adyen.threeds2.internal.api.challenge.model.type;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * The transaction status of a final challenge response.
 */
public enum TransactionStatusType {
    Y, N;

    /**
     * Returns null for a null value; any other value than Y or N is refused.
     */
    public static TransactionStatusType of(String value) throws ThreeDS2ChallengeException {
        if (value == null) {
            return null;
        }
        for (TransactionStatusType type : values()) {
            // This is an exact, case-sensitive match on the constant name, so "y" or "U" throws a
            // format error that names the status field.
            if (type.name().equals(value)) {
                return type;
            }
        }
        throw new ThreeDS2ChallengeException("Invalid value for " + MessageField.TRANSACTION_STATUS.getIdentifier(),
                ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.MESSAGE_FIELD_INVALID_FORMAT,
                MessageField.TRANSACTION_STATUS);
    }

    /**
     * The wire value is the constant name itself, so of(getValue()) returns the same constant.
     */
    public String getValue() {
        return name();
    }
}
