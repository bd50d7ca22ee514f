/*
 * Looks up a group row's name text by id, stores it in the holder's field, and clears it on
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

public class VerticalGroupAdapter$AreaGroupVHolder_ViewBinding implements Unbinder {
  private VerticalGroupAdapter.AreaGroupVHolder target;

  @UiThread
  public VerticalGroupAdapter$AreaGroupVHolder_ViewBinding(
      VerticalGroupAdapter.AreaGroupVHolder target, View source) {
    this.target = target;

    // This TextView carries the row's name, colors and background.
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerticalGroupAdapter.AreaGroupVHolder target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGroupName = null;
  }
}
