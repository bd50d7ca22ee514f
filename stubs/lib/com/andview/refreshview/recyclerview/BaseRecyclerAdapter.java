// Stand-in for XRefreshView (com.andview.refreshview, not on Maven Central): a RecyclerView
// adapter with an optional header row and load-more footer row around the subclass's items.
// Subclasses see item positions only (0 = first item after the header).
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = -101;
    private static final int TYPE_FOOTER = -102;

    private View headerView;
    private View customLoadMoreView;

    public abstract int getAdapterItemCount();

    /** Wraps the header or footer view in a holder. */
    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /** The header scrolls with the list, above the first item. */
    public void setHeaderView(View headerView, RecyclerView recyclerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    /** The footer shows below the last item while there are items. */
    public void setCustomLoadMoreView(View footerView) {
        this.customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    private boolean hasFooter() {
        return customLoadMoreView != null && getAdapterItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getAdapterItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        int itemPosition = position - getHeaderCount();
        if (itemPosition >= getAdapterItemCount()) {
            return TYPE_FOOTER;
        }
        return getAdapterItemViewType(itemPosition);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return getViewHolder(fullWidth(headerView));
        }
        if (viewType == TYPE_FOOTER) {
            return getViewHolder(fullWidth(customLoadMoreView));
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER || type == TYPE_FOOTER) {
            return;
        }
        onBindViewHolder(holder, position - getHeaderCount(), true);
    }

    private static View fullWidth(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }
}
