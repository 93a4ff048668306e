/*
 * Builds and reads Content-Type header values for the two media types in ContentType. withCharset
 * pairs a type with a charset, and ContentTypeWithCharset.getValue renders the header text.
 * getContentTypeWithCharset goes the other way: it scans response headers for Content-Type and
 * splits the first value on semicolons.
 */
package com.adyen.threeds2.internal.api;

import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP header values: the content types the SDK sends and reads.
 */
public final class Headers {

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CHARSET = "charset=";

    /**
     * Throwing here stops instantiation even through reflection, which fits a class made only of
     * static members.
     */
    private Headers() {
        throw new NoConstructorException();
    }

    public enum ContentType {
        APPLICATION_JSON("application/json"),
        APPLICATION_JOSE("application/jose");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public ContentTypeWithCharset withCharset(Charset charset) {
            return new ContentTypeWithCharset(this, charset);
        }
    }

    public static final class ContentTypeWithCharset {
        private final ContentType contentType;
        private final Charset charset;

        ContentTypeWithCharset(ContentType contentType, Charset charset) {
            this.contentType = contentType;
            this.charset = charset;
        }

        public ContentType getContentType() {
            return contentType;
        }

        /**
         * Returns the charset, or {@code null} when none was given.
         */
        public Charset getCharset() {
            return charset;
        }

        /**
         * Returns the header value, such as {@code application/json; charset=utf-8}.
         */
        public String getValue() {
            // The charset name is lowercased with Locale.ROOT, so the text does not depend on the
            // device locale; UTF-8, for example, renders as charset=utf-8.
            return charset == null ? contentType.getValue()
                    : contentType.getValue() + "; " + CHARSET + charset.name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Reads the Content-Type header (its name in any case) of the given headers.
     *
     * @param headers the headers, as HttpURLConnection gives them.
     * @return the content type with its charset, or {@code null} when the header is missing or names
     * another type.
     */
    public static ContentTypeWithCharset getContentTypeWithCharset(Map<String, List<String>> headers) {
        if (headers == null) {
            return null;
        }
        // HttpURLConnection reports the status line under a null key. equalsIgnoreCase(null) is
        // false, so that entry is skipped.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (!CONTENT_TYPE.equalsIgnoreCase(header.getKey()) || header.getValue() == null
                    || header.getValue().isEmpty()) {
                continue;
            }
            // Only the first value of the list is read. The first Content-Type entry that has
            // values decides the result: if its type is neither JSON nor JOSE, null is returned
            // without looking at other entries.
            String[] parts = header.getValue().get(0).split(";");
            for (ContentType contentType : ContentType.values()) {
                if (contentType.getValue().equalsIgnoreCase(parts[0].trim())) {
                    Charset charset = null;
                    for (int i = 1; i < parts.length; i++) {
                        String parameter = parts[i].trim();
                        // Parameter names match by case-insensitive prefix, and a later charset
                        // overrides an earlier one. Worked: application/json; charset="UTF-8"
                        // splits into two parts, the second trims to charset="UTF-8", and
                        // stripping the quotes leaves UTF-8.
                        if (parameter.regionMatches(true, 0, CHARSET, 0, CHARSET.length())) {
                            charset = toCharset(parameter.substring(CHARSET.length()).replace("\"", ""));
                        }
                    }
                    return new ContentTypeWithCharset(contentType, charset);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Unknown or malformed names throw subclasses of IllegalArgumentException. An unsupported
     * charset therefore yields a result with a null charset instead of an error.
     */
    private static Charset toCharset(String name) {
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
