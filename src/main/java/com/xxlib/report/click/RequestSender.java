/*
 * Posts a Request's form to the click-report URL on the background executor, reads the reply's
 * first line as an integer code, and hands a ResultCode to the callback on the main thread. The
 * callback may be null.
 */
package com.xxlib.report.click;

import android.os.Handler;
import android.os.Looper;

import com.veltevio.config.ServerUrls;
import com.veltevio.spirit.util.BackgroundExecutor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a click report to the click-report address in the background.
 */
public class RequestSender {

    public void send(final Request request, final RequestCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless a 200 reply's first line parses as an integer; any other status
                // or any thrown exception, including one from an empty reply body, leaves it at
                // -1.
                int code = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrls.clickReportUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(request.toForm().getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        code = Integer.parseInt(reader.readLine().trim());
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ResultCode result = new ResultCode(code);
                if (callback != null) {
                    // Posting to the main looper moves the callback off the executor thread; with
                    // a null callback the result is dropped.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }
}
