package com.listlib.recycler.adapter.base;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltevio.base.app.AppInfo;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.game.adapter.AddedGameAdapter;
import com.veltevio.spirit.module.game.model.GameItem;
import com.veltevio.spirit.widget.statusview.CommonStateView;

import com.veltevio.spirit.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add-game list (AddGameActivity's adapter and state view): page 0 asked on attach, the state
 * view while loading or empty, rows handed over from another thread, child clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseItemAdapterTest {

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    private final List<Object> asked = new ArrayList<>();
    private ItemBinder binder;
    private RecyclerView list;

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private AddedGameAdapter attach(Activity activity, CommonStateView stateLayout) {
        AddedGameAdapter adapter = new AddedGameAdapter();
        adapter.setStateView(stateLayout);
        adapter.setOnItemBindListener(new OnItemBindListener() {
            @Override
            public void onItemBind(int page, int size, ItemBinder itemBinder) {
                asked.add(page);
                asked.add(size);
                binder = itemBinder;
            }
        });
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(adapter);
        layout();
        return adapter;
    }

    @Test
    public void asksPageZeroShowsStateThenRowsAndReportsChildClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonStateView stateLayout = new CommonStateView();
        stateLayout.create(activity);
        AddedGameAdapter adapter = attach(activity, stateLayout);

        assertEquals(Arrays.<Object>asList(0, 20), asked);
        assertEquals(1, list.getChildCount());
        assertEquals(View.VISIBLE, stateLayout.getView().findViewById(R.id.layout_loading).getVisibility());

        AppInfo app = new AppInfo();
        app.appName = "Game";
        final GameItem addition = new GameItem(app, GameItem.TYPE_ADDITION);
        final List<GameItem> rows = Arrays.asList(new GameItem("tips"), addition);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                binder.setItems(rows);
            }
        });
        thread.start();
        thread.join();
        layout();

        assertEquals(2, list.getChildCount());
        assertEquals("tips", ((TextView) list.getChildAt(0).findViewById(R.id.tv_game_tips)).getText().toString());
        final List<Object> clicked = new ArrayList<>();
        adapter.setOnItemChildClickListener(new BaseItemAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseItemAdapter a, View view, int position) {
                clicked.add(a.getItem(position));
                clicked.add(view.getId());
            }
        });
        list.getChildAt(1).findViewById(R.id.text_add).performClick();
        assertEquals(Arrays.<Object>asList(addition, R.id.text_add), clicked);

        binder.setItems(new ArrayList<GameItem>());
        layout();
        assertEquals(1, list.getChildCount());
        assertSame(stateLayout.getView(), list.getChildAt(0));
        assertEquals(View.VISIBLE, stateLayout.getView().findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(View.GONE, stateLayout.getView().findViewById(R.id.layout_loading).getVisibility());
    }
}
