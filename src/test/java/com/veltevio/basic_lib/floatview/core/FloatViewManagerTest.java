package com.veltevio.basic_lib.floatview.core;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.widget.floatview.FloatViewProvider;
import com.veltevio.spirit.module.float_view.model.FloatViewFactory;
import com.veltevio.spirit.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Float views by id: the add-game progress view (100002) shown and taken back, and the common
 * dialog (100001) removed by id, which tells its dismiss listener, or with all, which does not.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerTest {

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    private final List<FloatView> created = new ArrayList<>();
    private int dismissed;

    @After
    public void tearDown() {
        FloatViewManager.getInstance().hideFloatViews();
        FloatViewManager.getInstance().setProvider(new FloatViewFactory());
    }

    private View shown(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return created.get(index).getFloatViewBase();
    }

    @Test
    public void showsByIdAndRemovesByBackIdOrAll() {
        final FloatViewFactory factory = new FloatViewFactory();
        FloatViewManager.getInstance().setProvider(new FloatViewProvider() {
            @Override
            public FloatView create(int id, FloatViewConfig.FloatOptions config) {
                FloatView view = factory.create(id, config);
                created.add(view);
                return view;
            }
        });

        ActionReporter.getInstance().show(100002, new FloatViewConfig.ProgressConfig().setCancelable(false).setMessage("添加中"));
        View progress = shown(0);
        assertTrue(progress.isAttachedToWindow());
        assertTrue(textsOf(progress).contains("添加中"));
        ActionReporter.getInstance().goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isAttachedToWindow());

        FloatViewConfig.DialogConfig config = new FloatViewConfig.DialogConfig();
        config.dismissListener = new FloatViewConfig.DialogConfig.DismissCallback() {
            @Override
            public void onDismiss() {
                dismissed++;
            }
        };
        ActionReporter.getInstance().show(100001, config);
        View dialog = shown(1);
        assertTrue(dialog.isAttachedToWindow());
        ActionReporter.getInstance().show(100001, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAttachedToWindow());
        assertEquals(1, dismissed);

        ActionReporter.getInstance().show(100001, config);
        View again = shown(2);
        FloatViewManager.getInstance().hideFloatViews();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isAttachedToWindow());
        assertEquals(1, dismissed);
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOf(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
