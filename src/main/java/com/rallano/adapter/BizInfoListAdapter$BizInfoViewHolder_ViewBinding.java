/*
 * Binds the five view fields of the business-info row holder to the views in an inflated item
 * layout, and clears them again. The constructor looks up each view by id and assigns it to the
 * holder. unbind drops the stored target first and then nulls each field, so the holder no longer
 * references any view. A second unbind call finds no target and throws.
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

public class BizInfoListAdapter$BizInfoViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; it is set to null by unbind, and the null check there
   * relies on it.
   */
  private BizInfoListAdapter.BizInfoViewHolder target;

  @UiThread
  public BizInfoListAdapter$BizInfoViewHolder_ViewBinding(BizInfoListAdapter.BizInfoViewHolder target,
      View source) {
    this.target = target;

    // The required typed lookup fails if the id is missing from the layout or the view has another
    // type. The quoted field name is only used in that error message.
    target.ivInfoIcon = Utils.findRequiredViewAsType(source, R.id.iv_info_icon, "field 'ivInfoIcon'", ImageView.class);
    target.ivInfoType = Utils.findRequiredViewAsType(source, R.id.tv_info_type, "field 'ivInfoType'", TextView.class);
    target.ivInfoTitle = Utils.findRequiredViewAsType(source, R.id.tv_info_title, "field 'ivInfoTitle'", TextView.class);
    target.ivInfoBrief = Utils.findRequiredViewAsType(source, R.id.tv_info_brief, "field 'ivInfoBrief'", TextView.class);
    target.ivInfoRemain = Utils.findRequiredViewAsType(source, R.id.tv_info_remain, "field 'ivInfoRemain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BizInfoListAdapter.BizInfoViewHolder target = this.target;
    // Makes unbind a one-time call: after the first call the target is null, so a repeat throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivInfoIcon = null;
    target.ivInfoType = null;
    target.ivInfoTitle = null;
    target.ivInfoBrief = null;
    target.ivInfoRemain = null;
  }
}
