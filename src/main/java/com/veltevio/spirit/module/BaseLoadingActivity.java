package com.veltevio.spirit.module;

import android.app.Activity;
import android.app.Dialog;

import com.veltevio.spirit.widget.dialog.DialogUtils;

/**
 * Activity with one loading dialog, dismissed at the latest in onDestroy.
 */
public class BaseLoadingActivity extends Activity {

    private Dialog loadingDialog;

    public void showLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtils.createLoadingDialog(this);
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
