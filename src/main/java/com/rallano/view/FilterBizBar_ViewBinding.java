package com.rallano.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallano.R;

/**
 * Binds the four filter tabs and sends their clicks to onClick, which reads the tab's tag.
 */
public class FilterBizBar_ViewBinding implements Unbinder {
  private FilterBizBar target;

  /**
   * The clickable views are kept here so that unbind can detach their listeners.
   */
  private View sortTypeView;

  private View industryTypeView;

  private View areaTypeView;

  private View otherTypeView;

  @UiThread
  public FilterBizBar_ViewBinding(FilterBizBar target) {
    // The view itself is the root searched for its children.
    this(target, target);
  }

  @UiThread
  public FilterBizBar_ViewBinding(final FilterBizBar target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_sort_type, "field 'tvSortType' and method 'onClick'");
    target.tvSortType = Utils.castView(view, R.id.tv_sort_type, "field 'tvSortType'", TextView.class);
    sortTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_industry_type, "field 'tvIndustryType' and method 'onClick'");
    target.tvIndustryType = Utils.castView(view, R.id.tv_industry_type, "field 'tvIndustryType'", TextView.class);
    industryTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_area_type, "field 'tvAreaType' and method 'onClick'");
    target.tvAreaType = Utils.castView(view, R.id.tv_area_type, "field 'tvAreaType'", TextView.class);
    areaTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_other_type, "field 'tvOtherType' and method 'onClick'");
    target.tvOtherType = Utils.castView(view, R.id.tv_other_type, "field 'tvOtherType'", TextView.class);
    otherTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterBizBar target = this.target;
    // Unbinding works only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSortType = null;
    target.tvIndustryType = null;
    target.tvAreaType = null;
    target.tvOtherType = null;

    // Listeners are detached as well, so a late click no longer reaches the bar.
    sortTypeView.setOnClickListener(null);
    sortTypeView = null;
    industryTypeView.setOnClickListener(null);
    industryTypeView = null;
    areaTypeView.setOnClickListener(null);
    areaTypeView = null;
    otherTypeView.setOnClickListener(null);
    otherTypeView = null;
  }
}
