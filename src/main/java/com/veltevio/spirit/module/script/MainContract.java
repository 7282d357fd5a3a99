package com.veltevio.spirit.module.script;

import android.content.Context;

import com.proto.model.ScriptProto;
import com.protocol.message.TaskProto;
import com.veltevio.spirit.widget.StateLayout;

/**
 * The home screen's view and presenter.
 */
public interface MainContract {

    interface Presenter {
        void refresh();

        void loadScript();

        void openGameLibrary();

        void copyDeveloperQq();

        void copyQqGroup();

        void openSettings();

        void openActivationCode();

        void openUsageGuide();

        void openGetMoreTime();

        void onDestroy();
    }

    interface ScriptView {
        void setPresenter(Presenter presenter);

        void showScriptInfo(ScriptProto.ScriptInfo info);

        void refreshLicenseState();

        void showRecommendTask(TaskProto.TaskInfo task);

        void setAuthorDescription(String description);

        void showResolutionTip(int width, int height, int dpi);

        StateLayout getStatusView();

        Context getContext();
    }
}
