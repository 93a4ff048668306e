/*
 * Adds separate styling for headings and input labels on top of the base text styling, each with
 * its own colour, font name and size. The two colour setters store a hex string only after
 * requireHexColorCode accepts it, so a bad code throws InvalidInputException and the field keeps
 * its value. Names and sizes are stored unchecked.
 */
package com.adyen.threeds2.customization;

import com.adyen.threeds2.exception.InvalidInputException;

public class LabelCustomization extends Customization {
    private String headingTextColor;
    private String headingTextFontName;
    /**
     * Sizes start at 0 and accept any int.
     */
    private int headingTextFontSize;
    private String inputLabelTextColor;
    private String inputLabelTextFontName;
    private int inputLabelTextFontSize;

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
     * Heading and input-label fonts are independent of the inherited text font; setting one
     * changes no other.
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

    public String getInputLabelTextColor() {
        return inputLabelTextColor;
    }

    public void setInputLabelTextColor(String hexColorCode) throws InvalidInputException {
        inputLabelTextColor = requireHexColorCode(hexColorCode);
    }

    public String getInputLabelTextFontName() {
        return inputLabelTextFontName;
    }

    public void setInputLabelTextFontName(String fontName) {
        inputLabelTextFontName = fontName;
    }

    public int getInputLabelTextFontSize() {
        return inputLabelTextFontSize;
    }

    public void setInputLabelTextFontSize(int fontSize) {
        inputLabelTextFontSize = fontSize;
    }
}
