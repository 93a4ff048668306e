/*
 * Adds a border colour to the base text styling, stored only once requireHexColorCode accepts the
 * hex code.
 */
package com.adyen.threeds2.customization;

import com.adyen.threeds2.exception.InvalidInputException;

public class TextBoxCustomization extends Customization {
    private String borderColor;

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String hexColorCode) throws InvalidInputException {
        borderColor = requireHexColorCode(hexColorCode);
    }
}
