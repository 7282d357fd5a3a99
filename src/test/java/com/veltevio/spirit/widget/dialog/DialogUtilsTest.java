/*
 * Checks under Robolectric that the common dialog shown by DialogUtils.showDialog passes button
 * clicks to the builder's ButtonCallback, and that touchOutsideCancelable is applied apart from
 * setCancelable. It also checks that DialogQueue runs its queued items in order, showing each
 * dialog only once the one before is dismissed. Each test builds its own Activity, idles the main
 * looper so shown dialogs exist, and inspects the newest one through ShadowDialog.getLatestDialog.
 */
package com.veltevio.spirit.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.veltevio.spirit.util.DialogQueue;

import com.veltevio.spirit.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The common dialog built from a DialogBuilder: buttons reach the callback, and the outside-touch
 * flag (the verification-code dialogs keep it off) is kept apart from back.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void buttonsReachCallbackAndOutsideTouchFollowsItsOwnFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        DialogBuilder builder = new DialogBuilder()
                .setCancelable(true)
                .setContent("content")
                .setCallback(new DialogBuilder.ButtonCallback() {
                    @Override
                    public void onPositive(Dialog dialog, Context context) {
                        calls.add("positive");
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(Dialog dialog, Context context) {
                        calls.add("negative");
                    }
                });
        // The field is set directly to false while setCancelable(true) is on, so the two asserts
        // after showing can tell the outside-touch flag apart from back-cancel.
        builder.touchOutsideCancelable = false;
        DialogUtils.showDialog(activity, builder);
        // Idling the main looper runs any posted work, so the dialog is already showing when
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.common_dialog_btn_neg).performClick();
        // The negative callback does not dismiss, so the dialog must still be showing; the click
        // alone must not close it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.common_dialog_btn_pos).performClick();
        // Only the positive callback calls dismiss, which is why the dialog is closed after this
        // click.
        assertFalse(dialog.isShowing());
        // Both clicks reached the callback, in click order: negative first, then positive.
        assertEquals(Arrays.asList("negative", "positive"), calls);

        // This builder leaves touchOutsideCancelable alone, and the dialog is expected to cancel
        // on an outside touch; setHideNegative(true) must leave the negative button GONE.
        DialogUtils.showDialog(activity, new DialogBuilder().setCancelable(true).setHideNegative(true));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog single = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(single).isCancelableOnTouchOutside());
        assertEquals(View.GONE, single.findViewById(R.id.common_dialog_btn_neg).getVisibility());
    }

    @Test
    public void queueShowsEachItemAfterTheOneBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> runs = new ArrayList<>();
        // The Runnable is first in the queue, so next() runs it before the first builder's dialog
        // is shown.
        new DialogQueue(activity)
                .enqueue((Runnable) () -> runs.add("run"))
                .enqueue(new DialogBuilder().setContent("first"))
                .enqueue(new DialogBuilder().setContent("second"))
                .enqueue(new DialogBuilder().setContent("third"))
                .next();
        // Each round idles the looper, checks that the newest dialog shows the expected text, then
        // dismisses it so the queue moves on. If all three were shown at once, the first round
        // would already read "third".
        for (String content : Arrays.asList("first", "second", "third")) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(content, ((TextView) dialog.findViewById(R.id.common_dialog_content)).getText().toString());
            dialog.dismiss();
        }
        // The queued Runnable ran exactly once.
        assertEquals(Arrays.asList("run"), runs);
    }
}
