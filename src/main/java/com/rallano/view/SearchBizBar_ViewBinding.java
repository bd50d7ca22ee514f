package com.rallano.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallano.R;

public class SearchBizBar_ViewBinding implements Unbinder {
    private SearchBizBar target;

    @UiThread
    public SearchBizBar_ViewBinding(SearchBizBar target) {
        // The view itself is the root searched for its children.
        this(target, target);
    }

    @UiThread
    public SearchBizBar_ViewBinding(SearchBizBar target, View source) {
        this.target = target;

        // Each lookup throws with the field name if the id is missing or the view has a different
        // type.
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'tvCancel'", TextView.class);
        target.etSearchContent = Utils.findRequiredViewAsType(source, R.id.search_content, "field 'etSearchContent'", EditText.class);
        target.tvBizTypeBids = Utils.findRequiredViewAsType(source, R.id.tv_biz_type_bids, "field 'tvBizTypeBids'", TextView.class);
        target.tvBizTypePurchase = Utils.findRequiredViewAsType(source, R.id.tv_biz_type_purchase, "field 'tvBizTypePurchase'", TextView.class);
        target.scopeContainer = Utils.findRequiredViewAsType(source, R.id.scope_selection, "field 'scopeContainer'", LinearLayout.class);
        target.indicatorContainer = Utils.findRequiredViewAsType(source, R.id.indicator_container, "field 'indicatorContainer'", FrameLayout.class);
        target.unEditSearch = Utils.findRequiredViewAsType(source, R.id.search_need_click, "field 'unEditSearch'", TextView.class);
        target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchBizBar target = this.target;
        // Unbinding works only once, and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a repeated unbind fails before touching the fields.
        this.target = null;

        target.tvCancel = null;
        target.etSearchContent = null;
        target.tvBizTypeBids = null;
        target.tvBizTypePurchase = null;
        target.scopeContainer = null;
        target.indicatorContainer = null;
        target.unEditSearch = null;
        target.indicator = null;
    }
}
