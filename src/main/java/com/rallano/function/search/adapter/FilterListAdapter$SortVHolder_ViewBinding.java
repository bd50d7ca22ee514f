/*
 * Looks up the sort-row label and selection icon by id in the row view, stores them in the
 * holder's fields, and clears those fields on unbind.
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

public class FilterListAdapter$SortVHolder_ViewBinding implements Unbinder {
  private FilterListAdapter.SortVHolder target;

  @UiThread
  public FilterListAdapter$SortVHolder_ViewBinding(FilterListAdapter.SortVHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType finds the view by id and casts it to the given class. The quoted
    // field name is used in the error raised when the layout lacks that id.
    target.sortType = Utils.findRequiredViewAsType(source, R.id.sort_type, "field 'sortType'", TextView.class);
    target.selectIcon = Utils.findRequiredViewAsType(source, R.id.select_icon, "field 'selectIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterListAdapter.SortVHolder target = this.target;
    // The first unbind nulls target, so a second call reaches this check and throws; each binding
    // can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sortType = null;
    target.selectIcon = null;
  }
}
