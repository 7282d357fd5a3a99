/*
 * Keeps a rotating set of splash-screen ads cached on disk. requestSplash either reuses the cached
 * list or, once the stored pull time has passed, fetches ads from the server. It merges them with
 * the cache to carry over show counts, expiry and image paths, saves the result and starts image
 * downloads. The list is persisted as serialized SplashAdRecord objects, with each protobuf ad
 * stored as bytes. getNextAd reads that file, walks the list round-robin from the last shown
 * position kept in preferences, and returns the first ad with a downloaded image, unexpired time
 * and remaining show quota, bumping its count.
 */
package com.veltevio.spirit.splash;

import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.model.SplashAdRecord;
import com.veltevio.spirit.util.net.ApiRequests;
import com.protocol.api.ApiProto.ApiResponse;
import com.protocol.api.ApiProto.SplashScreenAd;
import com.protocol.api.ApiProto.SplashScreenRes;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.Md5Utils;
import com.xxlib.utils.prefs.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 开屏广告管理器
 *
 */
public class SplashAdManager {

    /**
     * In-memory form of one cached ad; localPath stays empty until the image has been downloaded,
     * and getNextAd skips any ad whose localPath is empty.
     */
    public static class SplashAd {
        public SplashScreenAd adInfo;
        public int showCount;
        /**
         * Absolute epoch time in milliseconds after which the ad is no longer shown.
         */
        public long expireTime;
        public String localPath = "";
    }

    /**
     * 发起开屏广告请求
     */
    public static void requestSplash() {
        Logger.log("SplashADManager", "begin to request");
        long now = System.currentTimeMillis();

        // SPLASH_PULL_TIME holds the earliest time of the next server pull; a missing value reads
        // as 0, so the first call with a positive clock goes to the network.
        if (now <= PreferenceHelper.getLong("SPLASH_PULL_TIME", 0L)) {
            preloadImages(loadCachedAds());
        } else {
            Logger.log("SplashADManager", "时间间隔内，需要请求闪屏");
            ReportCallback callback = new ReportCallback() {
                @Override
                public void onSuccess(NetworkResponse result) {
                    Logger.log("SplashADManager", "request success");
                    ApiResponse protoResponse = (ApiResponse) result.data;
                    Logger.log("SplashADManager", "proto is " + protoResponse);
                    SplashScreenRes splashScreenRes = protoResponse.getSplashScreenRes();
                    Logger.log("SplashADManager", "res is " + splashScreenRes);
                    // Server ads become SplashAds with zero shows and an expiry counted from now.
                    ArrayList<SplashAd> netSplashScreenInfos = toSplashAds(new ArrayList<SplashScreenAd>(splashScreenRes.getSplashScreenAdListList()));
                    Logger.log("SplashADManager", "res.getSplashScreenAdListList() is " + splashScreenRes.getSplashScreenAdListList());
                    Logger.log("SplashADManager", "netSplashScreenInfos is " + netSplashScreenInfos);
                    for (SplashAd ad : netSplashScreenInfos) {
                        Logger.log("SplashADManager", "服务器上的广告信息：" + ad.toString());
                    }

                    ArrayList<SplashAd> cachedAds = loadCachedAds();

                    for (SplashAd ad : cachedAds) {
                        Logger.log("SplashADManager", "本地广告信息：" + ad.toString());
                    }
                    // mergeAds returns the server list, so ads no longer sent by the server drop
                    // out of the saved cache here.
                    ArrayList<SplashAd> finalAds = mergeAds(netSplashScreenInfos, cachedAds);
                    saveAds(finalAds);
                    preloadImages(finalAds);
                    // The next pull time is now plus the server's pull interval in seconds; e.g.
                    // an interval of 3600 gives now + 3,600,000 ms, and the long constant makes
                    // the product a long.
                    PreferenceHelper.putLong("SPLASH_PULL_TIME", System.currentTimeMillis() + splashScreenRes.getPullInterval() * 1000L);
                }

                @Override
                public void onFailure(NetworkResponse networkResponse) {
                    // On failure nothing is saved and SPLASH_PULL_TIME is unchanged, so the next
                    // call requests again.
                    Logger.log("SplashADManager", "request fail");
                }

                @Override
                public void onProgress(int progress, int total) {

                }
            };
            ApiRequests.requestSplashScreen(callback);
        }
    }

