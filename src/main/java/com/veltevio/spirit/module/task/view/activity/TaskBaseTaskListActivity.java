/*
 * Shows a paged list of tasks for one category, asking for 15 tasks per request and using the id
 * of the last task received as the cursor for the next page. The initial load, pull-to-refresh and
 * the state layout's retry all start from cursor 0, while load-more continues from the stored
 * cursor. The requesting flag makes each of these entry points drop a call while a request is in
 * flight, and loadingMore tells the success path whether to replace or append rows. Unfinished
 * tasks from each page are counted into unfinishedCount, task update events lower that count, and
 * a LongHolder carrying the category is posted on EventBus once the count is found at zero or
 * below. The activity listens on EventBus from onCreate to onDestroy and closes itself on resume
 * when no user is logged in.
 */
package com.veltevio.spirit.module.task.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.protocol.message.HoneyTaskService;
import com.protocol.message.TaskProto;
import com.veltevio.config.ServerUrls;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.UpdateHolder.IntHolder;
import com.veltevio.spirit.module.common.UpdateHolder.LongHolder;
import com.veltevio.spirit.module.common.UpdateHolder.VersionHolder;
import com.veltevio.spirit.module.task.list.TaskItemBuilder;
import com.veltevio.spirit.module.task.list.TaskListManager;
import com.veltevio.spirit.module.task.request.TaskRequests;
import com.veltevio.spirit.module.task.view.adapter.TaskListAdapter;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.spirit.widget.list.FMRecyclerView;
import com.veltevio.spirit.widget.list.PullCallback;
import com.veltevio.spirit.widget.list.PullView;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base screen for a paged task list. The subclass's getCategory value is the category sent
 * with each request, and it also decides the FAQ button, the FAQ URL and whether tasks are cached.
 */
public abstract class TaskBaseTaskListActivity extends BaseLoadingActivity implements View.OnClickListener, PullCallback {


    @BindView(R.id.gp_game_task_base_task_list_recycler_view)
    FMRecyclerView mRecyclerView;

    @BindView(R.id.gp_game_task_base_task_list_pull_view)
    PullView mPullView;

    @BindView(R.id.gp_game_task_base_task_list_state_layout)
    StateLayout mStateLayout;

    /**
     * Cursor for load-more: the id of the last task in the latest non-empty page. A refresh sends
     * 0 instead, and an empty page leaves the previous value in place.
     */
    private long lastItemId;
    /**
     * Set at the start of loadTasks and cleared in either callback or when the request cannot be
     * sent. While it is set, loadTasks, onRefresh, onLoadMore and the retry in the state layout
     * all return early.
     */
    private boolean requesting;
    /**
     * Set to true only by onLoadMore and to false only by onRefresh, so the initial load and the
     * retry path reuse whatever value is already there.
     */
    private boolean loadingMore;
    private View noTaskView;
    private String title;
    private TaskListAdapter adapter;

