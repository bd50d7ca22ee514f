package com.rallano.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.function.search.SearchHistoryActivity;

public class SearchBizBar extends LinearLayout {

    @BindView(R.id.tv_biz_type_bids)
    TextView tvBizTypeBids;
    @BindView(R.id.tv_biz_type_purchase)
    TextView tvBizTypePurchase;
    @BindView(R.id.scope_selection)
    LinearLayout scopeContainer;
    @BindView(R.id.indicator_container)
    FrameLayout indicatorContainer;
    @BindView(R.id.cancel)
    TextView tvCancel;
    @BindView(R.id.search_content)
    EditText etSearchContent;
    @BindView(R.id.search_need_click)
    TextView unEditSearch;
    @BindView(R.id.indicator)
    View indicator;

    /**
     * This is null until a scope is chosen or set, so onSearchClick may receive a null scope.
     */
    private String currScope;

    private IOnSearchListener onSearchListener;
    private int indicatorStartLeft;
    private int indicatorStartRight;
    private int indicatorWidth;

    public SearchBizBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBizBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBizBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_search_biz_bar, this);
        // The inflated root is this view, so binding fills the fields. It must come before
        // initIndicatorParams and the listeners, which use them.
        ButterKnife.bind(v);
        initIndicatorParams(context);
        etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(onSearchListener != null)
                        onSearchListener.onSearchClick(v.getText().toString(), currScope);
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        tvBizTypeBids.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBid();
                // "1" means bids and "2" means purchase, matching setScope.
                currScope = "1";
                if (onSearchListener != null) {
                    onSearchListener.onScopeChange(currScope);
                }
            }
        });
        tvBizTypePurchase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currScope = "2";
                selectPur();
                if (onSearchListener != null) {
                    onSearchListener.onScopeChange(currScope);
                }
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchListener != null) {
                    onSearchListener.cancelSearch();
                }
            }
        });
        unEditSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history screen with the shown text, then closes the hosting Activity
                // when the context is one.
                SearchHistoryActivity.launch(getContext(), unEditSearch.getText().toString());
                if(getContext() instanceof Activity){
                    ((Activity)getContext()).finish();
                }

            }
        });
    }

    private void selectBid() {
        tvBizTypeBids.setTextColor(getContext().getResources().getColor(R.color.common_blue));
        tvBizTypePurchase.setTextColor(getContext().getResources().getColor(R.color.color_444444));
        indicator.setTranslationX(indicatorStartLeft);
    }

    private void selectPur() {
        tvBizTypePurchase.setTextColor(getContext().getResources().getColor(R.color.common_blue));
        tvBizTypeBids.setTextColor(getContext().getResources().getColor(R.color.color_444444));
        indicator.setTranslationX(indicatorStartRight);
    }

    private void initIndicatorParams(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width, not view width, is split into eighths. The indicator is 2/8 wide and
        // starts at 1/8 or 5/8, which centres it in each half. For 1080px: w=135, left 135, right
        // 675, width 270.
        int w = width / 8;
        indicatorStartLeft = w;
        indicatorStartRight = w * 5;
        indicatorWidth = w * 2;
        indicator.getLayoutParams().width = indicatorWidth;
    }

    public void setScope(String scope){
        // Any value other than "1", including null, highlights purchase, but the value is stored
        // and reported unchanged.
        if("1".equals(scope)){
            selectBid();
        }else{
            selectPur();
        }
        currScope = scope;
        if (onSearchListener != null) {
            onSearchListener.onScopeChange(scope);
        }
    }

    public String getText(){
        return etSearchContent.getText().toString();
    }

    public void setCurrText(String searchStr) {
        // Null or empty input is ignored and the previous text is kept. The cursor goes to the end
        // of the new text.
        if(!TextUtils.isEmpty(searchStr)){
            etSearchContent.setText(searchStr);
            etSearchContent.setSelection(searchStr.length());
            unEditSearch.setText(searchStr);
        }
    }

    public void setOnSearchListener(IOnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void showScopeArea(boolean isShow){
        scopeContainer.setVisibility(isShow ? VISIBLE : GONE);
        indicatorContainer.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Exactly one of the static label and the input box is visible at a time.
     */
    public void editable(boolean editable){
        unEditSearch.setVisibility(editable ? GONE : VISIBLE);
        etSearchContent.setVisibility(editable ? VISIBLE : GONE);
    }

    public interface IOnSearchListener{
        void onSearchClick(String searchText, String scope);
        void cancelSearch();
        void onScopeChange(String scope);
    }
}
