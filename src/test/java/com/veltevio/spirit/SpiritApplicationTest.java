/*
 * Checks that Robolectric creates the manifest's SpiritApplication and that AppUtils returns that
 * same instance, compared by identity, as both its context and its application.
 */
package com.veltevio.spirit;

import com.xxlib.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpiritApplicationTest {

    @Test
    public void manifestApplicationIsCreatedAndInitialised() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SpiritApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppUtils.getContext());
        assertSame(RuntimeEnvironment.getApplication(), AppUtils.getApplication());
    }
}
