package com.veltevio.spirit.widget.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.spirit.R;

/**
 * The "load more" row under a list: a spinner and a text.
 */
public class LoadMoreFooter extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadMoreFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(height / 2, height / 2));
        textView = new TextView(context);
        addView(textView);
        reset();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.load_more_loading);
    }

    public void onLoadFinished() {
        reset();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showNoMore() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setText(R.string.load_more_no_more);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void reset() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setText(R.string.load_more_click);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }
}
