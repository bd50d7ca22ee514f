/*
 * Shows a full-width popup that lists the sort items of one SearchOption.Option and passes each
 * choice to a SearchBizFilterPresenter. Construction inflates the layout, binds the list and
 * attaches a FilterListAdapter. It then marks the first item as selected and calls
 * presenter.filterChange for it, so the presenter gets a filter change before the popup is ever
 * shown. Each later tap sends the chosen item's description to filterChange and dismisses the
 * popup.
 */
package com.rallano.function.search.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.function.search.adapter.FilterListAdapter;
import com.rallano.function.search.ui.VerticalListDivider;
import com.rallano.presenter.SearchBizFilterPresenter;

import java.util.List;

/**
 * 排序过滤的popupwindow
 */

public class SortPopupWindow extends PopupWindow{


    /**
     * Stays null until ButterKnife.bind runs in initView, so nothing may touch it earlier.
     */
    @BindView(R.id.sort_type_list)
    RecyclerView   recyclerView;


    private SearchOption.Option           option;
    private SearchBizFilterPresenter presenter;


    public SortPopupWindow(Context context, SearchOption.Option option, SearchBizFilterPresenter presenter) {
        super(context);
        // Both fields must be assigned before initView runs, because the selection listener and
        // preformSelectItem read them.
        this.option = option;
        this.presenter = presenter;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.popup_filter_biz_sort, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_f7f7f7)));
        // Together with the non-null background drawable and focusable mode, this lets outside
        // touches and the back key dismiss the popup.
        setOutsideTouchable(true);
        setFocusable(true);
        // Binding has to follow the inflate, because the @BindView field is looked up inside the
        // inflated view.
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new VerticalListDivider(context.getResources().getDisplayMetrics().scaledDensity));

        List<SearchOption.Item> datas = option.getItems();
        FilterListAdapter adapter = new FilterListAdapter(option, new FilterListAdapter.IOnSelectChangeListener() {
            @Override
            public void onSelectChange(SearchOption.Item item, boolean isSingle) {
                // The isSingle argument is ignored; every tap reports the item's description and
                // then closes the popup.
                presenter.filterChange(option, item.getItemDesc(), true, true);
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        preformSelectItem(datas);
    }

    private void preformSelectItem(List<SearchOption.Item> items) {
        // Runs after setAdapter and makes the first item the default choice, so an empty item list
        // throws IndexOutOfBoundsException here.
        items.get(0).setSelect(true);
        presenter.filterChange(option,items.get(0).getItemDesc(),true,true);
    }

}
