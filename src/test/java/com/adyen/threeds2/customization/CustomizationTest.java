/*
 * Checks which color strings parseHexColorCode accepts: a hash followed by six or eight hex
 * digits, anything else giving null.
 */
package com.adyen.threeds2.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {

    @Test
    public void parsesRgbAndArgbHexCodesOnly() {
        assertEquals(Integer.valueOf(Color.RED), Customization.parseHexColorCode("#ff0000"));
        // Eight digits read as ARGB with alpha first, so 80 becomes the top byte.
        assertEquals(Integer.valueOf(0x80112233), Customization.parseHexColorCode("#80112233"));
        assertNull(Customization.parseHexColorCode(null));
        // A color name, the three-digit shorthand and a code without the hash all yield null
        // rather than an exception.
        assertNull(Customization.parseHexColorCode("red"));
        assertNull(Customization.parseHexColorCode("#fff"));
        assertNull(Customization.parseHexColorCode("ff0000"));
    }
}
