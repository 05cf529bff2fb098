/*
 * Checks the order in which Device.getSerialNumber consults system properties and then
 * Build.SERIAL, and that checkSerialNumber accepts a match from any source. Properties are
 * overridden through Robolectric's shadow. Build.SERIAL is a static field changed by reflection,
 * so it is saved per test instance and restored after each test.
 */
package com.brilerio.regalutilitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Read when each test instance is created, before that test alters the static field.
     */
    private final String serial = Build.SERIAL;

    @After
    public void restoreSerial() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    @Test
    public void serialNumberIsFirstNonEmptySource() {
        // With both ril and sys set, the ril value must win.
        ShadowSystemProperties.override("ril.serialnumber", "RIL-1");
        ShadowSystemProperties.override("sys.serialnumber", "SYS-1");
        assertEquals("RIL-1", Device.getSerialNumber());

        // This property outranks ril.serialnumber, so adding it changes the result.
        ShadowSystemProperties.override("persist.sys.product.serialno", "P-1");
        assertEquals("P-1", Device.getSerialNumber());
    }

    @Test
    public void serialNumberFallsBackToBuildSerialThenNull() {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "B-1");
        assertEquals("B-1", Device.getSerialNumber());

        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
        // An empty Build.SERIAL counts as absent, so the result is null rather than "".
        assertNull(Device.getSerialNumber());
    }

    @Test
    public void checkSerialNumberMatchesAnySource() {
        ShadowSystemProperties.override("persist.sys.product.serialno", "P-1");
        ShadowSystemProperties.override("ro.serialno", "RO-1");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "B-1");
        // ro.serialno matches even though a higher-ranked property holds P-1, so every source is
        // compared, not just the first.
        assertTrue(Device.checkSerialNumber("RO-1"));
        assertTrue(Device.checkSerialNumber("B-1"));
        assertFalse(Device.checkSerialNumber("X-1"));
    }
}
