/*
 * Butter Knife binding that assigns the group-name view of a header row to `GroupViewHolder` and
 * clears it on unbind. A second `unbind` call throws `IllegalStateException` because the target is
 * already null.
 */
package com.rallano.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class BizInfoGroupListAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private BizInfoGroupListAdapter.GroupViewHolder target;

  @UiThread
  public BizInfoGroupListAdapter$GroupViewHolder_ViewBinding(BizInfoGroupListAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    // Throws if `tv_bid_list_group_name` is missing or is not a `TextView`.
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_bid_list_group_name, "field 'tvGroupName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BizInfoGroupListAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGroupName = null;
  }
}
