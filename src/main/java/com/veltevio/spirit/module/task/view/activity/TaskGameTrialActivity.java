package com.veltevio.spirit.module.task.view.activity;

/**
 * The game trial task list (category 103).
 */
public class TaskGameTrialActivity extends TaskBaseTaskListActivity {

    @Override
    protected long getCategory() {
        return 103L;
    }
}
