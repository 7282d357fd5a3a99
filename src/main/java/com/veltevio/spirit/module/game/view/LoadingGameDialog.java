/*
 * Shows a full-width floating loading panel that dims what lies behind it and plays a frame
 * animation while a game starts. The constructor inflates the layout, binds the animation view
 * through the generated binding and starts the animation at once. unbindViews releases that
 * binding, and onHide does nothing.
 */
package com.veltevio.spirit.module.game.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.spirit.R;
import com.xxlib.utils.ScreenUtils;

/**
 * 启动游戏时的进度Dialog
 */

public class LoadingGameDialog extends BaseFloatView {

    @BindView(R.id.animation_View)
    View mAnimationView;

    Unbinder unbinder;

    /**
     * bind must follow setContentView, because the views are looked up under floatViewBase and
     * findRequiredView throws if animation_View is missing.
     */
    public LoadingGameDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_loading_game);
        unbinder = ButterKnife.bind(this, floatViewBase);

        // The drawable becomes the view's background and is started only when it really is an
        // AnimationDrawable, so a drawable of another type is shown but never cast.
        mAnimationView.setBackground(getResources().getDrawable(R.drawable.animation_loading_game));
        if( mAnimationView.getBackground() instanceof  AnimationDrawable){
            ((AnimationDrawable)mAnimationView.getBackground()).start();
        }
    }

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        layoutParams.width = ScreenUtils.dipToPx(getContext(), 300f);
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags += WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    @Override
    public void unbindViews() {
        // A second call throws IllegalStateException, because the binding clears its target on the
        // first call.
        unbinder.unbind();
    }

    @Override
    public void onHide() {

    }
}
