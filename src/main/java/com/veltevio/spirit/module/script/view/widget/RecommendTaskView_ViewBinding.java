/*
 * Binds RecommendTaskView's five views by id and routes clicks on the get and close buttons to
 * onViewClicked. The constructor fills the target's fields and keeps the two button views so that
 * unbind can detach their listeners. unbind may run only once, because it clears target.
 */
package com.veltevio.spirit.module.script.view.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.CommonImageView;

public class RecommendTaskView_ViewBinding implements Unbinder {
    private RecommendTaskView target;

    private View getBtnView;
    private View closeBtnView;

    public RecommendTaskView_ViewBinding(final RecommendTaskView target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing from the inflated layout or has
        // another type, so binding fails at once rather than leaving a null field.
        target.mRecommendTaskTips1 = Utils.findRequiredViewAsType(source, R.id.recommend_task_tips1, "field 'mRecommendTaskTips1'", TextView.class);
        target.mRecommendTaskTips2 = Utils.findRequiredViewAsType(source, R.id.recommend_task_tips2, "field 'mRecommendTaskTips2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.recommend_task_get_btn, "field 'mRecommendTaskGetBtn' and method 'onViewClicked'");
        target.mRecommendTaskGetBtn = Utils.castView(view, R.id.recommend_task_get_btn, "field 'mRecommendTaskGetBtn'", TextView.class);
        getBtnView = view;
        // A DebouncingOnClickListener is used, so rapid repeated taps are dropped before
        // onViewClicked sees them. Both buttons share that one handler, which switches on the view
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.recommend_task_close_btn, "field 'mRecommendTaskCloseBtn' and method 'onViewClicked'");
        target.mRecommendTaskCloseBtn = Utils.castView(view, R.id.recommend_task_close_btn, "field 'mRecommendTaskCloseBtn'", ImageView.class);
        closeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mRecommendTaskIcon = Utils.findRequiredViewAsType(source, R.id.recommend_task_icon, "field 'mRecommendTaskIcon'", CommonImageView.class);
    }

    @Override
    public void unbind() {
        RecommendTaskView target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecommendTaskTips1 = null;
        target.mRecommendTaskTips2 = null;
        target.mRecommendTaskGetBtn = null;
        target.mRecommendTaskCloseBtn = null;
        target.mRecommendTaskIcon = null;

        // Listeners are cleared on the kept button views because the target's button fields were
        // nulled just above.
        getBtnView.setOnClickListener(null);
        getBtnView = null;
        closeBtnView.setOnClickListener(null);
        closeBtnView = null;
    }
}
