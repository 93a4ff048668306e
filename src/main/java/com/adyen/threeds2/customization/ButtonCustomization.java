/*
 * Adds a validated background colour and a corner radius to the base text styling.
 * setBackgroundColor stores the hex string only after requireHexColorCode accepts it, so a
 * rejected code throws and leaves the old value.
 */
package com.adyen.threeds2.customization;

import com.adyen.threeds2.exception.InvalidInputException;

public class ButtonCustomization extends Customization {
    private String backgroundColor;
    /**
     * -1 until set; setCornerRadius takes any int, negatives included, with no check.
     */
    private int cornerRadius = -1;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String hexColorCode) throws InvalidInputException {
        backgroundColor = requireHexColorCode(hexColorCode);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
