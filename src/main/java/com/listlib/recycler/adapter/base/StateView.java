package com.listlib.recycler.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A view of states (loading, no data, ...) shown by a BaseItemAdapter while it has no rows.
 * create inflates the layout and calls onViewCreated, where subclasses add their states.
 */
public abstract class StateView {

    protected SparseArray<View> states = new SparseArray<>();
    protected View rootView;
    protected int layoutId;

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    protected abstract void onViewCreated();

    protected void addState(int state, int id) {
        states.put(state, rootView.findViewById(id));
    }

    public View create(Context context) {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        states.clear();
        onViewCreated();
        return rootView;
    }

    public void showState(int state) {
        for (int i = 0; i < states.size(); i++) {
            states.valueAt(i).setVisibility(states.keyAt(i) == state ? View.VISIBLE : View.GONE);
        }
    }

    public void hide() {
        for (int i = 0; i < states.size(); i++) {
            states.valueAt(i).setVisibility(View.GONE);
        }
    }

    public View getView() {
        return rootView;
    }
}
