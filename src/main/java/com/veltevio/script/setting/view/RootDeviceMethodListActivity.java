/*
 * Full-screen list of ways to get root access, built from SettingItemAdapter rows. onCreate wires
 * the close button and the RecyclerView. The adapter's bind callback supplies the items from
 * buildSettingItems: a tutorial row that opens a web page, plus a download row when the root tool
 * route exists.
 */
package com.veltevio.script.setting.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.veltevio.config.ServerUrls;
import com.veltevio.router.Router;
import com.veltevio.script.R;
import com.veltevio.script.setting.permission.adapter.SettingItemAdapter;
import com.veltevio.script.setting.permission.item.CommonSettingItem;
import com.listlib.recycler.adapter.base.ItemBinder;
import com.listlib.recycler.adapter.base.OnItemBindListener;
import com.xxlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RootDeviceMethodListActivity extends Activity {
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private SettingItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.script_root_device_method_list_activity);

        // Both views must exist in script_root_device_method_list_activity, because they are used
        // immediately without null checks.
        closeButton = findViewById(R.id.button_close);
        recyclerView = findViewById(R.id.recycler_view);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingItemAdapter();
        // The list is fixed and short, so paging and pull-to-refresh are turned off.
        adapter.setLoadMoreEnable(false);
        adapter.setRefreshEnable(false);
        adapter.setOnItemBindListener(new OnItemBindListener() {
            @Override
            public void onItemBind(int index, int type, ItemBinder binder) {
                // Each time the adapter calls back, a new item list is built, so the route check
                // in buildSettingItems is evaluated again on every bind.
                binder.setItems(buildSettingItems());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns one or two CommonSettingItem rows in display order: the tutorial row always, and the
     * download row only when its route is found.
     */
    private List buildSettingItems() {
        List items = new ArrayList();

        items.add(new CommonSettingItem()
                .title("root授权教程")
                .hint("查看教程")
                .showArrow(true)
                .onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation uses the application context, so it does not depend on this
                        // activity still existing when the click arrives.
                        Router.build("web").withString("webview_title", getString(R.string.setting_root_guide))
                                .withString("webview_url", ServerUrls.androidFaqUrl)
                                .navigate(AppUtils.getContext());
                    }
                }));

        // The download entry is only shown when the route is registered
        if (Router.getRouteInfo("root_tool_list") != null) {
            items.add(new CommonSettingItem()
                    .title("下载Root工具")
                    .hint("马上下载")
                    .showArrow(true)
                    .onClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the tutorial row, this one navigates from the activity
                            // itself, so the new screen starts in this activity's task.
                            Router.build("root_tool_list")
                                    .navigate(RootDeviceMethodListActivity.this);
                        }
                    }));
        }

        return items;
    }
}
