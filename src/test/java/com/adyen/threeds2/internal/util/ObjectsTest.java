/*
 * Checks that Objects.equals treats two nulls as equal, treats one null as unequal, and compares
 * other values by value.
 */
package com.adyen.threeds2.internal.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {

    @Test
    public void equalsTreatsNullsAsEqualAndComparesByValue() {
        assertTrue(Objects.equals(null, null));
        // new String makes a separate instance, so this passes only if the values are compared.
        assertTrue(Objects.equals("a", new String("a")));
        assertFalse(Objects.equals("a", null));
        assertFalse(Objects.equals(null, "a"));
        assertFalse(Objects.equals("a", "b"));
    }
}
