/*
 * Robolectric tests for rules the start and home screens depend on: matching the device screen
 * against a script's resolution list, gating splash pulls by a stored pull time, and rotating
 * splash ads. Each test starts from TestSupport.fresh(). The splash tests set their inputs before
 * calling SplashAdManager, which reads them: PreferenceHelper keys and the serialized record list
 * at OcrPaths.splashInfoPath.
 */
package com.veltevio.spirit.module.script;

import com.proto.model.ScriptPairProto;
import com.protocol.api.ApiProto;
import com.veltevio.script.model.ScriptPairUtils;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.model.SplashAdRecord;
import com.veltevio.spirit.splash.SplashAdManager;
import com.veltevio.spirit.testing.TestSupport;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.veltevio.spirit.testing.TestSupport.settle;
import static com.veltevio.spirit.testing.TestSupport.waitFor;

/**
 * Rules the start and home jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void resolutionsMatchInEitherOrientation() {
        List<ScriptPairProto.Resolution> list = Arrays.asList(res(1080, 1920), res(1280, 720), res(480, 854));
        assertTrue(ScriptPairUtils.isScreenSupported(RuntimeEnvironment.getApplication(), list));
        // The first entry alone, 1080x1920, differs from the 720x1280 screen in either
        // orientation, so the check fails.
        assertFalse(ScriptPairUtils.isScreenSupported(RuntimeEnvironment.getApplication(), list.subList(0, 1)));
        // 1920x1080 is found as the 1080x1920 entry turned on its side.
        assertTrue(ScriptPairUtils.containsResolution(1920, 1080, list));
        // 480x854 is the smallest of the three entries, so its width of 480 comes back.
        assertEquals(480, ScriptPairUtils.findSmallestResolution(list).getWidth());
        assertNull(ScriptPairUtils.findSmallestResolution(Collections.<ScriptPairProto.Resolution>emptyList()));
        // A 720 value falls in the 320 bucket and 1080 in the 480 bucket.
        assertEquals(320, ScriptPairUtils.getDpiBucket(720));
        assertEquals(480, ScriptPairUtils.getDpiBucket(1080));
    }

    @Test
    public void splashIsPulledOnlyAfterThePullInterval() throws Exception {
        // the start's own pull (AppInitializer) lands first; a pull that an earlier test left in
        // flight may land before it, so both are let land before the pull time is set
        waitFor(() -> PreferenceHelper.getLong("SPLASH_PULL_TIME", 0L) != 0L);
        // Gives a pull left in flight by an earlier test time to land, so it cannot overwrite the
        // pull time set below.
        settle(1000);
        // Ten minutes is 600000 ms, putting the next allowed pull in the future.
        long inTenMinutes = System.currentTimeMillis() + 10 * 60 * 1000L;
        PreferenceHelper.putLong("SPLASH_PULL_TIME", inTenMinutes);
        SplashAdManager.requestSplash();
        settle(1000);
        // An unchanged pull time shows the request was skipped because the stored time is still
        // ahead.
        assertEquals(inTenMinutes, PreferenceHelper.getLong("SPLASH_PULL_TIME", 0L));

        // One millisecond in the past makes the next pull due.
        PreferenceHelper.putLong("SPLASH_PULL_TIME", System.currentTimeMillis() - 1);
        SplashAdManager.requestSplash();
        // the stand-in's pull interval is an hour
        waitFor(() -> PreferenceHelper.getLong("SPLASH_PULL_TIME", 0L) > inTenMinutes);
    }

    @Test
    public void nextAdRotatesOverShowableAdsAndSkipsExpiredOrUsedUp() throws Exception {
        long now = System.currentTimeMillis();
        ArrayList<SplashAdRecord> records = new ArrayList<SplashAdRecord>();
        // Only "a" and "c" are showable: "b" expires before the loop runs and "d" has an empty
        // image path.
        records.add(record("a", 2, now + 60000L, "/a.png"));
        records.add(record("b", 5, now - 1L, "/b.png"));
        records.add(record("c", 5, now + 60000L, "/c.png"));
        records.add(record("d", 5, now + 60000L, ""));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(OcrPaths.splashInfoPath))) {
            out.writeObject(records);
        }
        // Resets the show position so the first call lands on the first showable record, "a".
        PreferenceHelper.putInt("SPLASH_SHOW_POSITION", -1);

        StringBuilder shown = new StringBuilder();
        // Trace: a (1 of 2), c, a (2 of 2), c, then c again because a is used up; b and d are
        // passed over on every call.
        for (int i = 0; i < 5; i++) {
            SplashAdManager.SplashAd ad = SplashAdManager.getNextAd();
            shown.append(ad == null ? "-" : ad.adInfo.getId());
        }
        // "a" may show twice, "b" has expired, "d" has no image yet
        assertEquals("acacc", shown.toString());
    }

    private static SplashAdRecord record(String id, int maxShows, long expire, String path) {
        SplashAdRecord record = new SplashAdRecord();
        // adData holds the ad as serialized proto bytes, carrying its id and show limit.
        record.adData = ApiProto.SplashScreenAd.newBuilder().setId(id).setMaxShowTimes(maxShows).build().toByteArray();
        record.expireTime = expire;
        record.localPath = path;
        return record;
    }

    private static ScriptPairProto.Resolution res(int w, int h) {
        return ScriptPairProto.Resolution.newBuilder().setWidth(w).setHeight(h).build();
    }
}
