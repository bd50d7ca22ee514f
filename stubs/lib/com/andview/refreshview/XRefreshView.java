// Stand-in for XRefreshView (com.andview.refreshview, not on Maven Central): pull-to-refresh and
// load-more around the one RecyclerView it wraps in the layout. Built on the support
// SwipeRefreshLayout: a pull (or startRefresh()) reports onRefresh(true); scrolling the list to its
// end (or startLoadMore()) reports onLoadMore(false) while load-more is enabled and not complete.
// The empty view (setEmptyView) replaces the list while it is enabled and the list has no items.
package com.andview.refreshview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends SwipeRefreshLayout {

    /** Override the callbacks that are needed. */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    /** True from the start of a refresh until stopRefresh(). */
    public boolean mPullRefreshing;

    private boolean mPullLoading;
    private boolean mPullLoadEnable;
    private boolean mLoadComplete;
    private boolean mAutoLoadMore = true;
    private boolean mMoveForHorizontal;
    private boolean mEmptyViewEnabled;
    private int mPinnedTime;

    private SimpleXRefreshListener mListener;
    private FrameLayout mContent;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private RecyclerView.Adapter mObservedAdapter;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private final Runnable mHideRefreshing = new Runnable() {
        @Override
        public void run() {
            setRefreshing(false);
        }
    };

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
                // A pull starts only when the list is at its top (or the empty view shows).
                return mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE
                        && mRecyclerView.canScrollVertically(-1);
            }
        });
    }

    /**
     * The layout's child goes into a frame that also holds the empty view, so that the pull works
     * on both.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = getChildAt(getChildCount() - 1);
        removeView(child);
        mContent = new FrameLayout(getContext());
        mContent.addView(child, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView = findRecyclerView(child);
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only a scroll towards the end, not a relayout, reaches the end of the list.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.mListener = listener;
    }

    /** What a pull-down does: shows the refresh indicator and reports onRefresh(true). */
    public void startRefresh() {
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        removeCallbacks(mHideRefreshing);
        setRefreshing(true);
        if (mListener != null) {
            mListener.onRefresh(true);
        }
    }

    /** Ends the refresh; the indicator stays for the pinned time. */
    public void stopRefresh() {
        mPullRefreshing = false;
        removeCallbacks(mHideRefreshing);
        if (mPinnedTime > 0) {
            postDelayed(mHideRefreshing, mPinnedTime);
        } else {
            setRefreshing(false);
        }
    }

    /** What scrolling to the end of the list does: reports onLoadMore(false). */
    public void startLoadMore() {
        if (!mPullLoadEnable || mLoadComplete || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterState(XRefreshViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore(false);
        }
    }

    public void stopLoadMore() {
        mPullLoading = false;
        setFooterState(mLoadComplete ? XRefreshViewFooter.STATE_COMPLETE : XRefreshViewFooter.STATE_NORMAL);
    }

    /** true: there is nothing more to load; load-more stays off until set back to false. */
    public void setLoadComplete(boolean complete) {
        mLoadComplete = complete;
        if (complete) {
            mPullLoading = false;
        }
        setFooterState(complete ? XRefreshViewFooter.STATE_COMPLETE : XRefreshViewFooter.STATE_NORMAL);
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /**
     * Kept only: load-more here always starts when a scroll reaches the end of the list.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /** How long (ms) the refresh indicator stays after stopRefresh(). */
    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    /**
     * Kept only: SwipeRefreshLayout starts a pull on vertical moves alone, so horizontal moves
     * always reach the children.
     */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
        mMoveForHorizontal = isForHorizontalMove;
    }

    /** The empty view, inflated from the layout, hidden until enableEmptyView(true). */
    public void setEmptyView(int layoutId) {
        if (mContent == null) {
            return;
        }
        if (mEmptyView != null) {
            mContent.removeView(mEmptyView);
        }
        mEmptyView = LayoutInflater.from(getContext()).inflate(layoutId, mContent, false);
        mEmptyView.setVisibility(View.GONE);
        mContent.addView(mEmptyView);
        updateEmptyView();
    }

    /** While enabled, the empty view replaces the list whenever the list has no items. */
    public void enableEmptyView(boolean enable) {
        mEmptyViewEnabled = enable;
        observeAdapter();
        updateEmptyView();
    }

    private void observeAdapter() {
        RecyclerView.Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
        if (adapter == mObservedAdapter) {
            return;
        }
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    private void updateEmptyView() {
        if (mEmptyView == null || mRecyclerView == null) {
            return;
        }
        boolean show = mEmptyViewEnabled && getAdapterItemCount() == 0;
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private int getAdapterItemCount() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof BaseRecyclerAdapter) {
            return ((BaseRecyclerAdapter) adapter).getAdapterItemCount();
        }
        return adapter.getItemCount();
    }

    private void setFooterState(int state) {
        RecyclerView.Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            View footer = ((BaseRecyclerAdapter) adapter).getCustomLoadMoreView();
            if (footer instanceof XRefreshViewFooter) {
                ((XRefreshViewFooter) footer).setState(state);
            }
        }
    }
}