    // 下载尚未缓存到本地的广告图片
    private static void preloadImages(final ArrayList<SplashAd> ads) {
        // Downloads run on a separate thread, so the caller returns at once while the same list
        // object has its paths filled in.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < ads.size(); i++) {
                    if (ads.get(i).localPath.equals("")) {
                        // The file name is the MD5 of the image URL, so the same URL always maps
                        // to the same local file.
                        if (FileUtils.downloadFile(getImageUrl(ads.get(i).adInfo), OcrPaths.splashDir + Md5Utils.getMd5(getImageUrl(ads.get(i).adInfo)))) {
                            ads.get(i).localPath = OcrPaths.splashDir + Md5Utils.getMd5(getImageUrl(ads.get(i).adInfo));
                            // Saving after each successful download keeps finished paths on disk
                            // even if a later download fails.
                            saveAds(ads);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Overwrites the whole cache file with the given list; errors are only printed.
     */
    private static void saveAds(ArrayList<SplashAd> ads) {
        ArrayList<SplashAdRecord> records = new ArrayList<SplashAdRecord>();
        for (SplashAd ad : ads) {
            records.add(toStorable(ad));
        }

        String fileName = OcrPaths.splashInfoPath;
        File file = new File(fileName);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(records);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty list when the file is absent, unreadable or holds null, so callers never
     * receive null.
     */
    private static ArrayList<SplashAd> loadCachedAds() {
        ArrayList<SplashAd> ads = new ArrayList<SplashAd>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            String fileName = OcrPaths.splashInfoPath;
            fis = new FileInputStream(fileName);
            ois = new ObjectInputStream(fis);
            ArrayList<SplashAdRecord> records = (ArrayList<SplashAdRecord>) ois.readObject();
            if (records != null) {
                ArrayList<SplashAd> loaded = new ArrayList<SplashAd>();
                for (SplashAdRecord record : records) {
                    loaded.add(fromStorable(record));
                }
                ads = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ads;
    }

    private static SplashAdRecord toStorable(SplashAd ad) {
        SplashAdRecord record = new SplashAdRecord();
        record.showCount = ad.showCount;
        record.expireTime = ad.expireTime;
        record.localPath = ad.localPath;
        // The protobuf ad is stored as its serialized bytes, which requires adInfo to be non-null.
        record.adData = ad.adInfo.toByteArray();
        return record;
    }

    private static SplashAd fromStorable(SplashAdRecord record) {
        SplashAd ad = new SplashAd();
        ad.showCount = record.showCount;
        try {
            // If the bytes fail to parse, adInfo stays null; mergeAds and getNextAd check for that
            // case.
            ad.adInfo = SplashScreenAd.parseFrom(record.adData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ad.expireTime = record.expireTime;
        ad.localPath = record.localPath;
        return ad;
    }

    private static ArrayList<SplashAd> toSplashAds(ArrayList<SplashScreenAd> netAds) {
        ArrayList<SplashAd> ads = new ArrayList<SplashAd>();
        for (SplashScreenAd info : netAds) {
            Logger.log("SplashADManager", "net splash :" + info.getName());
        }

        for (SplashScreenAd info : netAds) {
            SplashAd ad = new SplashAd();
            ad.showCount = 0;
            ad.adInfo = info;
            // Expiry is fixed at conversion time: validSeconds of 86400 gives now + 86,400,000 ms.
            ad.expireTime = System.currentTimeMillis() + info.getValidSeconds() * 1000L;
            Logger.log("SplashADManager", "out of data" + info.getName() + "," + (info.getValidSeconds() * 1000L));
            ads.add(ad);
        }

        return ads;
    }

    /**
     * Copies state from the cache entry with the same id onto each server entry and returns the
     * server list itself. The show count is always carried over. Expiry is carried only when the
     * valid seconds are unchanged, so a changed duration restarts the window. The local path is
     * carried only when the image URL is unchanged, so a new image is downloaded.
     */
    private static ArrayList<SplashAd> mergeAds(ArrayList<SplashAd> netAds, ArrayList<SplashAd> cachedAds) {
        ArrayList<SplashAd> finalAds = new ArrayList<SplashAd>();
        for (int i = 0; i < netAds.size(); i++) {
            for (int j = 0; j < cachedAds.size(); j++) {
                if (cachedAds.get(j).adInfo != null && cachedAds.get(j).adInfo.getId().equals(netAds.get(i).adInfo.getId())) {
                    SplashAd localAd = cachedAds.get(j);
                    SplashAd netAd = netAds.get(i);

                    // finalAds only collects matched cache entries for the count check below.
                    finalAds.add(localAd);
                    netAd.showCount = localAd.showCount;
                    if (localAd.adInfo.getValidSeconds() == netAd.adInfo.getValidSeconds()) {
                        netAd.expireTime = localAd.expireTime;
                    }
                    if (getImageUrl(localAd.adInfo).equals(getImageUrl(netAd.adInfo))) {
                        netAd.localPath = localAd.localPath;
                    }
                    break;
                }
            }
        }

        // Rotation restarts from the first ad when any server ad is new or the cache held a
        // different number of entries; e.g. 3 server ads with 2 matches, or 3 matches against 4
        // cached ads.
        if (finalAds.size() != netAds.size() || cachedAds.size() != netAds.size()) {
            Logger.log("SplashADManager", "new ad");
            PreferenceHelper.putInt("SPLASH_SHOW_POSITION", -1);
        }
        return netAds;
    }

    /**
     * Returns null when no ad qualifies, including when the cache is empty.
     */
    public static SplashAd getNextAd() {
        ArrayList<SplashAd> ads = loadCachedAds();

        int showPosition = PreferenceHelper.getInt("SPLASH_SHOW_POSITION", -1);

        int position = -1;
        // Starts one past the last shown ad, wrapping to 0: with 3 ads, a last position of 1 gives
        // 2, and a last position of 2 or -1 gives 0.
        if (showPosition < 0 || showPosition + 1 >= ads.size())
            position = 0;
        else
            position = showPosition + 1;

        int count = 0;
        // Each ad is checked at most once, with the index wrapping to 0 at the end of the list.
        while (count < ads.size()) {
            if (position >= ads.size())
                position = 0;

            Logger.log("SplashADManager", "position:" + position);

            boolean imageExists = !ads.get(position).localPath.equals("");
            boolean timeExists = System.currentTimeMillis() < ads.get(position).expireTime;
            Logger.log("SplashADManager", "time:" + System.currentTimeMillis() + ", " + ads.get(position).expireTime);
            // An ad whose stored bytes failed to parse counts as not showable.
            boolean showTimesWithinLimit = ads.get(position).adInfo != null && ads.get(position).showCount < ads.get(position).adInfo.getMaxShowTimes();

            if (imageExists && timeExists && showTimesWithinLimit) {
                SplashAd chosenAd = ads.get(position);
                // Storing the position and saving the incremented count make the next call
                // continue after this ad and enforce the maximum show times across launches.
                PreferenceHelper.putInt("SPLASH_SHOW_POSITION", position);
                chosenAd.showCount++;
                saveAds(ads);
                return chosenAd;
            } else {
                position++;
                count++;
            }
        }

        return null;
    }

    /**
     * Yields an empty string when getImage returns null, which preloadImages and mergeAds then use
     * as the URL.
     */
    public static String getImageUrl(SplashScreenAd info) {
        if (info.getImage() != null) return info.getImage().getUrl();
        return "";
    }


}
