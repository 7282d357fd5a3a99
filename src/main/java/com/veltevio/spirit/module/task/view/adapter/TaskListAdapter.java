package com.veltevio.spirit.module.task.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.veltevio.spirit.R;
import com.veltevio.spirit.module.task.model.TaskItemHolder;
import com.veltevio.spirit.module.task.view.widget.BannerHolder;
import com.veltevio.spirit.module.task.view.widget.ClaimHoneyCountHolder;
import com.veltevio.spirit.module.task.view.widget.GameTrialDescriptionHolder;
import com.veltevio.spirit.module.task.view.widget.GameTrialListItemHolder;
import com.veltevio.spirit.module.task.view.widget.TaskHoneyButtonHolder;
import com.xxlib.utils.LogUtils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over TaskItemHolder entries. Each entry's getRowType picks the row type, and the
 * matching getter on that entry supplies the data bound to the row.
 */
public class TaskListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "GPTaskBaseTaskListAdapter";

    /**
     * Each view type is the row type plus 900 (row type 101 gives 1001, 106 gives 1006). No type
     * 1005 exists.
     */
    public static final int VIEW_TYPE_BANNER = 1001;
    public static final int VIEW_TYPE_GAME_DESCRIPTION = 1002;
    public static final int VIEW_TYPE_HONEY_BTN = 1003;
    public static final int VIEW_TYPE_CLAIM_HONEY = 1004;
    public static final int VIEW_TYPE_GAME_TRIAL_LIST_ITEM = 1006;

    private Context context;
    private ArrayList items;
    /** Every holder made here, shown or not, so that all can be released. */
    private ArrayList holders = new ArrayList();

    public TaskListAdapter(Context context, List items) {
        this.context = context;
        // The list is copied, so later replace or append calls never change the caller's list. A
        // null argument throws here, so items is never null afterwards.
        this.items = new ArrayList(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.task_banner_holder, parent, false));
        } else if (viewType == VIEW_TYPE_GAME_DESCRIPTION) {
            return new GameTrialDescriptionHolder(LayoutInflater.from(context).inflate(R.layout.task_game_trial_description, parent, false));
        } else if (viewType == VIEW_TYPE_HONEY_BTN) {
            return keep(new TaskHoneyButtonHolder(LayoutInflater.from(context).inflate(R.layout.task_honey_btn_layout, parent, false)));
        } else if (viewType == VIEW_TYPE_CLAIM_HONEY) {
            return keep(new ClaimHoneyCountHolder(LayoutInflater.from(context).inflate(R.layout.task_honey_count_layout, parent, false)));
        } else if (viewType == VIEW_TYPE_GAME_TRIAL_LIST_ITEM) {
            return keep(new GameTrialListItemHolder(LayoutInflater.from(context).inflate(R.layout.task_game_trial_list_item, parent, false)));
        }
        return null;
    }

    private RecyclerView.ViewHolder keep(RecyclerView.ViewHolder holder) {
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both the view type and the holder class are checked. A holder of another class leaves
        // the row unbound instead of failing the cast.
        if (getItemViewType(position) == VIEW_TYPE_BANNER && holder instanceof BannerHolder) {
            ((BannerHolder)holder).bind(((TaskItemHolder)items.get(position)).getBanner());
        } else if (getItemViewType(position) == VIEW_TYPE_GAME_DESCRIPTION && holder instanceof GameTrialDescriptionHolder) {
            ((GameTrialDescriptionHolder)holder).bind(((TaskItemHolder)items.get(position)).getTaskItem());
        } else if (getItemViewType(position) == VIEW_TYPE_HONEY_BTN && holder instanceof TaskHoneyButtonHolder) {
            ((TaskHoneyButtonHolder)holder).bind(((TaskItemHolder)items.get(position)).getBalanceItem());
        } else if (getItemViewType(position) == VIEW_TYPE_CLAIM_HONEY && holder instanceof ClaimHoneyCountHolder) {
            ((ClaimHoneyCountHolder)holder).bind(((TaskItemHolder)items.get(position)).getRewardInfo());
        } else if (getItemViewType(position) == VIEW_TYPE_GAME_TRIAL_LIST_ITEM && holder instanceof GameTrialListItemHolder) {
            ((GameTrialListItemHolder)holder).bind(((TaskItemHolder)items.get(position)).getEntry());
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types other than 101, 102, 103, 104 and 106 fall through to the default type from
        // RecyclerView.Adapter, which is 0.
        if (items != null && items.size() > 0) {
            switch (((TaskItemHolder)items.get(position)).getRowType()) {
                case 101: {
                    return VIEW_TYPE_BANNER;
                }
                case 102: {
                    return VIEW_TYPE_GAME_DESCRIPTION;
                }
                case 103: {
                    return VIEW_TYPE_HONEY_BTN;
                }
                case 104: {
                    return VIEW_TYPE_CLAIM_HONEY;
                }
                case 106: {
                    return VIEW_TYPE_GAME_TRIAL_LIST_ITEM;
                }
            }
        }
        return super.getItemViewType(position);
    }

    public void replaceTasks(List tasks) {
        // A null or empty list leaves the current rows in place, so a refresh with nothing to show
        // never blanks the list.
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        // The old size must be read before clear(), because notifyItemRangeRemoved(0, itemCount) is
        // given the number of rows just dropped. notifyItemRangeInserted(0, n) follows the add.
        int itemCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, itemCount);
        items.addAll(tasks);
        notifyItemRangeInserted(0, tasks.size());

    }

    public void appendTasks(List tasks) {
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        // The new block starts at the old size. For example, 20 rows plus 5 new tasks gives
        // notifyItemRangeInserted(20, 5).
        int itemCount = items.size();
        items.addAll(tasks);
        notifyItemRangeInserted(itemCount, tasks.size());

    }

    // Stops the countdown timers of the trial list items and releases the rows made here.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Every holder made here is reached, shown or not. Each trial row both cancels its
        // countdown and unregisters before the superclass call.
        for (int i = 0; i < holders.size(); i++) {

            RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) holders.get(i);
            if (vh instanceof GameTrialListItemHolder) {
                Logger.log(TAG, "stop countdown timer");
                GameTrialListItemHolder listItemHolder = (GameTrialListItemHolder)vh;

                listItemHolder.cancelCountdown();
                listItemHolder.unregister();

            } else if (vh instanceof TaskHoneyButtonHolder) {
                ((TaskHoneyButtonHolder)vh).unregister();
            } else if (vh instanceof ClaimHoneyCountHolder) {
                ((ClaimHoneyCountHolder)vh).unregister();
            }
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
