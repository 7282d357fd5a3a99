package com.veltevio.basic_lib.devicecheck;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veltevio.spirit.util.BackgroundExecutor;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.tools.ShellUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:检查设备是否匹配
 */
public class ManufactureCheckUtil {

    /**
     * Results are cached for the process; hasChecked is set even when reading or parsing fails, so
     * that failure is cached as false.
     */
    private static final String TAG = "ManufactureCheckUtil";
    private static boolean hasChecked = false;
    private static boolean matchResult = false;

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        Logger.debug(TAG, "获取到的厂商名字为：" + manufacturer);
        return manufacturer;
    }

    public static boolean checkDirectoryContains(String file_path, String[] args, boolean isSu) {
        // file_path is inserted into the shell command as given.
        String cmd = "cd " + file_path + " ; ls";
        return checkOutputContains(cmd, file_path, args, isSu);
    }

    public static boolean checkFileContains(String file_path, String[] args, boolean isSu) {
        String cmd = "cat " + file_path;
        return checkOutputContains(cmd, file_path, args, isSu);
    }

    public static boolean checkOutputContains(String cmd, String file_path, String[] args, boolean isSu) {
        // An empty path or empty args array gives false without running anything.
        if (TextUtils.isEmpty(file_path) || args.length <= 0) {
            return false;
        }

        try {
            // 执行命令，输出内容转为大写，便于后面使用 contains 判断
            String outputs = ShellUtils.execCommand(cmd, isSu);
            // Output and each arg are upper-cased, so matching ignores case: arg "abc" matches
            // output "xABCx". Every arg must be present.
            outputs = outputs.toUpperCase();
            Logger.debug(TAG, "执行完" + cmd + "的输出是：\n" + outputs);

            // 如果输出的内容不包含其中一个就返回 false
            for (String arg : args) {
                if (!outputs.contains(arg.toUpperCase())) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "执行命令并且判断是否匹配失败，错误原因：+\n" + e.getMessage());
        }

        return false;
    }

    private static String readConfig() {
        // 读取配置文件
        return FileUtils.readAssetFile(AppUtils.getContext(), "manufacturerConfig.json");
    }

    /**
     * Runs shell commands and package queries on the calling thread.
     */
    public static boolean matchesConfig() {
        if (hasChecked) {
            return matchResult;
        }

        try {
            // Matching is OR across root keys and AND across the items of each key's rule; the
            // first key that matches decides.
            JSONObject rootObject = new JSONObject(readConfig());
            Iterator<String> iterator = rootObject.keys();

            while (iterator.hasNext()) {
                if (matchesKey(rootObject, iterator.next())) {
                    hasChecked = true;
                    matchResult = true;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        hasChecked = true;
        matchResult = false;
        return false;
    }

    public interface ResultCallback {
        void onResult(boolean isMatch);
    }

    public static void checkAsync(final ResultCallback callback) {
        if (hasChecked) {
            callback.onResult(matchResult);
            return;
        }

        // Results are posted to the main looper, so the callback runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject rootObject = new JSONObject(readConfig());
                    Iterator<String> iterator = rootObject.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        if (matchesKey(rootObject, key)) {
                            hasChecked = true;
                            matchResult = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(true);
                                }
                            });
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hasChecked = true;
                matchResult = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false);
                    }
                });
            }
        });
    }

    /**
     * A missing key or any error while evaluating its rule counts as no match.
     */
    public static boolean matchesKey(JSONObject rootObject, String key) {
        try {
            if (rootObject.has(key)) {
                return matchRules(rootObject.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Filled on first use and kept for the process; packages installed later are not seen.
     */
    private static List<String> installedPackages;

    private static boolean matchRules(String rule) {
        try {
            // The rule is a JSON array string; an empty array matches.
            JSONArray jsonArray = new JSONArray(rule);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);

                int type = item.getInt("key_check_type");
                switch (type) {
                    case 1:
                        // Exact, case-sensitive comparison with Build.MANUFACTURER, unlike the
                        // case-insensitive checks of types 2 and 3.
                        String manufacturerName = item.getString("key_name");
                        if (!manufacturerName.equals(getManufacturer())) {
                            return false;
                        }

                        break;
                    case 2: {
                        String path = item.getString("key_path");
                        String v = item.getString("key_values");
                        // "a,b" gives ["a","b"]; without a comma the whole value is one entry.
                        // Trailing empty pieces are dropped, so "a," gives ["a"].
                        String[] vs = v.contains(",") ? v.split(",") : new String[]{v};
                        boolean needRoot = item.getBoolean("key_need_root");

                        if (!checkDirectoryContains(path, vs, needRoot)) {
                            return false;
                        }
                    }

                    break;
                    case 3: {
                        String path = item.getString("key_path");
                        String v = item.getString("key_values");
                        String[] vs = v.contains(",") ? v.split(",") : new String[]{v};
                        boolean needRoot = item.getBoolean("key_need_root");

                        if (!checkFileContains(path, vs, needRoot)) {
                            return false;
                        }
                    }

                    break;
                    case 4: {
                        String v = item.getString("key_values");
                        String[] vs = v.contains(",") ? v.split(",") : new String[]{v};

                        for (String value : vs) {
                            boolean installed = false;
                            for (String pkg : getInstalledPackages()) {
                                // Substring match on package names: "foo" matches "com.foo.bar".
                                if (pkg.contains(value)) {
                                    installed = true;
                                    break;
                                }
                            }

                            if (!installed) {
                                return false;
                            }
                        }
                    }

                    break;

                    // Unknown check types are skipped and do not affect the result.
                    default:
                        break;
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(TAG, "isMatch Error message: \n" + e.getMessage());
        }

        return false;
    }

    private static synchronized List<String> getInstalledPackages() {
        if (installedPackages == null) {
            installedPackages = new ArrayList<>();
            List<PackageInfo> packageInfoList = AppUtils.getApplication().getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                installedPackages.add(packageInfo.packageName);
            }
        }

        return installedPackages;
    }
}
