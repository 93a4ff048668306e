/*
 * Maps the message type strings of the challenge flow to enum constants and back.
 */
package com.adyen.threeds2.internal.api.challenge.model.type;

/**
 * The message types of the challenge flow; any other type reads as UNKNOWN.
 */
public enum MessageType {
    CREQ("CReq"), CRES("CRes"), ERROR("Erro"), UNKNOWN("");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public static MessageType of(String value) {
        for (MessageType type : values()) {
            // A null or unrecognised string matches nothing and falls back to UNKNOWN.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }
}
