/*
 * Looks up a flag by its exact constant name. The plain of is lenient, while the field-aware of
 * builds on it and turns an unknown value into a format error that names the field.
 */
package com.adyen.threeds2.internal.api.challenge.model.type;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * The Y/N flags of the protocol messages.
 */
public enum BooleanType {
    Y, N;

    /**
     * Returns null for null or any value other than Y and N.
     */
    public static BooleanType of(String value) {
        for (BooleanType type : values()) {
            // Matching is case-sensitive, so a lower-case y or a padded value gives null.
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * An absent flag reads as N; a present value other than Y or N is refused.
     */
    public static BooleanType of(String value, MessageField field) throws ThreeDS2ChallengeException {
        if (value == null) {
            return N;
        }
        final BooleanType type = of(value);
        if (type == null) {
            // For example, "y" here throws a DATA_ELEMENT_INVALID_FORMAT error that carries the
            // given field.
            throw new ThreeDS2ChallengeException("Invalid value for " + field.getIdentifier(),
                    ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.MESSAGE_FIELD_INVALID_FORMAT, field);
        }
        return type;
    }

    public boolean isTrue() {
        return this == Y;
    }

    public boolean isFalse() {
        return this == N;
    }
}
