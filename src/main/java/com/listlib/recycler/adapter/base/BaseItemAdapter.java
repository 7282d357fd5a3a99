/*
 * Each attach calls reload, which marks the adapter as loading and asks the bind listener for page
 * 0. The listener answers through setItems, now or later and from any thread; the call hops to the
 * main thread, replaces all rows, clears loading and redraws. The row count and view type both go
 * through showsState, so while no rows exist one state row hosts the shared StateView. Child click
 * ids registered by each holder get their listeners once, when the holder is created.
 */
package com.listlib.recycler.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.adapter.base.holder.BaseHolder;
import com.common.recycler.adapter.base.entity.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that asks its OnItemBindListener for page 0 (20 rows) when attached and shows the
 * rows it is given. While it has no rows, the state view (if any) is the only row: state 1 while
 * loading, state 2 when the list came back empty.
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<BaseHolder> implements ItemBinder {

    /**
     * Type of the single state row; no item may report this value from getViewType, or its row
     * would be built as a state row.
     */
    private static final int TYPE_STATE = Integer.MIN_VALUE;
    private static final int PAGE_SIZE = 20;

    private final List<BaseItem> items = new ArrayList<>();
    /**
     * Lets setItems accept calls from any thread by reposting them to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemBindListener onItemBindListener;
    private OnItemChildClickListener onItemChildClickListener;
    private StateView stateView;
    /**
     * True from reload until the next setItems; it picks the state shown while empty, 1 for
     * loading and 2 for no data.
     */
    private boolean loading;

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseItemAdapter adapter, View view, int position);
    }

    /**
     * Item holders must call addChildClick before returning, since their ids are read right after
     * this call.
     */
    protected abstract BaseHolder createItemHolder(ViewGroup parent, int viewType);

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    protected View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * This adapter neither loads further pages nor refreshes on a pull: nothing to switch.
     */
    public void setLoadMoreEnable(boolean loadMoreEnable) {
    }

    public void setRefreshEnable(boolean refreshEnable) {
    }

    public void setOnItemBindListener(OnItemBindListener listener) {
        this.onItemBindListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public void setStateView(StateView stateView) {
        this.stateView = stateView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        reload();
    }

    /**
     * Asks for page 0 again; the rows shown stay until the answer replaces them.
     */
    public void reload() {
        // loading is set before updateState, so an empty list shows state 1 rather than 2 while
        // the answer is pending.
        loading = true;
        updateState();
        if (onItemBindListener != null) {
            // Without a listener, loading stays true and an empty list keeps showing state 1 until
            // setItems is called.
            onItemBindListener.onItemBind(0, PAGE_SIZE, this);
        }
    }

    @Override
    public void setItems(final List<? extends BaseItem> newItems) {
        // Off the main thread the same call is posted and rerun on the main thread; the list is
        // only read then, so changes made to it in between are taken in.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setItems(newItems);
                }
            });
            return;
        }
        items.clear();
        // A null list is taken as empty, which shows state 2.
        if (newItems != null) {
            items.addAll(newItems);
        }
        loading = false;
        updateState();
        // The whole set is redrawn because the count can switch between one state row and the item
        // rows.
        notifyDataSetChanged();
    }

    public BaseItem getItem(int position) {
        // Out-of-range positions give null; onBindViewHolder relies on this for the state row at
        // position 0 while no items exist.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Without a state view an empty list shows no rows at all.
     */
    private boolean showsState() {
        return items.isEmpty() && stateView != null;
    }

    private void updateState() {
        // Before onCreateViewHolder has created the state view there is nothing to update; that
        // method calls updateState again once the view exists.
        if (stateView == null || stateView.getView() == null) {
            return;
        }
        if (!items.isEmpty()) {
            stateView.hide();
        } else {
            // These keys must match the states a StateView subclass adds in onViewCreated.
            stateView.showState(loading ? 1 : 2);
        }
    }

    @Override
    public int getItemCount() {
        return showsState() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsState() ? TYPE_STATE : items.get(position).getViewType();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATE) {
            // One state view is reused for every state row, so it is detached from any previous
            // parent first; Android throws when adding a view that already has a parent.
            View view = stateView.getView() != null ? stateView.getView() : stateView.create(parent.getContext());
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Needed here because the view may have only just been created, when earlier
            // updateState calls returned early.
            updateState();
            return new BaseHolder(view);
        }
        final BaseHolder holder = createItemHolder(parent, viewType);
        for (int id : holder.getChildClickIds()) {
            View child = holder.itemView.findViewById(id);
            // Ids not present in this row are skipped without error.
            if (child == null) {
                continue;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so it follows moves; a row being removed
                    // gives NO_POSITION and the click is dropped.
                    int position = holder.getAdapterPosition();
                    if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemChildClickListener.onItemChildClick(BaseItemAdapter.this, v, position);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        BaseItem item = getItem(position);
        if (item != null) {
            // The state row gets no item, so bind is not called for it.
            holder.bind(item);
        }
    }
}
