/*
 * Screen for editing the user's game list as a grid whose items can be added or removed. The
 * adapter asks for pages through its bind listener, which keeps the latest ItemBinder and asks the
 * presenter to load. The presenter answers through showGames, which hands the list to that binder
 * on the main thread. Child clicks route to presenter.addGame or removeGame, and leaving the
 * screen clears pending posts and calls postGameListEdit.
 */
package com.veltevio.spirit.module.game.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.listlib.recycler.adapter.base.BaseItemAdapter;
import com.listlib.recycler.adapter.base.ItemBinder;
import com.listlib.recycler.adapter.base.OnItemBindListener;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.game.AddGameContract;
import com.veltevio.spirit.module.game.adapter.AddedGameAdapter;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.module.game.presenter.AddGamePresenter;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.statusview.CommonStateView;

import java.util.List;

public class AddGameActivity extends BaseLoadingActivity implements AddGameContract.View, CommonStateView.StateListener {
    AddedGameAdapter adapter;
    Handler handler;
    ItemBinder callback;
    AddGameContract.Presenter presenter;
    TitleBar titleBar;
    RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_game);
        // initData must run first: it creates the adapter and presenter that the list setup and
        // the click listener use.
        initData();
        initTitleAndList();
        initItemClickListener();
    }

    private void initItemClickListener() {
        adapter.setOnItemChildClickListener(new BaseItemAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseItemAdapter adapter, View view, int position) {
                // Items are cast to GameItem; clicks on child ids other than the add text and the
                // delete icon are ignored.
                GameItem gameItem = (GameItem) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.text_add:
                        presenter.addGame(gameItem);
                        break;
                    case R.id.icon_delete:
                        presenter.removeGame(gameItem);
                        break;
                }
            }
        });
    }

    private void initData() {
        handler = new Handler();
        presenter = new AddGamePresenter(this);
        adapter = new AddedGameAdapter();
        adapter.setLoadMoreEnable(false);
        adapter.setRefreshEnable(false);
        CommonStateView stateLayout = new CommonStateView();
        stateLayout.create(this);
        stateLayout.setStateListener(this);
        adapter.setStateView(stateLayout);
        // Each call replaces callback with the latest ItemBinder and asks the presenter for the
        // page; size is unused.
        adapter.setOnItemBindListener(new OnItemBindListener() {
            @Override
            public void onItemBind(int page, int size, final ItemBinder itemBinder) {
                callback = itemBinder;
                presenter.load(page);
            }
        });
    }

    private void initTitleAndList() {
        titleBar = findViewById(R.id.tb_add_game);
        titleBar.setTitle(R.string.edit_app);
        titleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.rv_add_game);
        // Four columns. Apps take one span, so four fit a row; addition and hint items, any other
        // type, and positions with no item take all four and fill a row alone.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4,LinearLayoutManager.VERTICAL,false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adapter.getItem(i) == null) {
                    return 4;
                }
                switch (((GameItem)adapter.getItem(i)).getViewType()) {
                    case GameItem.TYPE_APP:
                        return 1;
                    case GameItem.TYPE_ADDITION:
                        return 4;
                    case GameItem.TYPE_HINT:
                        return 4;
                }
                return 4;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showGames(final List games) {
        // The Handler was made in onCreate with no Looper argument, so it runs on the main thread;
        // setItems happens there whichever thread the presenter answers from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If no page request has arrived yet, callback is null and the list is dropped.
                if (callback != null) callback.setItems(games);
            }
        });
    }

    @Override
    public void onStateChanged(int state) {
        // A retry on the state view loads the list again.
        presenter.load(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued posts keeps setItems from running after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        // postGameListEdit runs on every destroy, whether or not the list was changed.
        presenter.postGameListEdit();
    }
}
