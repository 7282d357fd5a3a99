/*
 * Puts plain text on the system clipboard and can show a toast afterwards.
 */
package com.xxlib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {

    /**
     * Copies the text; the toast text, when given, is shown after.
     */
    public static void copy(Context context, String text, String toast, boolean longTime) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        // A null or empty toast text skips the toast; the copy happens either way.
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.show(context, toast, longTime);
        }
    }
}
