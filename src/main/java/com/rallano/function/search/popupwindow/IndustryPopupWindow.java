/*
 * Drop-down industry filter: one list of the option's items, with reset and confirm buttons. Each
 * selection change in FilterListAdapter tells the presenter whether any item is selected, with
 * false as the last argument. Confirm sends the same test with true and closes the window.
 * resetFlag records whether the last adapter change was a reset, and if so confirm first clears
 * every item and reloads the adapter. Every dismissal first calls unSelectAll(false) on the
 * adapter.
 */
package com.rallano.function.search.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.function.search.adapter.FilterListAdapter;
import com.rallano.function.search.ui.VerticalListDivider;
import com.rallano.presenter.SearchBizFilterPresenter;

import java.util.List;

public class IndustryPopupWindow extends PopupWindow implements View.OnClickListener {
    @BindView(R.id.industry_type_list)
    RecyclerView recyclerView;
    @BindView(R.id.tv_reset)
    Button tvReset;
    @BindView(R.id.tv_confirm)
    Button tvConfirm;
    private FilterListAdapter filterListAdapter;
    private SearchOption.Option option;
    private SearchBizFilterPresenter presenter;
    /**
     * Only reflects the latest adapter change; a normal pick after a reset sets it back to false.
     */
    private boolean resetFlag = false;

    public IndustryPopupWindow(Context context, SearchOption.Option option, SearchBizFilterPresenter presenter) {
        super(context);
        this.option = option;
        this.presenter = presenter;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.popup_filter_biz_industry, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_f7f7f7)));
        // The window never asks for the soft keyboard, and showAsDropDown also hides any open one.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int height = heightPixels * 15 / 24;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        //recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new VerticalListDivider(dm.scaledDensity));
        filterListAdapter = new FilterListAdapter(option, new FilterListAdapter.IOnSelectChangeListener() {
            @Override
            public void onSelectChange(SearchOption.Item item, boolean didReset) {
                resetFlag = didReset;
                // no newly selected item: report whether any item is still selected
                if (item == null || !item.isSelect()) {
                    // The scan stops at the first selected item. For example, flags [false, true,
                    // false] stop at index 1 with true, and an empty list leaves false.
                    boolean result = false;
                    for (int i = 0; i < option.getItems().size(); i++) {
                        result = option.getItems().get(i).isSelect();
                        if (result) break;
                    }
                    // No value string is sent for this option, only whether anything in it is
                    // selected.
                    presenter.filterChange(option, null, result, false);
                } else {
                    presenter.filterChange(option, null, true, false);
                }
            }
        });
        recyclerView.setAdapter(filterListAdapter);
        //根据状态，绑定按钮，是否有变化及重置操作
        tvReset.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        Context context = anchor.getContext();
        //收起键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        // Runs before the window closes, including when confirm calls dismiss.
        filterListAdapter.unSelectAll(false);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // After a reset every flag is cleared again here, so the check below then finds no
                // selection.
                if (resetFlag) resetFilter();//再次重置选项
                boolean selected = false;
                for (SearchOption.Item item : option.getItems()) if (item.isSelect()) { selected = true; break; }
                // Same any-selected test as the adapter callback, but sent with true as the final
                // argument before closing.
                presenter.filterChange(option, null, selected, true);
                dismiss();
                break;
            case R.id.tv_reset:
                // The reset is handed to the adapter with true and the window stays open; confirm
                // then sees resetFlag.
                filterListAdapter.unSelectAll(true);
                break;
        }
    }

    /**
     * Clears the flag on every item of the option, then hands the option back to the adapter so it
     * redraws from those flags.
     */
    private void resetFilter() {
        List<SearchOption.Item> items = option.getItems();
        for (int i = 0; i < items.size(); i++) items.get(i).setSelect(false);
        filterListAdapter.reset(option);
    }
}
