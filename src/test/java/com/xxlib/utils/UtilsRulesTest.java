/*
 * Checks that an event reported through StatsReporter is stored as a row in the DataReport table
 * of DataReportDbHelper, with its field inside the stored JSON message. The test polls for the row
 * because it accepts that the write may finish after report returns.
 */
package com.xxlib.utils;

import android.database.Cursor;

import com.veltevio.spirit.util.db.DataReportDbHelper;
import com.veltevio.spirit.util.stats.StatsReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rules of the shared utilities that jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void statsEventBecomesDataReportRow() throws Exception {
        // The event type 1301 is what the query later matches in the types column, passed as the
        // string "1301".
        StatsReporter.getInstance().newEvent().put("switch", "1").report(1301);
        DataReportDbHelper db = DataReportDbHelper.getInstance(AppUtils.getContext());
        // Polls up to 50 times with a 100 ms pause between tries, about five seconds in all,
        // before failing.
        for (int i = 0; i < 50; i++) {
            Cursor c = db.getReadableDatabase().rawQuery("SELECT message FROM DataReport WHERE types = ?", new String[]{"1301"});
            try {
                if (c.moveToFirst()) {
                    // The message column holds bytes; they are decoded with the default charset
                    // and searched for the "switch":"1" pair.
                    assertTrue(new String(c.getBlob(0)).contains("\"switch\":\"1\""));
                    return;
                }
            } finally {
                // The cursor is closed on every pass, including the one that returns.
                c.close();
            }
            Thread.sleep(100);
        }
        fail("no DataReport row");
    }
}
