/*
 * Hosts the pending confirm dialog in its own activity. onCreate shows the statically stored
 * builder, or finishes at once when none is set. instance tracks the live activity until finish,
 * and every key event is swallowed.
 */
package com.veltevio.spirit.widget.dialog;

import android.os.Bundle;
import android.view.KeyEvent;

import com.veltevio.spirit.module.BaseLoadingActivity;

/**
 * Dialog是依赖Activity窗口显示的，这里我们专门写一个很小的，仅用来显示Dialog的Activity
 */
public class GPDialogActivity extends BaseLoadingActivity
{
    /**
     * Static, so it outlives the activity. DialogUtils clears it on any dialog button click.
     */
    private static DialogBuilder pendingDialog = null;
    public static GPDialogActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        instance = this;

        if (pendingDialog != null) {
            DialogUtils.showDialog(this, pendingDialog);
        } else {
            finish();
        }
    }

    @Override
    public void finish()
    {
        super.finish();

        instance = null;
    }

    public static void setPendingDialog(DialogBuilder dialogBuilder)
    {
        pendingDialog = dialogBuilder;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // 拦截所有按键事件，包括返回键
        return true;
    }
}