    /**
     * Raised on worker threads by isAllTasksFinished and lowered on the main thread by
     * onHoneyTaskEvent. Both methods are synchronized on the activity, so the updates do not
     * interleave.
     */
    private int unfinishedCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_base_task_list_activity);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, and needed before the @Subscribe handlers below
        // can be reached.
        EventBus.getDefault().register(this);
        // readIntent has to run before initViews, because initTitleBar shows the title it reads.
        readIntent();
        initViews();
        loadTasks(getCategory(), 0, true);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("INTENT_KEY_TASK_TITLE");
        }
    }

    private void initViews() {
        initTitleBar();
        initStateLayout();
        initRecyclerView();

        noTaskView = findViewById(R.id.gp_game_task_base_task_list_no_task_list_layout);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.gp_game_task_base_task_list_title_bar);
        if (titleBar != null) {
            titleBar.setTitle(title);
            titleBar.setLeftImage(R.drawable.common_icon_title_bar_back, this);
            // Only categories 103 and 104 get the FAQ icon. onClick sets a URL only for 103, so a
            // tap under 104 opens the web view with a null URL.
            if (getCategory() == 103L || getCategory() == 104L) {
                titleBar.setRightImage(R.drawable.gp_game_icon_faq, this);
            }
        }
    }

    private void initStateLayout() {
        if (mStateLayout != null) {
            mStateLayout.showLoading();
            mStateLayout.setNoDataWording(R.string.gp_game_task_no_data_tips);
            mStateLayout.setStateListener(new StateLayout.StateListener() {
                @Override
                public void onStateChanged(StateLayout.State state) {
                    switch (state) {
                        case CLICK_REQUEST_FAILED:
                        case CLICK_NO_NET: {
                            // A tap while a request is already running is ignored, and the loading
                            // view is not shown again.
                            if (requesting) {
                                return;
                            }
                            mStateLayout.showLoading();
                            loadTasks(getCategory(), 0, true);
                            break;
                        }
                    }
                }
            });
        }
    }

    private void initRecyclerView() {
        if (mPullView != null) {
            mPullView.setPullCallback(this);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    protected abstract long getCategory();

    private void loadTasks(long category, long lastItemId, boolean reset) {
        if (requesting) {
            return;
        }
        requesting = true;

        // Asks for 15 tasks after lastItemId. The same 15 is the full-page size checked in
        // onSuccess. A false return means the request was not sent, which is handled after the
        // callback body.
        if (!TaskRequests.requestTaskList(category, lastItemId, 15, reset, new ReportCallback() {
            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onFailure(final NetworkResponse response) {
                requesting = false;
                // Code 1001 opens the login-expired dialog instead of an error state.
                if (response != null && response.code == 1001) {
                    showLoginExpiredDialog();
                } else {
                    showEmptyOrError(true);
                }
            }

            @Override
            public void onSuccess(final NetworkResponse response) {
                requesting = false;
                if (mPullView != null) {
                    mPullView.finishLoadMore();
                    mPullView.stopRefreshing();

                    // After a refresh or a first load, the footer comes back so that the next page
                    // can be pulled again, even if an earlier short page hid it.
                    if (!loadingMore) {
                        mPullView.showFooter();
                    }
                }

                if (response == null) {
                    // A null response goes through onFailure(null). Because there is no code to
                    // check, it falls to the request-failed state, or to a toast when rows are
                    // already shown.
                    onFailure(null);
                    return;
                }

                HoneyTaskService.TaskMessage taskRsp = (HoneyTaskService.TaskMessage) response.data;
                // Result 1000 shows the no-data state and returns before the cursor or the rows
                // are touched. Result 0 continues, and any other result goes to onFailure, which
                // then checks response.code for 1001.
                if (taskRsp.getResult() == 1000) {
                    if (mStateLayout != null) {
                        mStateLayout.showNoData();
                    }
                    return;
                }
                if (taskRsp.getResult() != 0) {
                    onFailure(response);
                    return;
                }

                final TaskProto.TaskListInfo rspBody = taskRsp.getTaskListInfo();
                if (rspBody == null) {
                    onFailure(response);
                    return;
                }
                if (rspBody.getTaskCount() > 0) {
                    TaskBaseTaskListActivity.this.lastItemId = rspBody.getTask(rspBody.getTaskCount() - 1).getTaskId();
                }
                showTasks(rspBody);

                // A page shorter than 15 is taken as the last one. For example, 9 tasks hide the
                // footer, while exactly 15 keep it, and the next load-more may then return 0
                // tasks.
                if (rspBody.getTaskCount() < 15 && mPullView != null) {
                    mPullView.hideFooter();
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Caching runs off the main thread and only for categories 101 and 102.
                        if (getCategory() == 101L || getCategory() == 102L) {
                            TaskListManager.getInstance().cacheTasks(rspBody.getTaskList());
                        }

                    }
                }).start();

            }
        })) {
            // The request was never sent, so the flag is cleared here, and showEmptyOrError(false)
            // shows the no-network state or a toast.
            requesting = false;
            showEmptyOrError(false);
        }
    }

    private void showLoginExpiredDialog() {
        Bundle params = new Bundle();
        // Uses the same key that readIntent reads the title from.
        params.putString("INTENT_KEY_TASK_TITLE", this.title);
        DialogUtils.showLoginExpired(this, params);
    }

    private void showEmptyOrError(boolean error) {
        // If rows are already shown, a failure only toasts and ends the pull indicators, so the
        // list stays on screen. The footer is reset only during load-more. Without rows, error
        // true shows the request-failed state and false shows no network.
        if (adapter != null && adapter.getItemCount() > 0) {
            ToastUtil.show(R.string.common_no_net);
            if (mPullView != null) {
                mPullView.finishLoadMore();
                mPullView.stopRefreshing();

                if (loadingMore) {
                    mPullView.resetFooter();
                }
            }
        } else {
            if (mStateLayout != null) {
                if (error) {
                    mStateLayout.showRequestFailed();
                } else {
                    mStateLayout.showNoNet();
                }
            }
        }
    }

    private void showTasks(final TaskProto.TaskListInfo rspBody) {

        if (rspBody == null) {
            return;
        }

        // A first page restarts the count before the worker thread adds this page's unfinished
        // tasks. Load-more keeps adding onto the earlier pages' count.
        if (!loadingMore) {
            unfinishedCount = 0;
        }
        // For example, with a count of 0, a first page of three tasks that are all in state 3
        // leaves the count at 0 and posts the category. An empty page returns false and posts
        // nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isAllTasksFinished(rspBody.getTaskList())) {
                    LongHolder holder = new LongHolder();
                    holder.value = getCategory();
                    EventBus.getDefault().post(holder);
                }
            }
        }).start();

        ArrayList itemList = TaskItemBuilder.buildTaskItems(loadingMore, rspBody, getCategory());

        // Rows are shown when loading more, even if nothing was built, or when at least one row
        // was built. A first page that builds no rows shows the no-data state instead.
        if (loadingMore || (itemList != null && itemList.size() > 0)) {
            if (mStateLayout != null) {
                mStateLayout.hide();
            }
            if (noTaskView != null) {
                // The no-task view appears only on a first page whose task list is empty, even
                // though other rows were built for it.
                if (!loadingMore && (rspBody.getTaskList() == null || rspBody.getTaskCount() <= 0)) {
                    noTaskView.setVisibility(View.VISIBLE);
                } else {
                    noTaskView.setVisibility(View.GONE);
                }
            }

            // The first successful page creates the adapter. Later first pages replace all rows
            // and scroll to the top, and load-more pages are appended.
            if (adapter == null) {
                adapter = new TaskListAdapter(this, itemList);
                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(adapter);
                }
            } else {
                if (!loadingMore) {
                    adapter.replaceTasks(itemList);
                    if (mRecyclerView != null) {
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    adapter.appendTasks(itemList);
                }
            }

        } else {
            if (mStateLayout != null) {
                mStateLayout.showNoData();
            }
        }

    }

    /**
     * Adds each task whose state is not 3 to unfinishedCount, which is not reset here and so
     * carries over between pages; showTasks resets it for a first page. Null or empty input
     * returns false without touching the count.
     */
    private synchronized boolean isAllTasksFinished(List tasks) {
        if (tasks == null || tasks.size() <= 0) {
            return false;
        }

        Iterator iterator = tasks.iterator();
        while (iterator.hasNext()) {
            TaskProto.TaskInfo task = (TaskProto.TaskInfo)iterator.next();
            if (task.getState() != 3) {
                ++unfinishedCount;
            }
        }
        // For example, if an earlier page left the count at 2 and this page adds 0, the result is
        // false.
        return unfinishedCount <= 0;
    }

    @Override
    public void onRefresh(PullView view) {
        if (requesting) {
            // A refresh asked for during a request only stops the spinner, and that request's
            // result still lands.
            if (mPullView != null) {
                mPullView.stopRefreshing();
            }
            return;
        }

        loadingMore = false;
        loadTasks(getCategory(), 0, true);
    }

    @Override
    public void onLoadMore(PullView view) {
        if (requesting) {
            if (mPullView != null) {
                mPullView.finishLoadMore();
            }
            return;
        }
        // Must be set before loadTasks, so that onSuccess and showTasks treat the page as an
        // append.
        loadingMore = true;
        loadTasks(getCategory(), lastItemId, false);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_img) {
            finish();

        } else if (i == R.id.right_img) {
            /*
             * FAQ
             */
            String url = null;
            // Only category 103 has a FAQ URL, and every other category passes null.
            if (getCategory() == 103L) {
                url = ServerUrls.shopFaqUrl;
            }
            ViewJumpManager.startSimpleWebView(this, "", url);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when it comes back into view after the user has logged out.
        if (!UserManager.isLoggedIn()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            if (adapter != null) {
                // onDetachedFromRecyclerView stops the countdowns of the trial rows and releases
                // the rows' registrations before the adapter is dropped.
                adapter.onDetachedFromRecyclerView(mRecyclerView);
                adapter = null;
            }
            // After this, the null checks in the callbacks and handlers skip any use of the list
            // view.
            mRecyclerView = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /*
     * tasks updated on main thread
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onHoneyTaskEvent(VersionHolder taskUpdated) {
        if (taskUpdated == null || taskUpdated.version == null) {
            return;
        }

        // The event carries no category, so each state-3 update lowers the count. For example, 2
        // then 1 then 0 posts at 0, and a further event gives -1 and posts again.
        if (taskUpdated.version.getState() == 3) {
            --unfinishedCount;
        }

        if (unfinishedCount <= 0) {
            LongHolder holder = new LongHolder();
            holder.value = getCategory();
            EventBus.getDefault().post(holder);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestResultEvent(IntHolder result) {
        if (result == null) {
            return;
        }
        // 100 reloads the first page as a refresh does, 102 reopens the login-expired dialog and
        // 103 shows a toast. Other values are ignored.
        switch (result.value) {
            case 103: {
                ToastUtil.show(R.string.common_no_net);
                break;
            }
            case 100: {
                onRefresh(mPullView);
                break;
            }
            case 102: {
                showLoginExpiredDialog();
                break;
            }

        }
    }
}
