/*
 * Butter Knife binding that looks up the five views of a child row and assigns them to the
 * `ChildViewHolder` fields, then nulls them on unbind. It is built on the UI thread. `unbind`
 * works only once, because a second call finds the target cleared and throws
 * `IllegalStateException`.
 */
package com.rallano.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class BizInfoGroupListAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  private BizInfoGroupListAdapter.ChildViewHolder target;

  @UiThread
  public BizInfoGroupListAdapter$ChildViewHolder_ViewBinding(BizInfoGroupListAdapter.ChildViewHolder target,
      View source) {
    this.target = target;

    // `findRequiredViewAsType` throws if the id is absent or the view is not of the given class.
    // The quoted text names the field in that error.
    target.ivInfoIcon = Utils.findRequiredViewAsType(source, R.id.iv_info_icon, "field 'ivInfoIcon'", ImageView.class);
    target.ivInfoType = Utils.findRequiredViewAsType(source, R.id.tv_info_type, "field 'ivInfoType'", TextView.class);
    target.ivInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_info_title, "field 'ivInfoTitle'", TextView.class);
    target.ivInfoBrief = Utils.findRequiredViewAsType(source, R.id.tv_info_brief, "field 'ivInfoBrief'", TextView.class);
    target.ivInfoRemain = Utils.findRequiredViewAsType(source, R.id.tv_info_remain, "field 'ivInfoRemain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BizInfoGroupListAdapter.ChildViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivInfoIcon = null;
    target.ivInfoType = null;
    target.ivInfoTitle = null;
    target.ivInfoBrief = null;
    target.ivInfoRemain = null;
  }
}
