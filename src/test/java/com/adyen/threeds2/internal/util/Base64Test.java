/*
 * Checks that the Base64 helper encodes and decodes with the URL-safe alphabet and no padding, and
 * which strings it accepts as URL-encoded.
 */
package com.adyen.threeds2.internal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {

    @Test
    public void encodesUrlSafeWithoutPaddingAndDecodesBack() {
        byte[] data = {(byte) 0xfb, (byte) 0xff};
        // 0xfb 0xff splits into six-bit groups 62, 63 and 60 (the last padded with two zero bits),
        // which in the URL-safe alphabet are -, _ and 8, with no = added.
        assertEquals("-_8", Base64.get().encodeToString(data));
        assertArrayEquals(data, Base64.get().decode("-_8"));
        assertEquals("{\"a\":1}", Base64.get().decodeToString("eyJhIjoxfQ"));
    }

    @Test
    public void urlEncodedStringAllowsNullButNoStandardAlphabetOrPadding() {
        // Null counts as URL-encoded, but + and / from the standard alphabet and = padding do not.
        assertTrue(Base64.isURLEncodedString(null));
        assertTrue(Base64.isURLEncodedString("ab-_9"));
        assertFalse(Base64.isURLEncodedString("ab+/"));
        assertFalse(Base64.isURLEncodedString("YQ=="));
    }
}
