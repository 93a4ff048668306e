/*
 * Holds the text styling shared by every customisation, plus the colour and font helpers its
 * subclasses use. Colour setters go through requireHexColorCode, which asks parseHexColorCode for
 * a parse and throws InvalidInputException when it gets null. Only matching codes are therefore
 * stored, and they are kept as strings rather than ints. Font names and sizes are stored without
 * checks; parseTypeface turns a name into a Typeface when it is used.
 */
package com.adyen.threeds2.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.internal.error.InputError;

import java.util.regex.Pattern;

/**
 * Base of the customisations: text colour, font and size. Colours are hex codes, "#RRGGBB" or
 * "#AARRGGBB".
 */
public class Customization {
    /**
     * matches() must cover the whole string, so "#1A2B3C" and "#801A2B3C" pass while "1A2B3C",
     * "#1A2B" or "#1A2B3C " fail; colour names that Color.parseColor would accept are rejected
     * before it is reached.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");

    private String textColor;
    private String textFontName;
    /**
     * 0 until set; setTextFontSize stores any int.
     */
    private int textFontSize;

    /**
     * @return the colour as an int, or null when the code is null or no hex colour.
     */
    public static Integer parseHexColorCode(String hexColorCode) {
        if (hexColorCode == null || !HEX_COLOR.matcher(hexColorCode).matches()) {
            return null;
        }
        // The pattern has already ruled out every form Color.parseColor rejects, so this call gets
        // only six or eight hex digits after the hash.
        return Color.parseColor(hexColorCode);
    }

    /**
     * @return the font from the app's assets with that path, else the system font of that family,
     * or null when no name is given.
     */
    public static Typeface parseTypeface(Context context, String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }
        try {
            // A missing or unreadable asset makes createFromAsset throw a RuntimeException, and
            // the name is then tried as a family name with the normal style.
            return Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (RuntimeException e) {
            return Typeface.create(fontName, Typeface.NORMAL);
        }
    }

    static String requireHexColorCode(String hexColorCode) throws InvalidInputException {
        if (parseHexColorCode(hexColorCode) == null) {
            // Nothing is assigned before this check, so a setter that calls it keeps its previous
            // value when the code is rejected.
            throw InputError.INVALID_COLOR.toInvalidInputException();
        }
        return hexColorCode;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String hexColorCode) throws InvalidInputException {
        textColor = requireHexColorCode(hexColorCode);
    }

    public String getTextFontName() {
        return textFontName;
    }

    public void setTextFontName(String fontName) {
        textFontName = fontName;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(int fontSize) {
        textFontSize = fontSize;
    }
}
