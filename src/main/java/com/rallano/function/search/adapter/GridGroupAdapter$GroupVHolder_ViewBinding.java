/*
 * Looks up a group row's title text and nested grid list by id, stores them in the holder's
 * fields, and clears those fields on unbind.
 */
package com.rallano.function.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class GridGroupAdapter$GroupVHolder_ViewBinding implements Unbinder {
  private GridGroupAdapter.GroupVHolder target;

  @UiThread
  public GridGroupAdapter$GroupVHolder_ViewBinding(GridGroupAdapter.GroupVHolder target,
      View source) {
    this.target = target;

    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_item_group_title, "field 'tvGroupName'", TextView.class);
    // The nested RecyclerView is bound here; GridGroupAdapter gives it a layout manager and child
    // adapter on each bind.
    target.rvChildItems = Utils.findRequiredViewAsType(source, R.id.rv_child_item, "field 'rvChildItems'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridGroupAdapter.GroupVHolder target = this.target;
    // After one unbind the target is null, so any further call throws rather than clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGroupName = null;
    target.rvChildItems = null;
  }
}
