/*
 * Builds every back-end address once, in the static initializer, when the class is first used.
 * Each address is the base plus a fixed path, and the web page addresses share a /web segment. The
 * fields are plain static strings, so callers read them directly, and any assignment to them
 * changes the address for every later reader.
 */
package com.veltevio.config;

import com.xxlib.utils.AppUtils;
import com.xxlib.utils.FileUtils;

import org.json.JSONObject;

/**
 * The back end's addresses, all under one base: the system property spirit.server, else the key
 * server_url of the asset spirit_config.json.
 */
public class ServerUrls {
    public static String honeyTaskUrl;
    public static String moduleDataUrl;
    public static String accountUrl;
    public static String playerUrl;
    public static String scriptUrl;
    public static String apiUrl;
    public static String bannerUrl;
    public static String updateUrl;
    public static String feedbackUrl;
    public static String clickReportUrl;
    public static String TIME_URL;
    public static String faqUrl;
    public static String shopFaqUrl;
    public static String argumentUrl;
    public static String GAS_STATION_URL;
    public static String tutorialDocUrl;
    public static String helpDocUrl;
    public static String sdkDocUrl;
    public static String noticeDocUrl;
    public static String policyDocUrl;
    public static String tutorialBaseUrl;
    public static String androidFaqUrl;

    static {
        // A system property that is set takes priority, and the asset is not read.
        String base = System.getProperty("spirit.server");
        if (base == null) {
            try {
                // Reading the asset needs AppUtils' context to be set before this class loads. A
                // missing asset, bad JSON or a missing key all throw and end in the catch below.
                base = new JSONObject(FileUtils.readAssetFile(AppUtils.getContext(), "spirit_config.json")).getString("server_url");
            } catch (Exception e) {
                base = "";
            }
        }
        // With base B, honeyTaskUrl becomes B/honey and faqUrl becomes B/web/faq.
        honeyTaskUrl = base + "/honey";
        moduleDataUrl = base + "/module";
        accountUrl = base + "/account";
        playerUrl = base + "/player";
        scriptUrl = base + "/script";
        apiUrl = base + "/api";
        bannerUrl = base + "/banner";
        updateUrl = base + "/update";
        feedbackUrl = base + "/feedback";
        clickReportUrl = base + "/click";
        TIME_URL = base + "/time";
        faqUrl = base + "/web/faq";
        shopFaqUrl = base + "/web/shop_faq";
        argumentUrl = base + "/web/argument";
        GAS_STATION_URL = base + "/web/gas_station";
        tutorialDocUrl = base + "/web/tutorial_doc";
        helpDocUrl = base + "/web/help_doc";
        sdkDocUrl = base + "/web/sdk_doc";
        noticeDocUrl = base + "/web/notice_doc";
        policyDocUrl = base + "/web/policy_doc";
        tutorialBaseUrl = base + "/web/tutorial";
        androidFaqUrl = base + "/web/android_faq";
    }
}
