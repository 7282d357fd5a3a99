/*
 * Holds the fields of one click report and renders them as a URL-encoded form body for
 * RequestSender; each setter returns this so the calls can chain.
 */
package com.xxlib.report.click;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One click report, sent as a form.
 */
public class Request {
    private int type;
    private int appId;
    private int bannerId;
    private String userName = "";
    private long uin;
    private String uinText = "";

    public Request setType(int type) {
        this.type = type;
        return this;
    }

    public Request setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public Request setBannerId(int bannerId) {
        this.bannerId = bannerId;
        return this;
    }

    public Request setUserName(String userName) {
        // Null becomes an empty string so toForm never has to encode null.
        this.userName = userName == null ? "" : userName;
        return this;
    }

    public Request setUin(long uin) {
        this.uin = uin;
        return this;
    }

    public Request setUinText(String uinText) {
        this.uinText = uinText == null ? "" : uinText;
        return this;
    }

    String toForm() throws UnsupportedEncodingException {
        // Numbers go in as decimal text; the two strings are URL-encoded as UTF-8, so a user name
        // "a b&c" becomes a+b%26c.
        return "type=" + type + "&app_id=" + appId + "&banner_id=" + bannerId
                + "&user_name=" + URLEncoder.encode(userName, "UTF-8") + "&uin=" + uin
                + "&uin_text=" + URLEncoder.encode(uinText, "UTF-8");
    }
}
