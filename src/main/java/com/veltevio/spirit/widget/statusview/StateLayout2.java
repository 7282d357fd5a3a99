package com.veltevio.spirit.widget.statusview;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.c.a.a.a.d.c;
import com.veltevio.basic_lib.widget.drawable.GradientShapeDrawable;
import com.veltevio.router.Router;
import com.veltevio.spirit.R;

public class StateLayout2 extends c {

    private StateListener stateListener;

    public StateLayout2() {
        b(R.layout.view_state);
    }

    @Override
    public int b() {
        return c;
    }

    @Override
    protected void a() {
        // 1: loading, 2: no data, 3: no network, 4: load failed, 5: not logged in
        a(4, R.id.layout_load_filed);
        a(1, R.id.layout_loading);
        a(2, R.id.layout_no_data);
        a(3, R.id.layout_no_net);
        a(5, R.id.layout_no_login);
        setButtonBackground(((View) d.get(3)).findViewById(R.id.button_refresh));
        setButtonBackground(((View) d.get(5)).findViewById(R.id.button_go_to_login));
        ((View) d.get(5)).findViewById(R.id.button_go_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route("login_single_instance").open(b_4.getContext());
            }
        });
    }

    protected void setButtonBackground(View view) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed },
            new GradientShapeDrawable(b_4.getContext())
                .setRounded(true)
                .setGradient(true)
                .setStartColor("#6d56f2")
                .setEndColor("#a860f4")
        );
        stateListDrawable.addState(new int[]{ },
            new GradientShapeDrawable(b_4.getContext())
                .setRounded(true)
                .setGradient(true)
                .setStartColor("#796df5")
                .setEndColor("#bf7af7")
        );
        view.setBackgroundDrawable(stateListDrawable);
    }

    public void setNoDataText(int textId) {
        String text = b_4.getResources().getString(textId);
        setNoDataTextValue(text);
    }

    public void setNoDataTextValue(String value) {
        ((TextView) ((View) d.get(2)).findViewById(R.id.text_no_data)).setText(value);
    }
    
    public void setStateListener(final StateListener listener) {
        stateListener = listener;
        ((View) d.get(5)).findViewById(R.id.button_go_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStateChanged(5);
            }
        });
        ((View) d.get(3)).findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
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
