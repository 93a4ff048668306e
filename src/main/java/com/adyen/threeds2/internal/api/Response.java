/*
 * Holds the result of a request: a status code, a message, a header map and body bytes. The nested
 * Builder gathers these values through chained setters, and build passes the builder to the
 * package-private constructor, which copies its fields. Builder.body stores a copy of the array it
 * is given and getBody returns a new copy each time, so callers never share the stored body, while
 * the header map and the message are kept by reference. Every accessor also reads and rewrites
 * static int fields, so all instances and threads share that state.
 */
package com.adyen.threeds2.internal.api;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Response {
    // State of the control-flow obfuscation
    private static int counterA;
    /**
     * Both counters are static, so every Response instance and every thread updates the same pair;
     * counterA starts at the int default of 0 and counterB at 1.
     */
    private static int counterB = 1;
    /**
     * Copied from Builder.code, which stays 0 if code(int) was never called, and isSuccessful
     * reports 0 as unsuccessful.
     */
    private final int code;
    private final String message;
    /**
     * The same map object the builder was given, not a copy, so changes made to that map after
     * build are visible here; null if headers was never set.
     */
    private final Map<String, List<String>> headers;
    /**
     * Either null or an array that only this object holds, because Builder.body copies its input
     * and getBody copies its output.
     */
    private final byte[] body;

    /**
     * Fields are read once here, so setting a new value on the builder afterwards does not change
     * a Response that was already built.
     */
    Response(Builder builder) {
        code = builder.code;
        message = builder.message;
        headers = builder.headers;
        body = builder.body;
    }

    public final int getCode() {
        int i = counterA + 57;
        int i1 = i % 128;
        counterB = i1;
        int i2 = i % 2;
        int code = this.code;
        int i3 = (-1 << 1) - (0xffffffff ^ ((i1 | 0x6e) << 1) - (i1 ^ 0x6e));
        counterA = i3 % 128;
        if (i3 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return code;
    }

    /**
     * Success means 200 <= code < 300: 204 passes both checks and returns true, while 199 fails
     * the first check and 300 fails the second, so both reach the false path.
     */
    public final boolean isSuccessful() {
        int counter = counterB;
        int i = (counter & ~0x3b | ~counter & 0x3b) + ((counter & 0x3b) << 1);
        int i1 = i % 128;
        counterA = i1;
        int i2 = i % 2;
        int code = this.code;
        if (200 <= code) {
            int i3 = i1 & 0x7d;
            int i4 = ~i3 & (i1 | 0x7d);
            int i5 = i3 << 1;
            int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
            counterB = i6 % 128;
            int i7 = i6 % 2;
            if (code < 300) {
                int i8 = i1 ^ 0x6b;
                int i9 = ((i1 & 0x6b | i8) << 1) - ~-i8 - 1;
                counterB = i9 % 128;
                return true;
            }
        }
        int i3 = i1 & 0x2d;
        int i4 = (i1 | 0x2d) & ~i3;
        int i5 = i3 << 1;
        int i6 = (i4 & i5) + (i4 | i5);
        counterB = i6 % 128;
        if (i6 % 2 == 0) {
            int i7 = 18 / 0;
        }
        return false;
    }

    public final String getMessage() {
        int i = counterB + 91;
        int i1 = i % 128;
        counterA = i1;
        String message;
        if (i % 2 != 0) {
            message = this.message;
            int i2 = 6 / 0;
        } else {
            message = this.message;
        }
        i1 += 125;
        counterB = i1 % 128;
        int i2 = i1 % 2;
        return message;
    }

    /**
     * Returns the stored map itself, so a caller that modifies it changes what every later caller
     * of getHeaders sees.
     */
    public final Map<String, List<String>> getHeaders() {
        int counter = counterA;
        int i = (counter ^ 0xe) + ((counter & 0xe) << 1) - 1;
        counterB = i % 128;
        int i1 = i % 2;
        Map<String, List<String>> map = headers;
        int i2 = counter + 11;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 11 / 0;
        }
        return map;
    }

    public final byte[] getBody() {
        int counter = counterA;
        int i = counter & 5;
        int i1 = ~i & (counter | 5);
        int i2 = -(-(i << 1));
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        counterB = i3 % 128;
        if (i3 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        byte[] body = this.body;
        // A missing body is returned as null, not as an empty array, so callers must check for
        // null before reading its length.
        if (body != null) {
            int i4 = counter & 0x3b;
            int i5 = counter | 0x3b;
            int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
            counterB = i6 % 128;
            int i7 = i6 % 2;
            // A fresh array is made on each call: a 3-byte body gives a new 3-byte array every
            // time, and writing into it leaves this Response unchanged.
            byte[] bs = Arrays.copyOf(body, body.length);
            int current = counterA;
            int i8 = (current & 0x47) + (current | 0x47);
            counterB = i8 % 128;
            if (i8 % 2 == 0) {
                throw null;
            }
            return bs;
        }
        int i4 = counter & 0x73;
        int i5 = i4 + (counter ^ 0x73 | i4);
        counterB = i5 % 128;
        if (i5 % 2 == 0) {
            throw null;
        }
        return null;
    }

    /**
     * A mutable holder whose package-private fields the Response constructor reads directly; each
     * setter returns this, so calls can be chained and end with build.
     */
    public static final class Builder {
        // State of the control-flow obfuscation
        private static int counterA;
        private static int counterB;
        Map<String, List<String>> headers;
        String message;
        byte[] body;
        int code;

        static {
            // Runs once, when the class is first initialized; if the library cannot be loaded,
            // initialization fails and no Builder can be created.
            System.loadLibrary("aa867d");
            counterA = 0;
            counterB = 1;
        }

        /**
         * The status is stored exactly as given, with no range check, so negative values or values
         * above 599 are kept.
         */
        public final Builder code(int code) {
            int i = counterA;
            int i1 = i & 3;
            int i2 = (i ^ 3 | i1) << 1;
            int i3 = -((i | 3) & ~i1);
            int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
            counterB = i4 % 128;
            if (i4 % 2 == 0) {
                this.code = code;
                int i5 = 85 / 0;
            } else {
                this.code = code;
            }
            return this;
        }

        /**
         * Stored as given; null is accepted and later returned unchanged by getMessage.
         */
        public final Builder message(String message) {
            int i = counterB + 11;
            counterA = i % 128;
            if (i % 2 != 0) {
                this.message = message;
                throw null;
            }
            this.message = message;
            return this;
        }

        public final Builder headers(Map<String, List<String>> headers) {
            int i = counterA;
            int i1 = (i ^ 0x61) + ((i & 0x61) << 1);
            int i2 = i1 % 128;
            counterB = i2;
            if (i1 % 2 == 0) {
                this.headers = headers;
                throw null;
            }
            this.headers = headers;
            int i3 = ((i2 | 0x4f) << 1) - ~-(~i2 & 0x4f | i2 & ~0x4f) - 1;
            counterA = i3 % 128;
            int i4 = i3 % 2;
            return this;
        }

        /**
         * Copies the array so that later writes by the caller do not reach the built Response.
         */
        public final Builder body(byte[] bs) {
            int counter = counterB;
            int i = counter & 0x47;
            int i1 = (~i & (counter | 0x47)) - ~(i << 1) - 1;
            counterA = i1 % 128;
            int i2 = i1 % 2;
            byte[] copy = null;
            if (i2 != 0) {
                throw null;
            }
            if (bs != null) {
                int i3 = (counter ^ 0x15 | counter & 0x15) << 1;
                int i4 = -(~counter & 0x15 | counter & ~0x15);
                int i5 = (i3 & i4) + (i4 | i3);
                counterA = i5 % 128;
                int i6 = i5 % 2;
                copy = Arrays.copyOf(bs, bs.length);
                int i7 = counterB + 109;
                counterA = i7 % 128;
                int i8 = i7 % 2;
            } else {
                int i3 = counter & 0x25;
                int i4 = (counter | 0x25) & ~i3;
                int i5 = -(-(i3 << 1));
                int i6 = ((i4 | i5) << 1) - (i5 ^ i4);
                counterA = i6 % 128;
                int i7 = i6 % 2;
            }
            // With a null argument, copy is still null here, so calling body(null) clears any body
            // that was set before.
            body = copy;
            int i3 = counterA;
            int i4 = (i3 & 0x57) + (i3 | 0x57);
            counterB = i4 % 128;
            int i5 = i4 % 2;
            return this;
        }

        /**
         * Each call creates a new Response from the builder's current values, so one builder can
         * produce several responses, and all of them share the same headers map.
         */
        public final Response build() {
            Response response = new Response(this);
            int counter = counterB;
            int i = counter & 0x59;
            int i1 = i - ~(counter ^ 0x59 | i) - 1;
            counterA = i1 % 128;
            if (i1 % 2 != 0) {
                throw null;
            }
            return response;
        }

        public static native char x(int p0);
    }
}
