/*
 * Connects SearchHistoryActivity's list, search bar and cancel button to views found by id, and
 * routes cancel clicks to target.onClick. unbind undoes this: it clears the fields and the click
 * listener. Binding is meant to be followed by exactly one unbind, and a second unbind throws.
 */
package com.rallano.function.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallano.R;
import com.rallano.view.SearchBizBar;

public class SearchHistoryActivity_ViewBinding implements Unbinder {
  private SearchHistoryActivity target;

  private View view2131689965;

  @UiThread
  public SearchHistoryActivity_ViewBinding(SearchHistoryActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchHistoryActivity_ViewBinding(final SearchHistoryActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has the wrong type. The quoted text only names the
    // field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.search_history_list, "field 'recyclerView'", RecyclerView.class);
    target.searchBizBar = Utils.findRequiredViewAsType(source, R.id.search_biz_bar, "field 'searchBizBar'", SearchBizBar.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.cancel, "field 'tvCancel'", TextView.class);
    // Keeps the cancel view so unbind can later detach its listener.
    view2131689965 = view;
    // The debouncing listener ignores repeat clicks that arrive before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHistoryActivity target = this.target;
    // target is set to null on the first unbind, which lets this check catch a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchBizBar = null;
    target.tvCancel = null;

    // Detaching the listener removes the view's last reference to the activity through this
    // binding.
    view2131689965.setOnClickListener(null);
    view2131689965 = null;
  }
}
