/*
 * Checked exception with a message and a cause; loading the library in its static block binds
 * mixChar on first use of the class.
 */
package com.adyen.threeds2.exception;

public class InvalidInputException extends Exception {
    public InvalidInputException(String message, Throwable cause) {
        super(message, cause);
    }

    public static native char mixChar(char value, int key);

    static {
        System.loadLibrary("aa867d");
    }
}
