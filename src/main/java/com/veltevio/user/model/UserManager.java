/*
 * Keeps the current user and the saved-account list as lazily loaded static caches backed by JSON
 * strings in the preferences. Each accessor loads its cache on first use, and each method here
 * that changes a cache writes the whole JSON back. saveUser runs after a successful login: it
 * updates the user, then inserts or refreshes that account's entry and saves the list sorted.
 * clearLoginState resets only the user, and getLastUser relies on the list being kept in
 * UserRankEntry's own ordering.
 */
package com.veltevio.user.model;

import android.text.TextUtils;

import com.proto.message.ProtocolMessage;
import com.xxlib.utils.DateFormatter;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The one current user and the one list of saved accounts, each loaded once from the preferences.
 * The dotted keys can't clash with the per-account salt keys that UserInfo writes.
 */
public class UserManager {

    /**
     * Null until getUserInfo first runs; clearLoginState swaps in a new instance.
     */
    private static UserInfo userInfo;
    private static List<UserRankEntry> userList;

    public static synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
            String json = PreferenceHelper.getString("user.info", "");
            // An empty or missing string leaves the new UserInfo as it is; a parse error is
            // printed and keeps whatever fields were read before it.
            if (!TextUtils.isEmpty(json)) {
                try {
                    userInfo.parseFromJson(new JSONObject(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return userInfo;
    }

    /**
     * Logged in means a positive uin; 0 or a negative value counts as logged out.
     */
    public static boolean isLoggedIn() {
        return getUserInfo().getUin() > 0;
    }

    /**
     * The entry keeps the encoded password that just worked as its signature (one-tap login).
     */
    public static void saveUser(ProtocolMessage.UserProfile profile, String account) {
        UserInfo user = getUserInfo();
        long now = System.currentTimeMillis();
        user.setUserName(account);
        user.setUin(profile.getUin());
        user.setLoginKey(profile.getLoginKey());
        user.setSalt(profile.getSalt());
        user.setLoginTime(now);
        PreferenceHelper.putString("user.info", user.toJson().toString());

        // The lookup ignores case, so logging in with a differently cased name refreshes the same
        // entry instead of adding a second one.
        UserRankEntry entry = findUser(account);
        if (entry == null) {
            entry = new UserRankEntry();
            getUserList().add(entry);
        }
        entry.name = account;
        entry.account = account;
        entry.signature = user.getEncodePwd();
        entry.timestamp = now;
        entry.sortKey = now;
        // now is in milliseconds and DateFormatter takes seconds, so it is divided by 1000 here
        // and multiplied back there, dropping the sub-second part (1700000000123 becomes
        // 1700000000000).
        entry.label = DateFormatter.format(now / 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH));
        saveUserList(getUserList());
    }

    public static void saveUserInfo(ProtocolMessage.UserInfo info) {
        getUserInfo().setPhoneNum(info.getPhone());
        PreferenceHelper.putString("user.info", getUserInfo().toJson().toString());
    }

    /**
     * The only sender of login state 2. Saved entries and LAST_USER_ID stay.
     */
    public static void clearLoginState() {
        // Returns early unless a user is logged in, so listeners hear state 2 only when a login
        // actually ends.
        if (!isLoggedIn()) {
            return;
        }
        userInfo = new UserInfo();
        PreferenceHelper.putString("user.info", userInfo.toJson().toString());
        LoginManager.getInstance().notifyLoginState(2);
    }

    public static synchronized List<UserRankEntry> getUserList() {
        if (userList == null) {
            userList = new ArrayList<UserRankEntry>();
            try {
                // A missing key yields an empty array; fields absent from an entry come back as
                // empty strings or 0. A parse error keeps the entries read before it.
                JSONArray array = new JSONArray(PreferenceHelper.getString("user.list", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    UserRankEntry entry = new UserRankEntry();
                    entry.name = json.optString("name");
                    entry.account = json.optString("account");
                    entry.signature = json.optString("signature");
                    entry.sortKey = json.optLong("sortKey");
                    entry.timestamp = json.optLong("timestamp");
                    entry.label = json.optString("label");
                    userList.add(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userList;
    }

    public static synchronized void saveUserList(List<UserRankEntry> list) {
        // Sorts the given list in place and keeps it as the cache, so passing getUserList()
        // reorders the live list.
        Collections.sort(list, new UserRankEntry());
        userList = list;
        JSONArray array = new JSONArray();
        try {
            for (UserRankEntry entry : list) {
                array.put(new JSONObject().put("name", entry.name).put("account", entry.account)
                        .put("signature", entry.signature).put("sortKey", entry.sortKey).put("timestamp", entry.timestamp).put("label", entry.label));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A JSON error stops filling the array, but what was built so far is still written.
        PreferenceHelper.putString("user.list", array.toString());
    }

    public static UserRankEntry findUser(String name) {
        for (UserRankEntry entry : getUserList()) {
            if (entry.name.equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }

    public static UserRankEntry getLastUser() {
        List<UserRankEntry> list = getUserList();
        // Returns a new blank entry rather than null when no account is saved.
        return list.isEmpty() ? new UserRankEntry() : list.get(0);
    }

    public static void deleteUser(String name) {
        UserRankEntry entry = findUser(name);
        if (entry != null) {
            getUserList().remove(entry);
            saveUserList(getUserList());
        }
    }
}
