/*
 * Binds the two RecyclerViews of AreaPopupWindow, the group list and the child list, to the
 * inflated popup view through ButterKnife. unbind nulls both fields, and it can run once.
 */
package com.rallano.function.search.popupwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class AreaPopupWindow_ViewBinding implements Unbinder {
  private AreaPopupWindow target;

  @UiThread
  public AreaPopupWindow_ViewBinding(AreaPopupWindow target, View source) {
    this.target = target;

    target.rvGroup = Utils.findRequiredViewAsType(source, R.id.area_group_list, "field 'rvGroup'", RecyclerView.class);
    target.rvChild = Utils.findRequiredViewAsType(source, R.id.area_child_list, "field 'rvChild'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaPopupWindow target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvGroup = null;
    target.rvChild = null;
  }
}
