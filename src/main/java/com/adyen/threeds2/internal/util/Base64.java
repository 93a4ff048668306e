/*
 * Base64url text without padding or line breaks, built on android.util.Base64 with one flag set
 * for both directions. The charset is used only by the string methods, to turn decoded bytes into
 * text and encoded bytes into a String.
 */
package com.adyen.threeds2.internal.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Base64url without padding (RFC 4648 §5, as JOSE uses it); the charset turns text into bytes and back.
 */
public final class Base64 {
    /**
     * The star allows the empty string. Padding '=', '+' and '/' all fail the match.
     */
    private static final Pattern URL_ENCODED = Pattern.compile("[A-Za-z0-9_-]*");
    private static final int FLAGS = android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING
            | android.util.Base64.NO_WRAP;

    private final Charset charset;

    private Base64(Charset charset) {
        this.charset = charset;
    }

    public static Base64 get() {
        return get(StandardCharsets.UTF_8);
    }

    public static Base64 get(Charset charset) {
        return new Base64(charset);
    }

    /**
     * @return true if the value holds base64url characters only, or is null.
     */
    public static boolean isURLEncodedString(String value) {
        // Checks characters only, not the length, so a value can pass here and still fail to
        // decode.
        return value == null || URL_ENCODED.matcher(value).matches();
    }

    public Charset getCharset() {
        return charset;
    }

    public byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, FLAGS);
    }

    public String encodeToString(byte[] data) {
        return new String(encode(data), charset);
    }

    public byte[] decode(String value) {
        // android.util.Base64.decode throws IllegalArgumentException on input it cannot decode.
        return android.util.Base64.decode(value, FLAGS);
    }

    public String decodeToString(String value) {
        return new String(decode(value), charset);
    }
}
