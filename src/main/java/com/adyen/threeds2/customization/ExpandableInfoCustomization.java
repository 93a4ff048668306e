/*
 * Adds heading text styling, a highlighted background, an expanded-state indicator colour and a
 * border to the base text styling. Every colour setter stores its hex string only after
 * requireHexColorCode accepts it, so a bad code throws InvalidInputException and leaves the field
 * as it was. Font names, sizes and the border width are stored unchecked.
 */
package com.adyen.threeds2.customization;

import com.adyen.threeds2.exception.InvalidInputException;

public class ExpandableInfoCustomization extends Customization {
    private String headingTextColor;
    private String headingTextFontName;
    /**
     * 0 until set, like the inherited text size.
     */
    private int headingTextFontSize;
    private String highlightedBackgroundColor;
    private String expandedStateIndicatorColor;
    private String borderColor;
    /**
     * -1 until set, so a width explicitly set to 0 stays distinct from one never set.
     */
    private int borderWidth = -1;

    public String getHeadingTextColor() {
        return headingTextColor;
    }

    public void setHeadingTextColor(String hexColorCode) throws InvalidInputException {
        headingTextColor = requireHexColorCode(hexColorCode);
    }

    public String getHeadingTextFontName() {
        return headingTextFontName;
    }

    /**
     * A null or empty name is stored as given; parseTypeface returns null for it.
     */
    public void setHeadingTextFontName(String fontName) {
        headingTextFontName = fontName;
    }

    public int getHeadingTextFontSize() {
        return headingTextFontSize;
    }

    public void setHeadingTextFontSize(int fontSize) {
        headingTextFontSize = fontSize;
    }

    public String getHighlightedBackgroundColor() {
        return highlightedBackgroundColor;
    }

    public void setHighlightedBackgroundColor(String hexColorCode) throws InvalidInputException {
        highlightedBackgroundColor = requireHexColorCode(hexColorCode);
    }

    public String getExpandedStateIndicatorColor() {
        return expandedStateIndicatorColor;
    }

    public void setExpandedStateIndicatorColor(String hexColorCode) throws InvalidInputException {
        expandedStateIndicatorColor = requireHexColorCode(hexColorCode);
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
