/*
 * Binds the industry list and the reset and confirm buttons of IndustryPopupWindow to the inflated
 * view through ButterKnife. Each lookup is required and cast to its type. unbind nulls all three
 * fields and may run once.
 */
package com.rallano.function.search.popupwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class IndustryPopupWindow_ViewBinding implements Unbinder {
  private IndustryPopupWindow target;

  @UiThread
  public IndustryPopupWindow_ViewBinding(IndustryPopupWindow target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.industry_type_list, "field 'recyclerView'", RecyclerView.class);
    target.tvReset = Utils.findRequiredViewAsType(source, R.id.tv_reset, "field 'tvReset'", Button.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndustryPopupWindow target = this.target;
    // Setting target to null on the first call makes any second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvReset = null;
    target.tvConfirm = null;
  }
}
