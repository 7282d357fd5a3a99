/*
 * Builds floating views on demand from an integer id, creating each one against the application
 * context and stamping the id on it as its tag. AddGamePresenter asks for id 100002 with a
 * ProgressConfig whenever it shows progress while adding or removing a game.
 */
package com.veltevio.spirit.module.float_view.model;

import com.veltevio.basic_lib.floatview.core.FloatView;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.widget.floatview.FloatViewProvider;
import com.veltevio.floatwindow.view.ProgressFloatView;
import com.veltevio.script.dialog.SwitchScriptModeView;
import com.veltevio.spirit.module.float_view.dialog.CommonDialogView;
import com.veltevio.spirit.module.float_view.dialog.SmallPointView;
import com.veltevio.spirit.module.game.view.LoadingGameDialog;
import com.veltevio.spirit.module.game.view.VirtualEnvironmentHintDialog;
import com.veltevio.spirit.module.script.view.activity.FloatPermissionHintDialog;
import com.veltevio.spirit.module.script.view.activity.FloatWebView;
import com.xxlib.utils.AppUtils;

public class FloatViewFactory implements FloatViewProvider {
    @Override
    public FloatView create(int id, FloatViewConfig.FloatOptions config) {
        // A null config becomes a plain FloatOptions, so views that take no config still get a
        // non-null argument. Ids that cast the config to DialogConfig, ProgressConfig or
        // WebViewConfig need the caller to pass that subtype. Otherwise the cast throws
        // ClassCastException, and this includes the case where the default was substituted.
        if (config == null) config = new FloatViewConfig.FloatOptions();
        FloatView floatView = null;
        // Ids 120001, 110003 and 10005 ignore the config entirely. Any id not listed here leaves
        // floatView null.
        switch (id) {
            case 100001:
                floatView = new CommonDialogView(AppUtils.getApplication(), (FloatViewConfig.DialogConfig) config);
                break;
            case 100002:
                floatView = new ProgressFloatView(AppUtils.getApplication(), (FloatViewConfig.ProgressConfig) config);
                break;
            case 100003:
                floatView = new FloatWebView(AppUtils.getApplication(), (FloatViewConfig.WebViewConfig) config);
                break;
            case 120001:
                floatView = new SmallPointView(AppUtils.getApplication());
                break;
            case 110003:
                floatView = new SwitchScriptModeView(AppUtils.getApplication());
                break;
            case 10005:
                floatView = new LoadingGameDialog(AppUtils.getApplication());
                break;
            case 10006:
                floatView = new VirtualEnvironmentHintDialog(AppUtils.getApplication(), (FloatViewConfig.DialogConfig) config);
                break;
            case 10007:
                floatView = new FloatPermissionHintDialog(AppUtils.getApplication(), (FloatViewConfig.DialogConfig) config);
                break;
        }

        // Only a created view is tagged. An unknown id returns null, so callers must check the
        // result.
        if (floatView != null) floatView.setFloatViewTag(id);
        return floatView;
    }
}
