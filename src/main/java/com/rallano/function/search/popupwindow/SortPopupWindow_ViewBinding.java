package com.rallano.function.search.popupwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

/**
 * Binds the sort list; a missing id or a view of another type fails at bind time.
 */
public class SortPopupWindow_ViewBinding implements Unbinder {
  private SortPopupWindow target;

  @UiThread
  public SortPopupWindow_ViewBinding(SortPopupWindow target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.sort_type_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortPopupWindow target = this.target;
    // Unbinding twice throws; afterwards the list field is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
