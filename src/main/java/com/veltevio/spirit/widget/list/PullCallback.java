package com.veltevio.spirit.widget.list;

public interface PullCallback {
    void onRefresh(PullView pullView);

    void onLoadMore(PullView pullView);
}
