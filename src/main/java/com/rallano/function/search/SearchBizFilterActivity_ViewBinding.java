/*
 * Binds the activity's view fields to the views found by id and clears them on unbind. The
 * one-argument constructor searches the window's decor view, so the content view must already be
 * set when it runs.
 */
package com.rallano.function.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.rallano.R;
import com.rallano.view.FilterBizBar;
import com.rallano.view.SearchBizBar;

public class SearchBizFilterActivity_ViewBinding implements Unbinder {
  private SearchBizFilterActivity target;

  @UiThread
  public SearchBizFilterActivity_ViewBinding(SearchBizFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchBizFilterActivity_ViewBinding(SearchBizFilterActivity target, View source) {
    this.target = target;

    // Each required lookup fails when the id is not found. The typed lookups also fail on a view
    // of the wrong type. The string names the field in that error. blackMask is looked up as a
    // plain View.
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_biz_bar, "field 'searchBar'", SearchBizBar.class);
    target.filterBar = Utils.findRequiredViewAsType(source, R.id.ll_filter_biz_bar, "field 'filterBar'", FilterBizBar.class);
    target.xPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_container, "field 'xPullToRefreshView'", XRefreshView.class);
    target.rvResultList = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'rvResultList'", RecyclerView.class);
    target.blackMask = Utils.findRequiredView(source, R.id.pop_up_mask, "field 'blackMask'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchBizFilterActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchBar = null;
    target.filterBar = null;
    target.xPullToRefreshView = null;
    target.rvResultList = null;
    target.blackMask = null;
  }
}
