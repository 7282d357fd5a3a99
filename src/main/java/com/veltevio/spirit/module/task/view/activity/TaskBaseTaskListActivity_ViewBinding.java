/*
 * Binds the three @BindView fields of the task list activity. The constructor finds each view by
 * id in source and assigns it, and ButterKnife throws if a view is missing or has the wrong type.
 * unbind sets those fields back to null.
 */
package com.veltevio.spirit.module.task.view.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.list.FMRecyclerView;
import com.veltevio.spirit.widget.list.PullView;

public class TaskBaseTaskListActivity_ViewBinding implements Unbinder {


    private TaskBaseTaskListActivity target;

    public TaskBaseTaskListActivity_ViewBinding(TaskBaseTaskListActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.gp_game_task_base_task_list_recycler_view, "field 'mRecyclerView'", FMRecyclerView.class);
        target.mPullView = Utils.findRequiredViewAsType(source, R.id.gp_game_task_base_task_list_pull_view, "field 'mPullView'", PullView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.gp_game_task_base_task_list_state_layout, "field 'mStateLayout'", StateLayout.class);
    }

    @Override
    public void unbind() {
        TaskBaseTaskListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields means a second unbind hits the check above and throws.
        this.target = null;

        target.mRecyclerView = null;
        target.mPullView = null;
        target.mStateLayout = null;
    }
}
