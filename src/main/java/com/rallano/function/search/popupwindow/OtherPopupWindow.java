/*
 * Drop-down filter for several option groups shown by GridGroupAdapter, with reset and confirm
 * buttons. Adapter changes go to the presenter with false as the last argument, unless they are
 * resets, which only set resetFlag. Confirm after a reset rewrites the flags of every group, then
 * sends SearchFilterHelper's group check with true and closes. Every dismissal calls reset(false)
 * on the adapter. Each opening redraws the grid unless a reset is still pending.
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
import com.rallano.function.search.SearchFilterHelper;
import com.rallano.function.search.adapter.GridGroupAdapter;
import com.rallano.function.search.ui.VerticalListDivider;
import com.rallano.presenter.SearchBizFilterPresenter;

import java.util.List;

public class OtherPopupWindow extends PopupWindow implements View.OnClickListener {
    @BindView(R.id.other_group_list)
    RecyclerView recyclerView;
    @BindView(R.id.tv_reset)
    Button tvReset;
    @BindView(R.id.tv_confirm)
    Button tvConfirm;
    private GridGroupAdapter filterListAdapter;
    private SearchOption.Option option;
    private SearchBizFilterPresenter presenter;
    /**
     * Set from the adapter's second callback argument on each change; true means the last change
     * was a reset.
     */
    private boolean resetFlag = false;

    public OtherPopupWindow(Context context, SearchOption.Option option, SearchBizFilterPresenter presenter) {
        super(context);
        this.option = option;
        this.presenter = presenter;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.popup_filter_biz_other, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_f7f7f7)));
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int height = heightPixels * 15 / 24;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        //recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new VerticalListDivider(dm.scaledDensity));
        filterListAdapter = new GridGroupAdapter(option, new GridGroupAdapter.IOnSelectChange() {
            @Override
            public void onSelectChildChange(boolean isSelect, boolean flag) {
                resetFlag = flag;
                // A reset is not reported right away; it is acted on only when confirm is pressed.
                if (!resetFlag) presenter.filterChange(option, null, isSelect, false);
            }
        });
        recyclerView.setAdapter(filterListAdapter);
        //根据状态，绑定按钮，是否有变化及重置操作
        tvReset.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Redraws from the current option flags unless a reset is pending.
        if (!resetFlag) filterListAdapter.notifyDataSetChanged();
        Context context = anchor.getContext();
        //收起键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (resetFlag) resetFilter();//再次重置选项
                // Whether anything counts as selected is decided by SearchFilterHelper over all
                // groups, not by a scan here.
                presenter.filterChange(option, null, new SearchFilterHelper().checkGroupSelectStatus(option), true);
                dismiss();
                break;
            case R.id.tv_reset:
                // Reset goes to the adapter with true and the window stays open until confirm or
                // dismissal.
                filterListAdapter.reset(true);
                break;
        }
    }

    @Override
    public void dismiss() {
        // Runs on every close, including the one at the end of confirm.
        filterListAdapter.reset(false);
        super.dismiss();
    }

    /**
     * Walks every group and item, then passes the option back to the adapter to redraw.
     */
    private void resetFilter() {
        List<SearchOption.Group> groups = option.getGroups();
        for (SearchOption.Group group : groups) {
            List<SearchOption.Item> items = group.getItems();
            for (int i = 0; i < items.size(); i++) {
                SearchOption.Item item = items.get(i);
                // Each item is selected only when its description equals this fixed text. A group
                // with no such item ends with nothing selected.
                item.setSelect("\u5168\u90e8".equals(item.getItemDesc()));
            }
        }
        filterListAdapter.reset(option);
    }

}
