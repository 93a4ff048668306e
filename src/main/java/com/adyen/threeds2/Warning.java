/*
 * A warning with id, message and Severity; LOW, MEDIUM and HIGH are declared in that order, so
 * ordinal and compareTo rise with severity.
 */
package com.adyen.threeds2;

public interface Warning {
    String getID();

    String getMessage();

    Severity getSeverity();

    enum Severity {
        LOW, MEDIUM, HIGH
    }
}
