package com.xxlib.utils;

import android.database.Cursor;

import com.veltevio.spirit.util.db.DataReportDbHelper;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.xxlib.utils.common.CryptoUtils;
import com.xxlib.utils.root.RootManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rules of the shared utilities that jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void versionsCompareByNumberedParts() {
        assertEquals(1, VersionUtils.compareVersion("1.10", "1.9"));
        assertEquals(0, VersionUtils.compareVersion("2.1", "2.1.0"));
        assertEquals(-1, VersionUtils.compareVersion("2.0.9", "2.1"));
        try {
            VersionUtils.compareVersion("2.x", "2.1");
            fail();
        } catch (NumberFormatException expected) {
            // CheckUpdateManager catches it and keeps its stored version
        }
    }

    @Test
    public void countsFromTenThousandShowInWan() {
        assertEquals("9999", CountFormatter.format(9999));
        assertEquals("1.2万", CountFormatter.format(12345));
    }

    @Test
    public void cachedPlayerDecryptsToWhatWasWritten() {
        byte[] plain = "{\"remain_money\":5}".getBytes();
        byte[] key = "k3y".getBytes();
        byte[] enc = CryptoUtils.encrypt(plain, plain.length, key);
        assertArrayEquals(plain, CryptoUtils.decrypt(enc, enc.length, key));
    }

    @Test
    public void statsEventBecomesDataReportRow() throws Exception {
        StatsReporter.getInstance().newEvent().put("switch", "1").report(1301);
        DataReportDbHelper db = DataReportDbHelper.getInstance(AppUtils.getContext());
        for (int i = 0; i < 50; i++) {
            Cursor c = db.getReadableDatabase().rawQuery("SELECT message FROM DataReport WHERE types = ?", new String[]{"1301"});
            try {
                if (c.moveToFirst()) {
                    assertTrue(new String(c.getBlob(0)).contains("\"switch\":\"1\""));
                    return;
                }
            } finally {
                c.close();
            }
            Thread.sleep(100);
        }
        fail("no DataReport row");
    }

    @Test
    public void withoutSuRootIsRefused() throws Exception {
        final AtomicInteger code = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        RootManager.getInstance().requestRoot(new RootManager.RootCommandCallback() {
            @Override
            public void onResult(RootCommandResult result) {
                code.set(result.getCode());
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1006, code.get());
        assertEquals(0, RootManager.getInstance().getRootMode());
    }
}
