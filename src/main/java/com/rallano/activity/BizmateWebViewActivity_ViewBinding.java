/*
 * Binds the view fields and click handlers of BizmateWebViewActivity through ButterKnife and
 * releases them again. A constructor looks up each required view under a root view and stores it
 * on the activity. For the three clickable views it also installs a debouncing listener that
 * forwards to the activity's onclick. Those three views are kept in fields here so that unbind can
 * detach their listeners; unbind may run only once, after which target is null.
 */
package com.rallano.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallano.R;

public class BizmateWebViewActivity_ViewBinding implements Unbinder {
  private BizmateWebViewActivity target;

  private View view2131689695;

  private View view2131689723;

  private View view2131689724;

  @UiThread
  public BizmateWebViewActivity_ViewBinding(BizmateWebViewActivity target) {
    // Uses the window's decor view as the lookup root, so every id is searched in the activity's
    // whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BizmateWebViewActivity_ViewBinding(final BizmateWebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webview_webview = Utils.findRequiredViewAsType(source, R.id.webview_webview, "field 'webview_webview'", WebView.class);
    // The view is first found as a plain View because the same instance is both cast into the
    // field and kept for its click listener.
    view = Utils.findRequiredView(source, R.id.title_left_icon, "field 'title_left_icon' and method 'onclick'");
    target.title_left_icon = Utils.castView(view, R.id.title_left_icon, "field 'title_left_icon'", TextView.class);
    view2131689695 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.title_right_icon = Utils.findRequiredViewAsType(source, R.id.title_right_icon, "field 'title_right_icon'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_left_close, "field 'title_left_close' and method 'onclick'");
    target.title_left_close = Utils.castView(view, R.id.title_left_close, "field 'title_left_close'", TextView.class);
    view2131689723 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_iv, "field 'right_iv' and method 'onclick'");
    target.right_iv = Utils.castView(view, R.id.right_iv, "field 'right_iv'", ImageView.class);
    view2131689724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BizmateWebViewActivity target = this.target;
    // A second call finds target already null and throws, so each binding must be paired with
    // exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview_webview = null;
    target.title_left_icon = null;
    target.title_text = null;
    target.title_right_icon = null;
    target.title_left_close = null;
    target.right_iv = null;

    // Listeners are cleared before the references are dropped, because each listener still points
    // at the released activity through onclick.
    view2131689695.setOnClickListener(null);
    view2131689695 = null;
    view2131689723.setOnClickListener(null);
    view2131689723 = null;
    view2131689724.setOnClickListener(null);
    view2131689724 = null;
  }
}
