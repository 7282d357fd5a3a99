package com.xxlib.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    /**
     * Blocking: saves the URL's body to the path, going on from startPos when the server serves
     * the rest. Returns the failure, or null when the file is complete.
     */
    public static Exception download(String url, String path, int startPos, DownloadNotifier.ProgressListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (startPos > 0) {
                conn.setRequestProperty("Range", "bytes=" + startPos + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            int current = append ? startPos : 0;
            int total = conn.getContentLength() < 0 ? -1 : current + conn.getContentLength();
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    if (listener != null) {
                        listener.onProgress(total < 0 ? current : total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && current != total) {
                return new IOException("incomplete: " + current + "/" + total);
            }
            return null;
        } catch (Exception e) {
            return e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
