/*
 * Keeps an estimate of server time. sync() fetches a seconds value from ServerUrls.TIME_URL on a
 * background thread, converts it to milliseconds, and records its offset from
 * SystemClock.elapsedRealtime(). A one-thread scheduled executor then recomputes netTimeMillis
 * every second and posts a NetTimeSync event on the default EventBus whenever a subscriber exists.
 * getNetTime() returns that value, falling back to the device wall clock and starting a sync while
 * no server time is known. All of this state is static and shared by every caller.
 */
package com.veltevio.spirit.module.common.time;

import android.os.SystemClock;

import com.veltevio.config.ServerUrls;
import com.xxlib.utils.LogUtils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class NetTimeSync {

    /**
     * True while a request thread is running. It stops sync() from starting a second request at
     * the same time.
     */
    private static boolean      syncing;
    /**
     * Set once a nonzero server time has been obtained. After that, sync() does nothing for the
     * rest of the process.
     */
    private static boolean      synced;
    /**
     * Server milliseconds minus elapsedRealtime() at sync time. Because elapsedRealtime() is
     * monotonic, later estimates do not follow changes the user makes to the device clock.
     */
    private static long         elapsedOffset;
    private static long         netTimeMillis;
    private static Runnable     tickTask = new Runnable() {
        @Override
        public void run() {
            // Example: the server returns "100", giving 100000 ms. If elapsedRealtime() was 40000
            // then, the offset is 60000, and a tick one second later yields 60000 + 41000 =
            // 101000.
            netTimeMillis = elapsedOffset + SystemClock.elapsedRealtime();

            // The event is only allocated and posted when someone subscribes to NetTimeSync
            // events.
            if (EventBus.getDefault().hasSubscriberForEvent(NetTimeSync.class)) {
                EventBus.getDefault().post(new NetTimeSync());
            }
        }
    };

    public static void sync() {

        // Returns early while a request is in flight or once a sync has already succeeded.
        if(syncing || synced){
            return;
        }

        syncing = true;

        new Thread(){
            @Override
            public void run() {
                super.run();

                HttpURLConnection urlConn = null;
                try {
                    URL url = new URL(ServerUrls.TIME_URL);

                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setRequestMethod("POST");
                    urlConn.setUseCaches(false);
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    // Each of the connect and read phases may take up to 30 seconds before the
                    // request fails.
                    urlConn.setConnectTimeout(30000);
                    urlConn.setReadTimeout(30000);

                    // Any status other than 200 leaves synced false. Since syncing is reset
                    // afterwards, a later call can try again.
                    if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        //得到输入流
                        InputStream inputStream         = urlConn.getInputStream();
                        BufferedInputStream bis         = new BufferedInputStream(inputStream);
                        ByteArrayOutputStream baos      = new ByteArrayOutputStream();
                        BufferedOutputStream bos        = new BufferedOutputStream(baos);

                        //获取数据
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        // Copies the whole response body into memory in 1 KB chunks.
                        while ((length = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, length);
                        }
                        //刷新缓冲区
                        bos.flush();
                        bos.close();
                        bis.close();
                        inputStream.close();
                        baos.flush();

                        buffer = baos.toByteArray();
                        baos.close();

                        urlConn.disconnect();

                        // The trimmed body must be a decimal number of seconds. Anything else
                        // throws NumberFormatException, which the catch below absorbs, leaving the
                        // clock unsynced.
                        netTimeMillis = Long.parseLong(new String(buffer).trim()) * 1000;

                        Logger.debug("NetTimeUtils", "getTimeSuc:" + netTimeMillis);


                        // A zero reply is treated as no time: nothing is scheduled, and
                        // getNetTime() keeps using the device clock.
                        if(netTimeMillis != 0){
                            synced = true;

                            elapsedOffset = netTimeMillis - SystemClock.elapsedRealtime();

                            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

                            // The first tick runs immediately (initial delay 0), then once every
                            // second.
                            executor.scheduleAtFixedRate(tickTask, 0, 1000, TimeUnit.MILLISECONDS);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                finally {
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }

                // Reset on both success and failure, because the catch above swallows every error
                // and execution always reaches this line.
                syncing = false;
            }
        }.start();
    }

    public static long getNetTime() {

        // Zero means no server time is known yet. The device wall clock is returned for now while
        // a sync is started in the background.
        if(netTimeMillis == 0){
            NetTimeSync.sync();
            return System.currentTimeMillis();
        }
        else {
            return netTimeMillis;
        }
    }
}
