package com.veltevio.spirit.widget.statusview;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.listlib.recycler.adapter.base.StateView;
import com.veltevio.basic_lib.widget.shape.ShapeBuilder;
import com.veltevio.router.Router;
import com.veltevio.spirit.R;

public class CommonStateView extends StateView {

    private StateListener stateListener;

    public CommonStateView() {
        setLayoutId(R.layout.view_state);
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void onViewCreated() {
        // 1: loading, 2: no data, 3: no network, 4: load failed, 5: not logged in
        addState(4, R.id.layout_load_filed);
        addState(1, R.id.layout_loading);
        addState(2, R.id.layout_no_data);
        addState(3, R.id.layout_no_net);
        addState(5, R.id.layout_no_login);
        setButtonBackground(states.get(3).findViewById(R.id.button_refresh));
        setButtonBackground(states.get(5).findViewById(R.id.button_go_to_login));
        states.get(5).findViewById(R.id.button_go_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.build("login_single_instance").navigate(rootView.getContext());
            }
        });
    }

    protected void setButtonBackground(View view) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed },
            new ShapeBuilder(rootView.getContext())
                .setRounded(true)
                .setGradient(true)
                .setStartColor("#6d56f2")
                .setEndColor("#a860f4")
        );
        stateListDrawable.addState(new int[]{ },
            new ShapeBuilder(rootView.getContext())
                .setRounded(true)
                .setGradient(true)
                .setStartColor("#796df5")
                .setEndColor("#bf7af7")
        );
        view.setBackgroundDrawable(stateListDrawable);
    }

    public void setNoDataText(int textId) {
        setNoDataTextValue(rootView.getResources().getString(textId));
    }

    public void setNoDataTextValue(String value) {
        ((TextView) states.get(2).findViewById(R.id.text_no_data)).setText(value);
    }
    
    public void setStateListener(final StateListener listener) {
        stateListener = listener;
        states.get(5).findViewById(R.id.button_go_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStateChanged(5);
            }
        });
        states.get(3).findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStateChanged(3);
            }
        });
    }
    
    public interface StateListener {
        void onStateChanged(int state);
    }
}
