package com.adyen.threeds2.internal.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistenceManagerTest {

    @Test
    public void keepsValuesAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(new PersistenceManager().getValue(context, "key"));
        new PersistenceManager().setValue(context, "key", "value");
        assertEquals("value", new PersistenceManager().getValue(context, "key"));
    }
}
