/*
 * Looks up a grid cell's label text by id, stores it in the holder's field, and clears it on
 * unbind.
 */
package com.rallano.function.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class GridGroupChildAdapter$SortVHolder_ViewBinding implements Unbinder {
  private GridGroupChildAdapter.SortVHolder target;

  @UiThread
  public GridGroupChildAdapter$SortVHolder_ViewBinding(GridGroupChildAdapter.SortVHolder target,
      View source) {
    this.target = target;

    // The cell's background drawable is set on this TextView to show selection.
    target.tvChildName = Utils.findRequiredViewAsType(source, R.id.tv_item_child, "field 'tvChildName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridGroupChildAdapter.SortVHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvChildName = null;
  }
}
