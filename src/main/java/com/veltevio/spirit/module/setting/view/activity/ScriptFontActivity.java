/*
 * Lists OCR font libraries page by page from ScriptRequest.requestOcrLibPage, 15 per request, with
 * load-more as the only pull action. Before the first request, the locally recorded libraries are
 * read into fonts. After each successful page, checkFontFiles compares each record with its
 * traineddata file and drops records whose file is missing or whose MD5 differs. Between onCreate
 * and onDestroy the activity is registered on the default EventBus. An OcrLibHolder event updates
 * the stored record, reloads fonts and redraws the list. isLoadingMore decides whether a page is
 * appended or fills the first screen.
 */
package com.veltevio.spirit.module.setting.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.script.model.ScriptRequest;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.common.UpdateHolder.OcrLibHolder;
import com.veltevio.spirit.module.setting.orclib.OrcLibInfo;
import com.veltevio.spirit.module.setting.view.adapter.ScriptFontAdapter;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.list.FMRecyclerView;
import com.veltevio.spirit.widget.list.PullCallback;
import com.veltevio.spirit.widget.list.PullView;
import com.proto.message.ScriptService;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.Md5Utils;
import com.xxlib.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 脚本字体列表
 */

public class ScriptFontActivity extends BaseLoadingActivity implements View.OnClickListener, PullCallback {

    @BindView(R.id.script_font_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.script_font_recycler_view)
    FMRecyclerView mRecyclerView;

    @BindView(R.id.script_font_pull_view)
    PullView mPullView;

    @BindView(R.id.script_font_state_layout)
    StateLayout mStateLayout;

    private ScriptFontAdapter adapter ;
    /**
     * Holds OrcLibInfo records, not the OcrLib page items the adapter shows, and is reloaded after
     * each OcrLibHolder event.
     */
    private ArrayList fonts;

    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script_font);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // fonts is loaded before the first request, so checkFontFiles has a list when the first
        // page arrives.
        loadFonts();

        initViews();

        loadFontList(0);
    }

    private void loadFonts() {
        fonts = OrcLibInfo.loadList();
    }

    private void initViews() {
        if(mTitleBar != null){
            mTitleBar.setTitle(R.string.setting_script_font);
            mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back,this);
        }
        if(mStateLayout != null){

            mStateLayout.showLoading();
            // Only the no-network and request-failed states retry, reloading from offset 0. A tap
            // on the no-data state does nothing here.
            mStateLayout.setStateListener(new StateLayout.StateListener() {
                @Override
                public void onStateChanged(StateLayout.State state) {
                    switch (state){
                        case CLICK_NO_NET:
                        case CLICK_REQUEST_FAILED:
                            if(mStateLayout != null) {
                                mStateLayout.showLoading();
                            }
                            loadFontList(0);
                            break;
                    }
                }
            });
        }
        if(mPullView != null){
            mPullView.setPullCallback(this);
            // Refresh is turned off and onRefresh is empty, so only load-more triggers further
            // requests.
            mPullView.disableRefresh();
        }
        if(mRecyclerView != null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        }
    }

    private void loadFontList(int nStart){
        if(!ScriptRequest.requestOcrLibPage(nStart, 15, new ReportCallback(){

            @Override
            public void onSuccess(NetworkResponse response) {
                ScriptService.Response rsp = (ScriptService.Response)response.data;

                ScriptService.FontListResult result = rsp.getFontListResult();

                // A count below 15 is taken as the last page: load-more is finished and
                // hideFooterNoMore is called before the page is shown. Example: a count of 10 ends
                // paging.
                if (result.getCount() < 15) {
                    // No more;
                    if (mPullView != null) {
                        mPullView.finishLoadMore();
                        mPullView.hideFooterNoMore();
                    }
                }
                showFontList(result.getFontList());
                // The local files are rechecked after every successful page, not only the first.
                checkFontFiles();
            }

            @Override
            public void onFailure(NetworkResponse response) {
                // Any load-more in progress is ended first, then the request-failed state is
                // shown.
                endFailedLoadMore();
                if(mStateLayout != null){
                    mStateLayout.showRequestFailed();
                }
            }

            @Override
            public void onProgress(int current, int total) {

            }
        })){
            // A false return means the request was not sent. It is handled like a failure but
            // shows the no-network state.
            endFailedLoadMore();
            if (mStateLayout != null) {
                mStateLayout.showNoNet();
            }
        }
    }

    /**
     * A load-more page that failed or was not sent ends that load, so the retry's first page is
     * not appended.
     */
    private void endFailedLoadMore() {
        if (isLoadingMore) {
            isLoadingMore = false;
            if (mPullView != null) {
                mPullView.finishLoadMore();
            }
        }
    }

    private void showFontList(List data){
        if(data != null && data.size() > 0){
            // A load-more page is appended to the adapter and the flag is cleared.
            if (isLoadingMore) {
                if(mPullView != null){
                    mPullView.finishLoadMore();
                }
            } else if (mStateLayout != null) {
                mStateLayout.hide();
            }
            // The first non-empty page creates the adapter. A page that arrives while the adapter
            // exists and no load-more is in flight, such as a retry's first page, is not added
            // again.
            if (adapter == null) {
                adapter = new ScriptFontAdapter(this, data);
                mRecyclerView.setAdapter(adapter);
            }else {
                if(isLoadingMore) {
                    isLoadingMore = false;
                    adapter.addItems(data);
                }
            }
        }else{
            // An empty first page shows the no-data state. An empty load-more page calls
            // hideFooterNoMore and shows the no-network toast.
            if (!isLoadingMore) {
                if (mStateLayout != null) {
                    mStateLayout.showNoData();
                }
            } else {
                if(mPullView != null){
                    mPullView.hideFooterNoMore();
                }
                ToastUtil.show(R.string.common_no_net);
            }

        }

    }

    private void checkFontFiles(){
        for(int i=0; i < fonts.size(); i++){
            // The path is tessdataDir, then the record's getPreName(), then ".traineddata". A
            // record whose file exists with a matching MD5 is kept, and any other is passed to
            // OrcLibInfo.removeEntry.
            String filePath = OcrPaths.tessdataDir + ((OrcLibInfo)fonts.get(i)).getPreName() + ".traineddata";

            if(FileUtils.exists(filePath)){
                File file = new File(filePath);
                String md5 = Md5Utils.getFileMd5(file);
                if(md5.equals(((OrcLibInfo)fonts.get(i)).getMd5())){

                }else{
                    OrcLibInfo.removeEntry((OrcLibInfo)fonts.get(i));
                }
            }else{
                OrcLibInfo.removeEntry((OrcLibInfo)fonts.get(i));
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

    }

    @Override
    public void onLoadMore(PullView pullView) {
        isLoadingMore = true;
        // The next offset is the adapter's row count. Example: with 30 rows shown, the request
        // starts at 30.
        loadFontList(adapter == null ? 0 : adapter.getItemCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptOcrEvent(OcrLibHolder event) {
        // The stored record is updated before fonts is reloaded, so the new list includes the
        // change. The adapter must already exist for the notifyDataSetChanged below.
        OrcLibInfo.updateFromProto(event.getOcrLib());
        fonts = OrcLibInfo.loadList();

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery to this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
