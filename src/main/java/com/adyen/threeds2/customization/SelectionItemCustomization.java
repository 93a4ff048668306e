/*
 * Adds a selection indicator tint, a highlighted background and a border to the base text styling.
 * The three colour setters store a hex string only after requireHexColorCode accepts it, so a
 * rejected code throws InvalidInputException and the previous value stays.
 */
package com.adyen.threeds2.customization;

import com.adyen.threeds2.exception.InvalidInputException;

public class SelectionItemCustomization extends Customization {
    private String selectionIndicatorTintColor;
    private String highlightedBackgroundColor;
    private String borderColor;
    /**
     * -1 until set; setBorderWidth stores any int, negatives included.
     */
    private int borderWidth = -1;

    public String getSelectionIndicatorTintColor() {
        return selectionIndicatorTintColor;
    }

    public void setSelectionIndicatorTintColor(String hexColorCode) throws InvalidInputException {
        selectionIndicatorTintColor = requireHexColorCode(hexColorCode);
    }

    public String getHighlightedBackgroundColor() {
        return highlightedBackgroundColor;
    }

    public void setHighlightedBackgroundColor(String hexColorCode) throws InvalidInputException {
        highlightedBackgroundColor = requireHexColorCode(hexColorCode);
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String hexColorCode) throws InvalidInputException {
        borderColor = requireHexColorCode(hexColorCode);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }
}
