/*
 * Game library screen: a three-column grid of mode and game items plus a bottom tip bar that
 * reflects the script runtime and root state. onCreate binds views, creates the presenter, sets up
 * the bar and list, starts the presenter with the launching intent and registers for state
 * changes. The bar is refreshed on resume, on each state callback and on refreshMode, while the
 * adapter pulls pages straight from presenter.loadGames. onDestroy undoes the registration,
 * destroys the presenter and unbinds the views.
 */
package com.veltevio.spirit.module.game.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.listlib.recycler.adapter.base.ItemBinder;
import com.listlib.recycler.adapter.base.OnItemBindListener;
import com.veltevio.base.view.RoundedFrameLayout;
import com.veltevio.ipc.ScriptRuntimeManager;
import com.veltevio.script.noroot.NorootActiveStateCenter;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.game.GameLibraryContract;
import com.veltevio.spirit.module.game.adapter.GameLibraryAdapter;
import com.veltevio.spirit.module.game.model.GameLibraryItem;
import com.veltevio.spirit.module.game.presenter.GameLibraryPresenter;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.TitleBar;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.root.RootManager;

public class GameLibraryActivity extends BaseLoadingActivity implements NorootActiveStateCenter.StateListener, GameLibraryContract.View {

    @BindView(R.id.tb_game_library)
    TitleBar mTitleBar;

    @BindView(R.id.rounded_linear_layout)
    RoundedFrameLayout mRoundedFrameLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.game_text_run_script_fail)
    TextView mGameTextRunScriptFail;

    @BindView(R.id.game_layout_run_script_fail)
    RelativeLayout mGameLayoutScriptFail;

    GameLibraryContract.Presenter presenter;
    Unbinder unbinder;
    private GameLibraryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_library);

        unbinder = ButterKnife.bind(this);

        // The presenter must exist before initGameLibraryViews, whose bind listener calls it, and
        // start runs only after the views and adapter are ready.
        presenter = new GameLibraryPresenter(this);
        initGameLibraryViews();
        presenter.start(getIntent());

        // Registered here and removed in onDestroy; the two must stay paired so the state center
        // drops this activity.
        NorootActiveStateCenter.getInstance().addListener(this);
    }

    private void initGameLibraryViews() {
        // forceWaiting true shows the in-progress text at first, without the root result choosing
        // the text or any stats event being reported.
        refreshScriptStatus(true);

        mTitleBar.setTitle(R.string.game_library);
        mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRoundedFrameLayout.setCornerRadius(ScreenUtils.dipToPx(this, 9f));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new GameLibraryAdapter();
        adapter.setLoadMoreEnable(false);
        adapter.setRefreshEnable(false);
        // Page requests go straight to presenter.loadGames with page, size and the ItemBinder.
        adapter.setOnItemBindListener(new OnItemBindListener() {
            @Override
            public void onItemBind(int page, int size, ItemBinder itemBinder) {
                presenter.loadGames(page, size, itemBinder);
            }
        });

        // Three columns: mode items, unknown types and positions with no item span the whole row,
        // while games take one span, so three games fit per row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(GameLibraryActivity.this,3,LinearLayoutManager.VERTICAL,false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adapter.getItem(i) == null) {
                    return 3;
                }
                switch (adapter.getItem(i).getViewType()) {
                    case GameLibraryItem.TYPE_MODE:
                        return 3;
                    case GameLibraryItem.TYPE_GAME:
                        return 1;
                }
                return 3;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshScriptStatus(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed before unbind clears the bound fields, which onStateChanged
        // would reach through refreshScriptStatus.
        NorootActiveStateCenter.getInstance().removeListener(this);
        presenter.destroy();

        unbinder.unbind();
    }

    @OnClick(R.id.game_text_run_script_fail)
    public void onClickBottomText() {
        StatsReporter.getInstance().report(1006);
        presenter.saveMode();
    }

    @Override
    public void onStateChanged(boolean newScriptActivatedState, boolean newRootManagerCheckedState) {
        refreshScriptStatus(false);
    }

    /**
     * Outside IN_GAME mode the bar is shown and its text picked in order: forceWaiting first, then
     * the rooted result. For example, rooted with getRootMode() of 2 and forceWaiting false gives
     * the success text, event 1012 with is_root 1 and result 1, and event 1013 with is_root 1.
     * Every non-forced call reports again, so each resume adds events. In IN_GAME mode the bar is
     * hidden.
     */
    private void refreshScriptStatus(boolean forceWaiting) {
        boolean isSucc = RootManager.getInstance().isRooted();
        boolean hasRootAuth = RootManager.getInstance().getRootMode() == 2;

        if (ScriptRuntimeManager.getRuntimeMode() != ScriptRuntimeManager.RuntimeMode.IN_GAME) {
            mGameLayoutScriptFail.setVisibility(View.VISIBLE);
            if (forceWaiting) {
                mGameTextRunScriptFail.setText(R.string.main_text_bottom_text_init_ing);
            } else if (isSucc) {
                mGameTextRunScriptFail.setText(getString(R.string.main_text_bottom_text_init_succ_prefix));
                mGameTextRunScriptFail.setTextColor(getResources().getColor(R.color.common_blue));
                StatsReporter.getInstance().newEvent().put("is_root", hasRootAuth ? "1" : "0")
                        .put("result", "1").report(1012);
                StatsReporter.getInstance().newEvent().put("is_root", hasRootAuth ? "1" : "0")
                        .report(1013);
            } else {
                mGameTextRunScriptFail.setText(getString(R.string.main_text_bottom_text_init_fail_prefix));
                StatsReporter.getInstance().newEvent().put("is_root", hasRootAuth ? "1" : "0")
                        .put("result", "0").report(1012);
                StatsReporter.getInstance().newEvent().put("is_root", hasRootAuth ? "1" : "0")
                        .report(1013);
            }

            // Background and blue text color are set after the branch, so they apply to all three
            // texts.
            mGameLayoutScriptFail.setBackgroundColor(getResources().getColor(R.color.script_log_tips_bg));
            mGameTextRunScriptFail.setTextColor(getResources().getColor(R.color.common_blue));
        } else {
            mGameLayoutScriptFail.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.icon_close_tips)
    public void onClickCloseTips() {
        // Hiding lasts only until refreshScriptStatus runs outside IN_GAME, which makes the bar
        // visible again, for example on the next resume.
        if (mGameLayoutScriptFail.getVisibility() != View.GONE) {
            mGameLayoutScriptFail.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadScripts() {
        // notifyDataSetChanged only redraws the bound items; reloadGames instead calls
        // adapter.reload.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reloadGames() {
        adapter.reload();
    }

    @Override
    public void refreshMode() {
        // Items are redrawn and the tip bar re-evaluated, without its waiting text.
        reloadScripts();
        refreshScriptStatus(false);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
