/*
 * Shows the user's honey balance in a list row and spins a refresh icon while a refresh is
 * pending. The text is set from a TaskBalanceItem on bind. It is set again from the stored balance
 * preference when the login listener reports state 3 or a bus event carries a version in state 3.
 * The shared stopRefresh flag links these paths: a click clears it and starts the spin, and state
 * 3 or result codes 102 and 103 set it, so the animation stops at its next repeat.
 */
package com.veltevio.spirit.module.task.view.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.AppInitializer;
import com.veltevio.spirit.module.common.UpdateHolder;
import com.veltevio.spirit.module.task.model.TaskBalanceItem;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserStateListener;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskHoneyButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener, UserStateListener {
    public ImageView refreshButton;
    public TextView honeyText;
    /**
     * Read by the animation on each repeat; cleared by a click and set by the login-state and
     * result callbacks.
     */
    private boolean stopRefresh = false;
    private long taskId;

    public TaskHoneyButtonHolder(View view) {
        super(view);
        honeyText = (TextView) view.findViewById(R.id.task_honey_btn_layout_my_honey);
        refreshButton = (ImageView) view.findViewById(R.id.task_honey_btn_layout_refresh);
        // Registered until unregister(), so login changes and bus events update the text even
        // without a new bind.
        LoginManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * A null item leaves the previous text and click listener in place.
     */
    public void bind(TaskBalanceItem balance) {
        if (balance == null){
            return;
        }
        honeyText.setText(itemView.getContext().getString(R.string.gp_game_task_my_honey, balance.getHoneyCount()));
        // The refresh icon only reacts to clicks after the first non-null bind.
        refreshButton.setOnClickListener(this);
        this.taskId = balance.getTaskId();
    }

    /**
     * Undoes both registrations made in the constructor; a holder never passed here keeps
     * receiving login and bus callbacks.
     */
    public void unregister() {
        LoginManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_honey_btn_layout_refresh:
                // Cleared first so a stop left over from an earlier refresh does not cancel the
                // new spin at its first repeat.
                stopRefresh = false;
                startRefreshAnimation();
                AppInitializer.notifyLoginRequired();
                break;
        }
    }

    /**
     * One full turn around the icon's centre every 800 ms at constant speed, repeating without
     * end; it stops only when stopRefresh is seen at a repeat, so a stop can take up to 800 ms to
     * show.
     */
    private void startRefreshAnimation() {
        Animation rotate_anim;
        rotate_anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate_anim.setDuration(800);
        rotate_anim.setRepeatMode(Animation.RESTART);
        rotate_anim.setRepeatCount(Animation.INFINITE);
        rotate_anim.setInterpolator(new LinearInterpolator());
        rotate_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (stopRefresh) {
                    animation.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        if (refreshButton != null) {
            refreshButton.startAnimation(rotate_anim);
        }
    }

    @Override
    public void onUserStateChanged(int state) {
        Logger.debug("GPTaskHoneyBtnHolder", "onUserStateChange--state:"+state);
        // Unlike bind, the balance here comes from the stored preference, not from a
        // TaskBalanceItem.
        if (state == 3) {
            if (honeyText!=null) {
                Logger.debug("GPTaskHoneyBtnHolder", "onUserStateChange--honey:"+PreferenceHelper.getInt("HONEY_MONEY_BALANCE"));
                honeyText.setText(itemView.getContext().getString(R.string.gp_game_task_my_honey, PreferenceHelper.getInt("HONEY_MONEY_BALANCE")));
                stopRefresh = true;
            }
        }
    }

    /**
     * Delivered on the main thread, so it may set the text directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoneyTaskEvent(UpdateHolder.VersionHolder versionHolder){
        if (versionHolder == null || versionHolder.version == null){
            return;
        }
        Logger.debug("GPTaskHoneyBtnHolder", "taskId:"+versionHolder.version.getTaskId()+"  taskState:"+versionHolder.version.getState());
        if (versionHolder.version != null && versionHolder.version.getState() == 3){
            honeyText.setText(itemView.getContext().getString(R.string.gp_game_task_my_honey, PreferenceHelper.getInt("HONEY_MONEY_BALANCE")));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestResultEvent(UpdateHolder.IntHolder code){
        if (code == null){
            return;
        }
        // Any code other than 102 or 103 leaves the spin running.
        switch (code.value) {
            case 102:
            case 103:
                stopRefresh = true;
                break;
        }
    }
}
