/*
 * Process-wide script configuration. The lazily built singleton reads bundled settings from the
 * spirit_config.json asset and keeps a cached download URL in preferences. requestConfig fetches
 * the server launch config once and reuses the cached result on later calls. fetchConfig applies
 * that result: it stores the download URL and forbidden flag, may show the forbidden dialog, and
 * always ends by calling the caller's refresh. buildInvalidDialog builds that dialog, whose
 * positive button either opens the installed helper app or downloads and installs its APK.
 */
package com.veltevio.spirit.module.script.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.app.protocol.ConfigProtocol;
import com.proto.message.ScriptService;
import com.veltevio.basic_lib.devicecheck.AppInstaller;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig.DialogConfig;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.script.model.ScriptRequest;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.Refreshable;
import com.veltevio.spirit.module.StateListener;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.PackageUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.download.DownloadListener;
import com.xxlib.utils.download.DownloadManager;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

public class ScriptConfig {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ScriptConfig instance;
    private boolean scriptLogOpen;
    private int channelId;
    private int scriptId;
    private int spiritVersion;
    private String authorDescription;
    private String downloadUrl;
    /**
     * Stays true until a fetched config sets it.
     */
    private boolean taskEntranceShow = true;
    /**
     * Server config cached by the first successful response. Once it is non-null, requestConfig
     * answers from it without a network call; no shown code clears it.
     */
    private ConfigProtocol.ConfigInfo pendingConfig;

