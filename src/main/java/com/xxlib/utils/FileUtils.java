/*
 * Reads, writes, copies and deletes files, plus asset reads and a blocking download, on top of one
 * shared stream-copy loop. Methods that throw IOException leave handling to the caller; readFile
 * with a charset, readAssetFile, writeString and downloadFile report failure as null or false
 * instead. Each stream a method opens or is handed is closed in a finally block.
 */
package com.xxlib.utils;

import android.content.Context;

import com.xxlib.utils.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Creates missing parent directories so opening a stream for a nested path does not fail on a
     * missing folder; the mkdirs result is not checked.
     */
    private static void mkParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Copies until end of stream in 8 KB chunks, writing only the n bytes each read filled;
     * neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    public static void writeFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        mkParent(file);
        // Replaces any existing content of the file.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static byte[] readFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Null when the file is missing or can't be read.
     */
    public static StringBuilder readFile(String path, String charset) {
        if (!exists(path)) {
            return null;
        }
        try {
            // An unknown charset throws UnsupportedEncodingException, which is an IOException, so
            // it also yields null.
            return new StringBuilder(new String(readFile(path), charset));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static void copyFile(String from, String to) throws IOException {
        File target = new File(to);
        mkParent(target);
        FileInputStream in = new FileInputStream(from);
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static String readToString(InputStream in, String charset) throws IOException {
        // Takes ownership of the stream: it is closed even when reading fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    /**
     * Null when the asset can't be read.
     */
    public static String readAssetFile(Context context, String name) {
        try {
            return readToString(context.getAssets().open(name), "utf-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeString(String content, File file, String charset) {
        try {
            writeFile(content.getBytes(charset), file.getPath());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean downloadFile(String url, String path) {
        // Downloader returns the error it hit or null, so true means it finished without one; no
        // progress listener is passed.
        return Downloader.download(url, path, 0, null) == null;
    }
}
