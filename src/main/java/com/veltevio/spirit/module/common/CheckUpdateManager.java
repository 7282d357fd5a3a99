/*
 * Checks the server for app updates and keeps the result in preferences. checkUpdate starts a
 * script update check, then sends the update request; on success it stores the control value and
 * version, then notifies the static listener and the caller. checkUpdateOnStart runs on a
 * background executor and is gated by shouldCheckUpdate, which allows a check after six hours or
 * whenever the stored control is 103. It shows the update dialog for control values 101 to 103.
 * The stored keys are UPDATE_NEW_VERSION_CONTROL, UPDATE_NEW_VERSION and LAST_UPDATE_TIME;
 * hasPendingUpdate reads them, and shouldCheckUpdate clears them once the installed version
 * reaches the stored one.
 */
package com.veltevio.spirit.module.common;

import android.content.Context;
import android.text.TextUtils;

import com.veltevio.core.app.AppContext;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.script.model.ScriptUpdateHelper;
import com.veltevio.spirit.util.BackgroundExecutor;
import com.veltevio.spirit.util.request.UpdateRequest;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.proto.model.UpdateProto;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.VersionUtils;
import com.xxlib.utils.prefs.PreferenceHelper;

public class CheckUpdateManager {

    /**
     * Returns whatever UpdateRequest.checkUpdate returns. The script update check is started
     * first, and its outcome affects neither the return value nor the callbacks.
     */
    public static boolean checkUpdate(final UpdateCheckCallback callback) {
        // 检查脚本更新
        ScriptUpdateHelper.checkScriptUpdate(AppUtils.getContext());

        // 检查软件更新
        return UpdateRequest.checkUpdate(new ReportCallback() {
            @Override
            public void onProgress(int percent, int total) {
            }

            @Override
            public void onSuccess(NetworkResponse response) {
                Logger.log("CheckUpdateManager", "onSuccess");
                UpdateProto.UpdateResponse updateControl = (UpdateProto.UpdateResponse) response.data;
                // A response with null data is routed to onFailure, so the caller receives success
                // false.
                if (updateControl == null) {
                    onFailure(response);
                    return;
                }
                int updateControlInt = updateControl.getUpdateControl().getValue();
                // Any nonzero control counts as an update. A zero control stores an empty version,
                // which clears the recorded target version.
                boolean hasUpdate = updateControlInt != 0;
                saveUpdateControl(updateControlInt, hasUpdate ? updateControl.getVersion() : "");
                if (listener != null) {
                    listener.onUpdateStateChanged(hasUpdate);
                }
                if (callback != null ) {
                    callback.onUpdateChecked(true, response);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                Logger.log("CheckUpdateManager", "onFailure" + response.toString());
                if (callback != null) {
                    callback.onUpdateChecked(false, response);
                }
            }
        });
    }

    /**
     * A single public static observer; assigning a new one replaces the old, and null disables
     * notification.
     */
    public static UpdateStateListener listener = null;

    public static void checkUpdateOnStart(final Context context) {

        /* 异步检查 */
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 时间间隔没到，不检查
                if (!shouldCheckUpdate()) {
                    return;
                }
                checkUpdate(new UpdateCheckCallback() {

                    @Override
                    public void onUpdateChecked(boolean success, NetworkResponse response) {
                        // The context captured from checkUpdateOnStart is kept until this
                        // callback, where it is used for the dialog.
                        handleUpdateResult(context, success, response);
                    }
                });
            }

        });
    }

    /**
     * 处理检查更新结果
     *
     * @param context
     * @param success
     * @param response
     */
    private static void handleUpdateResult(Context context, boolean success, NetworkResponse response) {
        // Failed checks end here without any UI; the dialog can only follow a successful check.
        if (!success) {
            return;
        }
        UpdateProto.UpdateResponse control = (UpdateProto.UpdateResponse) response.data;
        int updateControl = control.getUpdateControl().getValue();
        // Zero, or any value other than 101, 102 and 103, shows nothing; those three share the
        // same dialog.
        switch (updateControl) {
            case 0:
                break;
            case 101:
            case 102:
            case 103:
                showUpdateDialog(context, control);
                break;
        }
    }

    /**
     * 是否有挂起的更新
     *
     * @return
     */
    public static boolean hasPendingUpdate() {
        // Reads the control that saveUpdateControl stored; any nonzero value counts as pending.
        return PreferenceHelper.getInt("UPDATE_NEW_VERSION_CONTROL", 0) != 0;
    }

    public static void saveUpdateControl(int updateControl, String version) {
        PreferenceHelper.putInt("UPDATE_NEW_VERSION_CONTROL", updateControl);
        // A null version leaves the stored version unchanged, while an empty string clears it.
        if (version != null) {
            PreferenceHelper.putString("UPDATE_NEW_VERSION", version);
        }
    }
    
    /**
     * 判断是否要检查更新
     * 1. 每6小时检查一次，或者
     * 2. 上次强制安全更新未更新
     *
     * @return
     */
    private static boolean shouldCheckUpdate() {
        final String versionName = AppContext.versionName;
        String lastUpdateVersion = PreferenceHelper.getString("UPDATE_NEW_VERSION", "");
        Logger.log("CheckUpdateManager", "lastUpdateVersion:" + lastUpdateVersion);
        try {
            // When the installed version is at least the stored target version, both stored
            // markers are reset, so a pending update disappears after upgrading. If the comparison
            // throws NumberFormatException, it is printed and the reset is skipped.
            if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(lastUpdateVersion)) {
                int result = VersionUtils.compareVersion(versionName, lastUpdateVersion);
                if (result >= 0) {
                    //如果已经更新，则把标记重置掉
                    PreferenceHelper.putInt("UPDATE_NEW_VERSION_CONTROL", 0);
                    PreferenceHelper.putString("UPDATE_NEW_VERSION", "");
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int lastUpdateControl = PreferenceHelper.getInt("UPDATE_NEW_VERSION_CONTROL", 0);
        Logger.log("CheckUpdateManager", "lastUpdateControl:" + lastUpdateControl);
        // A stored control of 103 forces a check on every start, bypassing the interval and
        // leaving LAST_UPDATE_TIME unchanged.
        if (lastUpdateControl == 103) {
            return true;
        }


        /* 更新间隔的判定：每6小时检查一次 */
        long lastUpdateTime = PreferenceHelper.getLong("LAST_UPDATE_TIME", 0L);
        long currentTime = System.currentTimeMillis();
        // The absolute difference lets a clock moved backwards still trigger once six hours have
        // passed. With no stored time the default is 0, so the gap is huge and the first run
        // always checks.
        long timeGap = Math.abs(lastUpdateTime - currentTime);
        Logger.log("CheckUpdateManager", "timeGap " + timeGap);
        // 6 * 3600 * 1000 is 21,600,000 ms, well within int range. The timestamp is saved before
        // the request is sent, so the next interval starts even if this request fails.
        if (timeGap > 6 * 3600 * 1000) {
            PreferenceHelper.putLong("LAST_UPDATE_TIME", currentTime);
            return true;
        }
        return false;
    }

    public static void showUpdateDialog(Context activity, UpdateProto.UpdateResponse updateControl) {
        int control = updateControl.getUpdateControl().getValue();
        String version = updateControl.getVersion();
        String description = updateControl.getDescription();
        String checksum = "";
        String installUrl = "";
        // Checksum and install URL default to empty strings and are only logged; the dialog
        // receives the whole response.
        if (updateControl.getInstallInfo() != null) {
            checksum = updateControl.getInstallInfo().getChecksum();
            installUrl = updateControl.getInstallInfo().getInstallUrl();
        }
        Logger.log("CheckUpdateManager", "updateControl " + control);
        Logger.log("CheckUpdateManager", "version " + version);
        Logger.log("CheckUpdateManager", "description " + description);
        Logger.log("CheckUpdateManager", "checksum " + checksum);
        Logger.log("CheckUpdateManager", "installUrl " + installUrl);
        DialogUtils.showUpdateDialog(updateControl);
    }

    /**
     * Reports whether the request succeeded, together with the raw response.
     */
    public interface UpdateCheckCallback {
        void onUpdateChecked(boolean success, NetworkResponse info);
    }

    /**
     * Told after each successful check whether a nonzero control value was received.
     */
    public interface UpdateStateListener {
        void onUpdateStateChanged(boolean hasUpdate);
    }
}
