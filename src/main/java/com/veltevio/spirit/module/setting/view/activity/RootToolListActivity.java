/*
 * Shows the paged list of root tool packages in a pull-to-refresh recycler view. The isRefreshing
 * and isLoadingMore flags record which kind of load is in flight. onRefresh and onLoadMore set
 * them, loadToolList sends the request, and then showToolList or the failure paths read and clear
 * them. They decide between the full-screen StateLayout and the PullView's own indicators. While
 * no rows exist, errors and empty results go to the StateLayout, whose retry taps start again from
 * offset 0. Once rows exist, errors only stop the pull indicators and show a toast.
 */
package com.veltevio.spirit.module.setting.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.setting.orclib.request.ModuleDataRequest;
import com.veltevio.spirit.module.setting.view.adapter.SoftDataAdapter;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.list.FMRecyclerView;
import com.veltevio.spirit.widget.list.PullCallback;
import com.veltevio.spirit.widget.list.PullView;
import com.proto.message.Protocol;
import com.xxlib.utils.ToastUtil;

import java.util.List;

/**
 * 获取Root辅助工具包列表页面
 *
 */
public class RootToolListActivity extends BaseLoadingActivity implements View.OnClickListener , PullCallback {

    @BindView(R.id.root_tool_list_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.root_tool_list_recycler_view)
    FMRecyclerView mRecyclerView;

    @BindView(R.id.root_tool_list_pull_view)
    PullView mPullView;

    @BindView(R.id.root_tool_list_state_layout)
    StateLayout mStateLayout;

    private SoftDataAdapter adapter;

    /**
     * The pull callbacks set at most one of these flags at a time. Both false means the first load
     * or a StateLayout retry.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_tool_list);
        ButterKnife.bind(this);
        initViews();
        loadToolList(0);
    }

    private void initViews(){
        if(mStateLayout != null){
            mStateLayout.showLoading();
            // Tapping any of the three clickable error states shows the loading view and reloads
            // the first page.
            mStateLayout.setStateListener(new StateLayout.StateListener() {
                @Override
                public void onStateChanged(StateLayout.State state) {
                    switch (state){
                        case CLICK_NO_NET:
                        case CLICK_REQUEST_FAILED:
                        case CLICK_NO_DATA:
                            if(mStateLayout != null) {
                                mStateLayout.showLoading();
                            }
                            loadToolList(0);
                            break;
                    }
                }
            });
        }
        if(mTitleBar != null){
            mTitleBar.setTitle(getString(R.string.root_tool_list_title));
            mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back,this);
        }

        if( mPullView != null){
            mPullView.setPullCallback(this);
        }
        if(mRecyclerView != null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
    }

    private void loadToolList(int startId){
        // Module id 1 selects the root tool list. startId is the offset to start from: 0 for the
        // first page, otherwise the number of rows already shown.
        if( !ModuleDataRequest.requestModuleData(1,startId, new ReportCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                // A response with no data takes the same path as a network failure.
                if(response != null && response.data != null){
                    Protocol.ModuleDataListResponse result = (Protocol.ModuleDataListResponse)response.data;
                    List data = result.getDataList();
                    showToolList(data);
                }else{
                    this.onFailure(response);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                // The full-screen failed state is used only when this is not a load-more and the
                // list is still empty. Otherwise the rows stay visible, whichever pull indicator
                // is running is stopped, and a toast is shown. Example: a refresh fails with 20
                // rows shown, so the rows stay and only the refresh spinner stops.
                if (!isLoadingMore && (adapter == null || adapter.getItemCount() == 0)) {
                    if (mStateLayout != null) {
                        mStateLayout.showRequestFailed();
                    }
                } else {
                    if (mPullView != null) {
                        if (isRefreshing){
                            isRefreshing = false;
                            mPullView.stopRefreshing();
                        }
                        if (isLoadingMore) {
                            isLoadingMore = false;
                            mPullView.finishLoadMore();
                            mPullView.hideFooterNoMore();
                        }
                    }
                    ToastUtil.show(R.string.common_no_net);
                }

            }

            @Override
            public void onProgress(int current, int total) {

            }
        })){
            // A false return means the request was not sent. The same split as in onFailure
            // applies, except that an empty list shows the no-network state rather than
            // request-failed.
            if (!isLoadingMore && (adapter == null || adapter.getItemCount() == 0)) {
                if (mStateLayout != null) {
                    mStateLayout.showNoNet();
                }
            } else {
                if (mPullView != null) {
                    if (isRefreshing){
                        isRefreshing = false;
                        mPullView.stopRefreshing();
                    }
                    if (isLoadingMore) {
                        isLoadingMore = false;
                        mPullView.finishLoadMore();
                        mPullView.hideFooterNoMore();
                    }
                }
                ToastUtil.show(R.string.common_no_net);
            }

        }

    }

    /**
     * A non-empty list creates the adapter on the first load, replaces the rows on refresh, or is
     * appended on load-more, and both flags end cleared.
     */
    private void showToolList(List list){
        if (list != null && list.size() > 0) {
            if (isLoadingMore || isRefreshing) {
                if(isLoadingMore && mPullView != null){
                    mPullView.finishLoadMore();
                }
                if(isRefreshing && mPullView != null){
                    mPullView.stopRefreshing();
                }
            } else if (mStateLayout != null) {
                mStateLayout.hide();
            }

            if (adapter == null) {
                adapter = new SoftDataAdapter(this, list);
                mRecyclerView.setAdapter(adapter);
            }else {
                // After a refresh replaces the rows, the view scrolls back to the top so the new
                // first page is seen from its start.
                if(isRefreshing){
                    adapter.replaceItems(list);
                    if(mRecyclerView != null){
                        mRecyclerView.scrollToPosition(0);
                    }
                }
                if(isLoadingMore) {
                    adapter.addItems(list);
                }
            }
            isRefreshing = false;
            isLoadingMore = false;
        } else {
            // An empty first page shows the no-data state, which a tap retries. An empty load-more
            // page calls hideFooterNoMore. An empty refresh result calls disableRefresh.
            if (!isLoadingMore && !isRefreshing) {
                if (mStateLayout != null) {
                    mStateLayout.showNoData();
                }
            } else {
                if (isLoadingMore) {
                    isLoadingMore = false;
                    mPullView.hideFooterNoMore();
                }
                if(isRefreshing){
                    isRefreshing = false;
                    mPullView.disableRefresh();
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.left_img){
            finish();
        }
    }

    @Override
    public void onRefresh(PullView pullView) {
        // A refresh reloads from offset 0 and clears the load-more flag, so the result replaces
        // the rows rather than being appended.
        isRefreshing = true;
        isLoadingMore = false;
        loadToolList(0);
    }

    @Override
    public void onLoadMore(PullView pullView) {
        isRefreshing = false;
        isLoadingMore = true;
        // The next offset is the number of rows already in the adapter. Example: after two full
        // pages of 15 rows, load-more asks from offset 30.
        loadToolList(adapter == null ? 0 : adapter.getItemCount());
    }
}
