/*
 * Adds a screen background colour and a status bar colour to the base text styling. Both setters
 * store a hex string only after requireHexColorCode accepts it, so a bad code throws and leaves
 * the old value.
 */
package com.adyen.threeds2.customization;

import com.adyen.threeds2.exception.InvalidInputException;

public class ScreenCustomization extends Customization {
    private String backgroundColor;
    private String statusBarColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String hexColorCode) throws InvalidInputException {
        backgroundColor = requireHexColorCode(hexColorCode);
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(String hexColorCode) throws InvalidInputException {
        statusBarColor = requireHexColorCode(hexColorCode);
    }
}