    /**
     * Any exception here is caught and logged, and the fields read after the failing step keep
     * their defaults. If author_description is missing, for example, scriptId is already set but
     * channelId stays 0 rather than 100 and downloadUrl stays null.
     */
    private ScriptConfig() {
        Context context = AppUtils.getContext();
        try {
            InputStream open = context.getAssets().open("spirit_config.json");
            String string = FileUtils.readToString(open, "utf-8");

            JSONObject jsonObject = new JSONObject(string);

            // script_id, author_description and spirit_version are required: getInt/getString
            // throw if a key is absent. script_log_open and channel_id are optional.
            scriptId = jsonObject.getInt("script_id");
            authorDescription = jsonObject.getString("author_description");
            spiritVersion = jsonObject.getInt("spirit_version");
            if (jsonObject.has("script_log_open")) {
                scriptLogOpen = jsonObject.getBoolean("script_log_open");
            }
            if (jsonObject.has("channel_id")) {
                channelId = jsonObject.getInt("channel_id");
            } else {
                // Without channel_id in the asset, the channel defaults to 100.
                channelId = 100;
            }
            PreferenceHelper.putInt("CACHE_SCRIPT_ID", scriptId);

            // Prefers the URL saved by an earlier fetchConfig. The fallback appends the current
            // Unix time in seconds as the t parameter.
            downloadUrl = PreferenceHelper.getString(
                "XX_DOWNLOAD_URL_CACHE",
                "https://files.example/andl/dda.php?appid=YOUR_APP_ID&cid=100&t=" + System.currentTimeMillis() / 1000);

            Logger.log("ScriptConfigRepository", "mScriptId = " + scriptId);
            Logger.log("ScriptConfigRepository", "mChannelId = " + channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ScriptConfig getInstance() {
        if (instance == null) {
            // The lock object is ScriptInfoRepository.class, the same monitor
            // ScriptInfoRepository.getInstance uses, so the two singletons share one lock.
            synchronized (ScriptInfoRepository.class) {
                if (instance == null) {
                    instance = new ScriptConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 获取渠道ID
     *
     * @return int
     */
    public int getChannelId() {
        return channelId;
    }

    public String getAuthorDescription() {
        return authorDescription;
    }

    public int getScriptId() {
        return scriptId;
    }

    public int getSpiritVersion() {
        return spiritVersion;
    }

    public boolean isScriptLogOpen() {
        return scriptLogOpen;
    }

    public void requestConfig(final StateListener listener) {
        // A cached config answers at once through onEventData, so the server is asked only until
        // the first success with a config.
        if (pendingConfig != null) {
            listener.onEventData(pendingConfig);
            return;
        }
        // The launch request is keyed by the scriptId read from the asset; if that read failed,
        // scriptId is 0.
        if (!ScriptRequest.requestScriptLaunch(
            scriptId,
            new ReportCallback() {
                @Override
                public void onSuccess(NetworkResponse networkResponse) {
                    ScriptService.Response response = (ScriptService.Response) networkResponse.data;
                    int ret = response.getResultCode();
                    // Success requires result code 0 and response type 18. Any other result,
                    // including code 0 with a different type, is passed to onEventCode.
                    if (ret == 0 && response.getResponseType() == 18) {
                        pendingConfig = response.getConfig();
                        if (pendingConfig != null) {
                            listener.onEventData(pendingConfig);
                        } else {
                            // A success with no config calls onEvent and leaves pendingConfig
                            // null, so the next call asks the server again.
                            listener.onEvent();
                        }
                    } else {
                        listener.onEventCode(ret);
                    }
                }

                @Override
                public void onFailure(NetworkResponse networkResponse) {
                    listener.onEventCode(networkResponse.code);
                }

                @Override
                public void onProgress(int progress, int max) {

                }
            }
        )) {
            // requestScriptLaunch returning false means the request was not sent; the listener
            // then gets code 1005 instead of waiting for a callback.
            listener.onEventCode(1005);
        }
    }

    /**
     * Reads the flag that fetchConfig persisted, so it reflects the last fetched config even
     * across restarts, and is false before any fetch.
     */
    public boolean isSpiritForbidden() {
        return PreferenceHelper.getBoolean("IS_SPIRIT_FORBIDDEN", false);
    }

    public boolean isTaskEntranceShow() {
        return taskEntranceShow;
    }

    /**
     * Every outcome (data, no data, error code) ends in refreshable.refresh(), so the caller
     * redraws whether or not the fetch succeeded.
     */
    public void fetchConfig(final Context context, final Refreshable refreshable) {
        requestConfig(
            new StateListener() {
                @Override
                public void onEventData(Object data) {
                    onConfigLoaded((ConfigProtocol.ConfigInfo) data);
                }

                public void onConfigLoaded(ConfigProtocol.ConfigInfo data) {
                    // Persisting the URL lets the constructor of a later process pick it up
                    // instead of the fallback.
                    downloadUrl = data.getDownloadUrl();
                    PreferenceHelper.putString("XX_DOWNLOAD_URL_CACHE", downloadUrl);

                    // A forbid state of 1 marks the spirit forbidden; any other value stores
                    // false.
                    PreferenceHelper.putBoolean("IS_SPIRIT_FORBIDDEN", data.getForbidState() == 1);

                    // 被禁用时弹出提示框
                    if (data.getForbidState() == 1) {
                        ScriptConfig.this.showInvalidDialog(context, data.getForbidDescription(), data.getDownloadUrl());
                    }
                    taskEntranceShow = data.getTaskEntranceShow();
                    Logger.log("ScriptConfigRepository", "mIsTaskEntranceShow: " + taskEntranceShow);

                    refreshable.refresh();
                }

                @Override
                public void onEvent() {
                    refreshable.refresh();
                }

                @Override
                public void onEventCode(int code) {
                    refreshable.refresh();
                }
            }
        );
    }

    public DialogConfig buildInvalidDialog(final Context context, String description, final String xxDownloadUrl) {
        StatsReporter.getInstance().report(1010);

        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        config.title = context.getString(R.string.main_text_spirit_invalid_dialog_title);
        // An empty or null server description falls back to the bundled content string.
        config.content = TextUtils.isEmpty(description)
            ? context.getString(R.string.main_text_spirit_invalid_dialog_content) : description;
        config.showCloseButton = false;
        config.dismissOnTouchOutside = true;
        config.showProgress = false;

        // If the helper package is installed, the dialog shows only an open button. Otherwise it
        // shows cancel and download buttons.
        if (PackageUtils.isInstalled(context, "com.xxAssistant")) {
            config.hideNegative = true;
            config.positiveText = context.getString(R.string.main_text_spirit_invalid_dialog_button_open_xx);
        } else {
            config.hideNegative = false;
            config.negativeText = context.getString(R.string.common_cancel);
            config.positiveText = context.getString(R.string.main_text_spirit_invalid_dialog_button_download_xx);
        }

        config.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance().report(1011);

                // Refills the shared downloadUrl with the timestamped fallback when it is empty,
                // and the new value stays in the field afterwards.
                if (TextUtils.isEmpty(downloadUrl)) {
                    downloadUrl = "https://files.example/andl/dda.php?appid=YOUR_APP_ID&cid=100&t=" + System
                        .currentTimeMillis() / 1000;
                }

                // Installation is checked again at click time, since the app may have been
                // installed or removed after the dialog was built.
                if (PackageUtils.isInstalled(context, "com.xxAssistant")) {
                    AppInstaller.launch("com.xxAssistant");
                } else {
                    // The URL passed in by the caller wins; the shared downloadUrl is used only
                    // when that argument is empty.
                    DownloadManager.getInstance().download(
                        TextUtils.isEmpty(xxDownloadUrl) ? downloadUrl : xxDownloadUrl,
                        OcrPaths.downloadsDir,
                        context.getString(R.string.main_text_title_download_xx),
                        context.getString(R.string.main_text_content_download_xx),
                        "application/vnd.android.package-archive",
                        context.getString(R.string.main_text_hint_download_fail),
                        new DownloadListener() {
                            @Override
                            public void onProgress(int current, int length) {

                            }

                            @Override
                            public void onComplete(String apkPath) {
                                // Once the download finishes, the saved APK path is handed to the
                                // installer using the application context.
                                AppInstaller.install(AppUtils.getContext(), new File(apkPath));
                            }

                            @Override
                            public void onError() {
                                ToastUtil.show(context, "下载叉叉助手失败", true);
                            }
                        }
                    );
                }
            }
        };

        return config;
    }

    /**
     * Builds the dialog, which also reports stat 1010, then hands it to ActionReporter as action
     * 100001.
     */
    public void showInvalidDialog(Context context, String description, String xxDownloadUrl) {
        ActionReporter.getInstance().show(100001, buildInvalidDialog(context, description, xxDownloadUrl));
    }

}
