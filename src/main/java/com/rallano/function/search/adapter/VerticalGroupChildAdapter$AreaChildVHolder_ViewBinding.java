/*
 * Binds an AreaChildVHolder to its row view through ButterKnife's Unbinder contract. The
 * constructor finds the sort_type text view and the select_icon image view inside the given source
 * view, casts them and stores them on the holder. unbind clears those fields again, and it can run
 * once.
 */
package com.rallano.function.search.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class VerticalGroupChildAdapter$AreaChildVHolder_ViewBinding implements Unbinder {
  private VerticalGroupChildAdapter.AreaChildVHolder target;

  @UiThread
  public VerticalGroupChildAdapter$AreaChildVHolder_ViewBinding(VerticalGroupChildAdapter.AreaChildVHolder target,
      View source) {
    this.target = target;

    target.sortType = Utils.findRequiredViewAsType(source, R.id.sort_type, "field 'sortType'", TextView.class);
    target.selectIcon = Utils.findRequiredViewAsType(source, R.id.select_icon, "field 'selectIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerticalGroupChildAdapter.AreaChildVHolder target = this.target;
    // The target is set to null after the first call, so a second unbind throws instead of quietly
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sortType = null;
    target.selectIcon = null;
  }
}
