/*
 * Renders one line of text about honey counts for a task row and keeps it current. bind stores the
 * TaskActionItem and calls renderCount. Each task update event may subtract from that same stored
 * item before renderCount runs again. Counts are changed on the stored object itself, not on a
 * copy.
 */
package com.veltevio.spirit.module.task.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.UpdateHolder;
import com.veltevio.spirit.module.common.time.NetTimeSync;
import com.veltevio.spirit.module.task.honey.HoneyManager;
import com.veltevio.spirit.module.task.model.TaskActionItem;
import com.xxlib.utils.LogUtils;
import com.xxlib.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the honey count line chosen by the item's task id (100 to 104). It registers on the
 * EventBus at construction, until unregister(), and adjusts its own copy of the counts as task
 * events arrive.
 */
public class ClaimHoneyCountHolder extends RecyclerView.ViewHolder {

    private Context context;
    public TextView countText;
    /**
     * This is the item from the last bind. Events change its honey and remaining counts in place,
     * and while it is null events change nothing.
     */
    private TaskActionItem claimData;

    public ClaimHoneyCountHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        countText = (TextView) itemView.findViewById(R.id.task_honey_count_text);

        // The default bus keeps this subscriber until unregister() is called, whether or not the
        // holder is bound.
        EventBus.getDefault().register(this);
    }

    public void bind(TaskActionItem item) {
        if (item == null) {
            return;
        }

        claimData = item;

        // If the layout lacks the text view, bind only stores the item.
        if (countText != null) {
            renderCount(item);
        }
    }

    private void renderCount(TaskActionItem item) {
        if (item == null) {
            return;
        }

        // Task 101 always shows the junior-mission line with the honey count, even when the count
        // is zero.
        if (item.getTaskId() == 101L) {
            countText.setText(StringUtils.fromHtml(context.getString
                    (R.string.gp_game_task_honey_count_junior_mission, item.getHoneyCount())));
        } else if (item.getTaskId() == 102L) {
            // For task 102, a positive count shows today's claimed amount; zero or less shows the
            // no-experience text.
            if (item.getHoneyCount() > 0) {
                countText.setText(StringUtils.fromHtml(context.getString(R.string.gp_game_task_claim_honey_count_today, item.getHoneyCount())));
            } else {
                countText.setText(context.getString(R.string.gp_game_task_no_honey_count_of_experience));
            }
        } else if (item.getTaskId() == 103L || item.getTaskId() == 104L) {
            // For 103 and 104, the empty game-trial text appears only when no places remain and no
            // honey is left. Otherwise today's count is shown, so remain 2 with honey 0 still
            // shows 0.
            if (item.getRemainCount() <= 0) {
                if (item.getHoneyCount() > 0) {
                    countText.setText(StringUtils.fromHtml(context.getString(R.string
                            .gp_game_task_claim_honey_count_today, item.getHoneyCount())));
                } else {
                    countText.setText(context.getString(R.string
                            .gp_game_task_no_honey_count_of_game_trial));
                }
            } else {
                countText.setText(StringUtils.fromHtml(context.getString(R.string
                        .gp_game_task_claim_honey_count_today, item.getHoneyCount())));
            }
        } else if (item.getTaskId() == 100L) {
            // For task 100, the row's own count is tried first, then the HoneyManager record
            // total, then the load-failure text. Any id not handled here leaves the text
            // unchanged.
            if (item.getHoneyCount() > 0) {
                countText.setText(StringUtils.fromHtml(context.getString
                        (R.string.gp_game_task_my_task_has_claim_honey, item.getHoneyCount())));
            } else if (item.getHoneyCount() <= 0 && HoneyManager.getInstance().getRecord()
                    .getTotal() > 0) {
                countText.setText(StringUtils.fromHtml(context.getString
                        (R.string.gp_game_task_my_task_no_claim_honey, HoneyManager.getInstance()
                                .getRecord().getTotal())));
            } else {
                countText.setText(R.string.gp_game_task_my_task_fail_to_load_claim_honey);
            }
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoneyTaskEvent(UpdateHolder.VersionHolder event) {
        if (event == null || event.version == null) {
            return;
        }

        LogUtils.Logger.debug("GPTaskClaimHoneyCountHolder", "taskId:" + event.version.getTaskId()
                + "  taskState:" + event.version.getState());

        // Events that arrive before the first bind are ignored.
        if (countText == null || claimData == null) {
            return;
        }

        // Task times are in seconds, the synced net time is in milliseconds
        if (event.version.getState() == 3 && claimData.getTaskId() != 101L) {
            // A done event (state 3) subtracts its honey from the stored item for any stored task
            // other than 101. The event's task id is not compared with the stored one. For
            // example, stored 50 and event 20 leave 30.
            claimData.setHoneyCount(claimData.getHoneyCount() - event.version.getHoneyCount());
        } else if (claimData.getTaskId() == 103L) {
            // For a stored 103 item, the subtraction also happens on a state 0 event whose end
            // time has passed or whose places are gone, or on a state 2 event whose expiry has
            // passed. Each such event also lowers the remaining count by one. For example, an end
            // time of 1,000 s passes once net time reaches 1,000,000 ms.
            if ((event.version.getState() == 0
                    && ((event.version.getEndTime() != 0 && (NetTimeSync.getNetTime() - event
                    .version.getEndTime() * 1000L >= 0)) || event.version.getRemainCount() <= 0))
                    || (event.version.getState() == 2 && event.version.getExpireTime() != 0
                    && (NetTimeSync.getNetTime() - event.version.getExpireTime() * 1000L >= 0))) {

                claimData.setHoneyCount(claimData.getHoneyCount() - event.version.getHoneyCount());
                claimData.setRemainCount(claimData.getRemainCount() - 1);
            }
        }

        // The text is rendered again even when no count changed.
        renderCount(claimData);
    }

}
