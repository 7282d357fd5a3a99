package com.veltevio.spirit.config;

import com.xxlib.utils.AppUtils;

import java.io.File;

/**
 * The app's folders and files under its files folder. Folders end in "/" and are made here.
 */
public class OcrPaths {

    public static String downloadsDir;
    public static String splashDir;
    public static String splashInfoPath;
    public static String tessdataDir;
    public static String OCR_INFO_FILE;
    public static String imageCacheDir;

    static {
        String base = AppUtils.getContext().getFilesDir() + "/spirit/";
        downloadsDir = base + "downloads/";
        splashDir = base + "splash/";
        splashInfoPath = splashDir + "splash_info";
        tessdataDir = base + "tessdata/";
        OCR_INFO_FILE = base + "ocr_info.json";
        imageCacheDir = base + "image_cache";
        new File(downloadsDir).mkdirs();
        new File(splashDir).mkdirs();
        new File(tessdataDir).mkdirs();
    }
}
