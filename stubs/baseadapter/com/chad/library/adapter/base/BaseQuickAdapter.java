// Stand-in written for this project: replaces BaseRecyclerViewAdapterHelper's adapter with the members the app calls.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list and one item layout: each row is bound by {@link #convert}. Item clicks,
 * clicks and long clicks on the child views a row registered, and "load more" when the list is
 * shown or scrolled to its last row.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnItemChildLongClickListener onItemChildLongClickListener;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView loadMoreRecyclerView;
    private boolean loading;
    private boolean loadEnded;
    private boolean loadFailed;

    private boolean animate;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        // Counts data rows only; the library also counts header, footer and load-more rows, and
        // shows a loading footer while a page is requested, which never appears here.
        return mData.size();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        // Always builds a plain BaseViewHolder cast to K, whereas the library creates the
        // adapter's own K subclass by reflection.
        final K holder = (K) new BaseViewHolder(view);
        holder.setAdapter(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        convert(holder, mData.get(position));
        if (position == getItemCount() - 1 && !loadFailed) {
            postLoadMore();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        int pos = holder.getLayoutPosition();
        if (animate && pos > lastAnimatedPosition) {
            lastAnimatedPosition = pos;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    /** Rows fade in the first time they appear. */
    public void openLoadAnimation() {
        animate = true;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(@Nullable OnItemChildLongClickListener listener) {
        onItemChildLongClickListener = listener;
    }

    void fireChildClick(View view, int position) {
        if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    boolean fireChildLongClick(View view, int position) {
        return onItemChildLongClickListener != null && position != RecyclerView.NO_POSITION
                && onItemChildLongClickListener.onItemChildLongClick(this, view, position);
    }

    /** Asks the listener for the next page when the last row is shown or scrolled to. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreRecyclerView = recyclerView;
        loading = false;
        loadEnded = false;
        loadFailed = false;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && atEnd(rv)) {
                    loadFailed = false;
                    requestLoadMore();
                }
            }
        });
    }

    private boolean atEnd(RecyclerView rv) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition() == getItemCount() - 1;
        }
        return !rv.canScrollVertically(1);
    }

    private void postLoadMore() {
        if (loadMoreListener == null || loadMoreRecyclerView == null || loading || loadEnded) {
            return;
        }
        loadMoreRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                requestLoadMore();
            }
        });
    }

    private void requestLoadMore() {
        if (loadMoreListener == null || loading || loadEnded || getItemCount() == 0) {
            return;
        }
        loading = true;
        loadMoreListener.onLoadMoreRequested();
    }

    /** The page arrived; more may follow. */
    public void loadMoreComplete() {
        loading = false;
        loadEnded = false;
        loadFailed = false;
    }

    /** No more pages: stop asking until loadMoreComplete. */
    public void loadMoreEnd() {
        loading = false;
        loadEnded = true;
    }

    /** The page failed: asked again when the user scrolls to the end. */
    public void loadMoreFail() {
        // No fail footer is shown here; the library retries when the user taps its fail view,
        // while this stub asks again on the next scroll that settles at the last row.
        loading = false;
        loadFailed = true;
    }
}
