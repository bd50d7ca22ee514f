/*
 * Binds BidLinkFragment's views from the given root view by id, failing if a required view is
 * missing or has the wrong type, and routes the search bar's clicks to the fragment's onClick.
 * unbind reverses this by clearing every bound field and the click listener, and it may be called
 * only once per binding.
 */
package com.rallano.fragment.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.rallano.R;

public class BidLinkFragment_ViewBinding implements Unbinder {
  private BidLinkFragment target;
  private View searchBarView;

  @UiThread
  public BidLinkFragment_ViewBinding(final BidLinkFragment target, View view) {
    this.target = target;

    View source;
    source = view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given type; the
    // quoted text names the field in that error.
    target.xPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_container, "field 'xPullToRefreshView'", XRefreshView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'recyclerView'", RecyclerView.class);



    View view1;
    // The search bar is looked up once and kept in searchBarView so that unbind can remove its
    // listener.
    view1 = Utils.findRequiredView(source, R.id.search_need_click, "field 'searchBar' and method 'onClick'");

    target.searchBar = Utils.castView(view1, R.id.search_need_click, "field 'searchBar'", TextView.class);
    searchBarView = view1;
    // ButterKnife's DebouncingOnClickListener drops a click that follows another too closely, so a
    // double tap opens the search screen once.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });


    target.contentNoticePage = Utils.findRequiredViewAsType(source, R.id.content_notice_page, "field 'contentNoticePage'", LinearLayout.class);
    target.ivNoticeImg = Utils.findRequiredViewAsType(source, R.id.iv_notice_page_img, "field 'ivNoticeImg'", ImageView.class);

    target.tvNoticeDesc = Utils.findRequiredViewAsType(source, R.id.tv_notice_page_desc, "field 'tvNoticeDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BidLinkFragment target = this.target;
    // The target is cleared on the first call, so a second unbind fails here instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xPullToRefreshView = null;
    target.recyclerView = null;
    target.searchBar = null;

    target.contentNoticePage = null;
    target.ivNoticeImg = null;
    target.tvNoticeDesc = null;

    // Removing the listener drops the anonymous class's reference to the fragment held by the
    // search bar view.
    searchBarView.setOnClickListener(null);
    searchBarView = null;
  }
}
