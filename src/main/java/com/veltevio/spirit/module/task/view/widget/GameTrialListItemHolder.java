/*
 * Binds one trial or charge task row. bind copies the entry's TaskInfo into the icon, tag, button,
 * texts and an optional end-time line, then sets up a per-second countdown when the task
 * qualifies. The holder subscribes to the default EventBus at construction. An update for the same
 * task id replaces the entry's task and binds again, which restarts the countdown. When the
 * countdown finishes it hides itself and asks TaskReportManager for the task again.
 * cancelCountdown and unregister are the public ways to stop the timer and the subscription.
 */
package com.veltevio.spirit.module.task.view.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.protocol.message.TaskProto;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.UpdateHolder;
import com.veltevio.spirit.module.common.time.NetTimeSync;
import com.veltevio.spirit.module.task.list.TaskReportManager;
import com.veltevio.spirit.module.task.model.TaskEntry;
import com.veltevio.spirit.util.DefaultIconPicker;
import com.veltevio.spirit.widget.CommonImageView;
import com.xxlib.utils.CountFormatter;
import com.xxlib.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameTrialListItemHolder extends RecyclerView.ViewHolder {

    private Context context;
    /**
     * This is the entry from the last bind. Events are matched against its task id, and the
     * timer's onFinish reads it.
     */
    private TaskEntry trialItem;

    private CommonImageView iconImage;
    private ImageView tagImage;
    private TaskButton actionButton;
    private TextView nameText;
    private TextView descText;
    private TextView honeyCountText;
    private TextView remainCountText;
    private TextView hourView;
    private TextView minView;
    private TextView secView;
    private TextView endTimeText;
    private LinearLayout countdownLayout;

    /**
     * Only one timer runs per holder, because every updateCountdown cancels the previous one
     * before creating another.
     */
    private CountDownTimer countDownTimer;
    /**
     * These are two-digit strings rebuilt on every tick before they are written to the three
     * views.
     */
    private String hourText;
    private String minText;
    private String secText;

    public GameTrialListItemHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        iconImage = (CommonImageView) itemView.findViewById(R.id.task_game_trial_list_item_icon);
        tagImage = (ImageView) itemView.findViewById(R.id.task_game_trial_list_item_tag);
        actionButton = (TaskButton) itemView.findViewById(R.id.task_game_trial_list_item_btn);
        nameText = (TextView) itemView.findViewById(R.id.task_game_trial_list_item_name);
        descText = (TextView) itemView.findViewById(R.id.task_game_trial_list_item_desc);
        honeyCountText = (TextView) itemView.findViewById(R.id
                .task_game_trial_list_item_honey_count);
        remainCountText = (TextView) itemView.findViewById(R.id
                .task_game_trial_list_item_remain_count);
        hourView = (TextView) itemView.findViewById(R.id.task_game_trial_list_item_countdown_hour);
        minView = (TextView) itemView.findViewById(R.id.task_game_trial_list_item_countdown_min);
        secView = (TextView) itemView.findViewById(R.id.task_game_trial_list_item_countdown_sec);
        endTimeText = (TextView) itemView.findViewById(R.id.task_game_trial_list_item_end_time);
        countdownLayout = (LinearLayout) itemView.findViewById(R.id
                .task_game_trial_list_item_countdown_layout);

        // The holder stays subscribed until unregister() is called.
        EventBus.getDefault().register(this);
    }

    public void bind(TaskEntry trial) {
        if (trial == null || trial.getTask() == null) {
            return;
        }

        trialItem = trial;

        TaskProto.TaskInfo info = trial.getTask();

        // A fresh placeholder drawable is taken from DefaultIconPicker on every bind, including
        // rebinds caused by events.
        iconImage.setImage(info.getIcon().getUrl(), DefaultIconPicker.nextDrawable());

        // Only state 1 shows the tag image; every other state hides it.
        if (info.getState() == 1) {
            tagImage.setVisibility(View.VISIBLE);
        } else {
            tagImage.setVisibility(View.GONE);
        }

        // The entry's task id is passed as the button's task type, which decides the button's
        // labels and click actions.
        actionButton.bind(info, trial.getTaskId());

        if (!TextUtils.isEmpty(info.getTaskName())) {
            nameText.setText(info.getTaskName());
        } else {
            nameText.setText("");
        }

        if (!TextUtils.isEmpty(info.getDesc())) {
            descText.setText(info.getDesc());
        } else {
            descText.setText("");
        }

        // Only 104 rows with an end time show the date. The end time is in seconds, so it is
        // multiplied by 1000 for formatEndTime.
        if (trial.getTaskId() == 104L && info.getEndTime() > 0) {
            endTimeText.setVisibility(View.VISIBLE);
            endTimeText.setText(context.getString(R.string.task_charge_end_time, formatEndTime(info
                    .getEndTime() * 1000L)));
        } else {
            endTimeText.setVisibility(View.GONE);
        }

        honeyCountText.setText(context.getString(R.string.gp_game_task_honey_count, info
                .getHoneyCount()));
        // The remaining count goes through CountFormatter before it fills the string resource.
        remainCountText.setText(context.getString(R.string.gp_game_task_remain_count, CountFormatter
                .format(info.getRemainCount())));

        // The countdown runs after all texts are set, so an early return inside it does not skip
        // them.
        updateCountdown(info);
    }

    // Shows a countdown only for accepted tasks that end within the next 24 hours
    private void updateCountdown(TaskProto.TaskInfo task) {
        if (task == null) {
            return;
        }
        // A timer left from an earlier bind must not go on updating this row.
        cancelCountdown();

        // A task with no end time never shows the countdown.
        if (task.getEndTime() <= 0) {
            if (countdownLayout != null) {
                countdownLayout.setVisibility(View.GONE);
            }
        } else {
            long endTime = task.getEndTime() * 1000L;
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, so an end more than one day away hides the
            // countdown.
            if (endTime - NetTimeSync.getNetTime() > 24 * 60 * 60 * 1000) {
                if (countdownLayout != null) {
                    countdownLayout.setVisibility(View.GONE);
                }
            } else if (task.getState() == 1
                    && (endTime - NetTimeSync.getNetTime()) <= 24 * 60 * 60 * 1000
                    && endTime - NetTimeSync.getNetTime() > 0) {
                // This branch is reached only for state 1 with 0 < remaining <= 86,400,000 ms. For
                // example, 3,600,500 ms left starts a timer whose first tick shows 01:00:00.
                if (countdownLayout != null) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    countdownLayout.setVisibility(View.VISIBLE);
                    // Net time is read again here, so the duration may be a few milliseconds
                    // shorter than the value checked above.
                    countDownTimer = new CountDownTimer(endTime - NetTimeSync.getNetTime(), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Worked example: 5,025,000 ms gives hour 1; 1,425,000 / 60,000 gives
                            // min 23; 45,000 / 1000 gives sec 45, so the display is 01:23:45.
                            int hour = (int) (millisUntilFinished / (1000 * 60 * 60));
                            int min = (int) (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                            int sec = (int) (millisUntilFinished % (1000 * 60)) / (1000);

                            // Values below 10 get a leading zero. Since at most one day remains,
                            // the hour is at most 24 and always fits two digits.
                            if (hour < 10) {
                                hourText = "0" + hour;
                            } else {
                                hourText = String.valueOf(hour);
                            }

                            if (min < 10) {
                                minText = "0" + min;
                            } else {
                                minText = String.valueOf(min);
                            }

                            if (sec < 10) {
                                secText = "0" + sec;
                            } else {
                                secText = String.valueOf(sec);
                            }

                            if (hourView != null) {
                                hourView.setText(hourText);
                            }

                            if (minView != null) {
                                minView.setText(minText);
                            }

                            if (secView != null) {
                                secView.setText(secText);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (countdownLayout != null) {
                                countdownLayout.setVisibility(View.GONE);
                            }
                            // trialItem is read when the timer ends, not when it started. A later
                            // bind cancels this timer before it can get here.
                            TaskReportManager.getInstance().requestTaskInfo(trialItem.getTask().getTaskId(), false);
                        }
                    };

                    countDownTimer.start();
                }
            } else {
                // Any other state, or an end time already passed, hides the countdown without
                // starting a timer.
                if (countdownLayout != null) {
                    countdownLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void cancelCountdown() {
        // The timer is stopped but the field keeps it, so the next updateCountdown simply cancels
        // it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    // The year is only shown when the end time falls in another year
    private String formatEndTime(long endTime) {
        String format = null;
        // Both calendars use the device's default time zone. A different year gives the yyyy-MM-dd
        // HH:mm pattern; the same year gives MM-dd HH:mm.
        Calendar curCal = Calendar.getInstance();
        // Cloning keeps the current calendar's time zone and locale, and only the time is changed
        // to the end time.
        Calendar endCal = (Calendar) curCal.clone();
        endCal.setTimeInMillis(endTime);
        if (curCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                    Locale.ENGLISH).format(new Date(endTime));
        } else {
            format = new SimpleDateFormat("MM-dd HH:mm",
                    Locale.ENGLISH).format(new Date(endTime));
        }

        return format;
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoneyTaskEvent(UpdateHolder.VersionHolder event) {
        if (event == null || event.version == null) {
            return;
        }

        LogUtils.Logger.debug("GPTaskGameTrialListItemHolder", "taskId:" + event.version.getTaskId()
                + "  taskState:" + event.version.getState());

        // Only an update for the bound task id applies. The event's TaskInfo replaces the stored
        // one.
        if (trialItem != null && trialItem.getTask() != null && event.version != null &&
                trialItem.getTask().getTaskId() == event.version.getTaskId()) {
            trialItem.setTask(event.version);
            // Rebinding reruns updateCountdown, which restarts the timer from the new end time.
            bind(trialItem);
        }
    }
}
