/*
 * Drop-down area filter with two linked lists: groups, and the items of the chosen group. Picking
 * a group forwards it to the child adapter. Picking an item sends a filter value to the presenter
 * and closes the window. The selection flags live on the option's own Group and Item objects,
 * which both adapters and this window read and change. The constructor shows the first group and
 * marks its first item selected.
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
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.base.EbnewApplication;
import com.rallano.function.search.adapter.VerticalGroupAdapter;
import com.rallano.function.search.adapter.VerticalGroupChildAdapter;
import com.rallano.function.search.ui.VerticalListDivider;
import com.rallano.presenter.SearchBizFilterPresenter;

public class AreaPopupWindow extends PopupWindow {
    @BindView(R.id.area_group_list)
    RecyclerView rvGroup;
    @BindView(R.id.area_child_list)
    RecyclerView rvChild;
    private VerticalGroupAdapter groupAdapter;
    private VerticalGroupChildAdapter childAdapter;
    private SearchOption.Option option;
    private SearchBizFilterPresenter presenter;
    private final String allStr;
    /**
     * Index used both for the starting group and for the starting item inside it.
     */
    private int first = 0;  // 默认选中第1个GroupItem
    private SearchOption.Group firstGroup;

    public AreaPopupWindow(Context context, SearchOption.Option option, SearchBizFilterPresenter presenter) {
        super(context);
        this.option = option;
        this.presenter = presenter;
        this.allStr = EbnewApplication.getInstance().getResources().getString(R.string.all);
        initView(context);
    }

    private void initView(final Context context) {
        View view = View.inflate(context, R.layout.popup_filter_biz_area, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_f7f7f7)));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        // Height is 15/24 of the screen height in integer math. For example, 1920 px gives 1920*15
        // = 28800, and 28800/24 = 1200 px.
        int height = heightPixels * 15 / 24;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        //recyclerview
        rvGroup.setLayoutManager(new LinearLayoutManager(context));
        rvGroup.addItemDecoration(new VerticalListDivider(dm.scaledDensity));
        rvChild.setLayoutManager(new LinearLayoutManager(context));
        rvChild.addItemDecoration(new VerticalListDivider(dm.scaledDensity, R.color.color_f7f7f7));
        // childAdapter is only assigned further down. The callback reads it when it runs, so
        // groupAdapter must not fire it while it is being built.
        groupAdapter = new VerticalGroupAdapter(option, new VerticalGroupAdapter.IGroupSelectChange() {
            @Override
            public void onGroupChange(SearchOption.Group currGroup) {
                childAdapter.onSelectNewGroup(currGroup);
            }
        });
        rvGroup.setAdapter(groupAdapter);
        // Needs at least one group; an empty list makes get throw IndexOutOfBoundsException.
        firstGroup = option.getGroups().get(first);
        childAdapter = new VerticalGroupChildAdapter(firstGroup, new VerticalGroupChildAdapter.IChildSelectChange() {
            @Override
            public void onSelectChildChange(SearchOption.Item currItem, SearchOption.Group currGroup) {
                // Reference check: an item from any group other than the starting one clears the
                // starting group and its first item, then narrows the filter.
                if(currGroup!=firstGroup) {
                    firstGroup.setSelect(false);
                    firstGroup.getItems().get(first).setSelect(false);
                    if (currItem.isSelect()) {
                        // When the item's text equals the all string, the group description is
                        // sent instead. For example, picking that entry inside group "X" sends
                        // "X".
                        String newValue = allStr.equals(currItem.getItemDesc()) ? currGroup.getGroupDesc() : currItem.getItemDesc();
                        presenter.filterChange(option, newValue, true, true);
                    } else {
                        presenter.filterChange(option, null, false, true);
                    }
                }else {
                    // Inside the starting group, a selected pick clears the filter value: null and
                    // not selected.
                    if(currItem.isSelect()) presenter.filterChange(option, null, false, true);//重置全部
                }
                // Every pick closes the window, whichever branch ran.
                dismiss();
            }
        });
        rvChild.setAdapter(childAdapter);
        preformCheckFirstGroup();
    }

    /**
     * Marks the first item of the first group selected, highlights that group and shows its items.
     * Both the group list and that group's items must be non-empty.
     */
    private void preformCheckFirstGroup() {
        SearchOption.Group group = option.getGroups().get(first);
        SearchOption.Item item1 = group.getItems().get(first);
        item1.setSelect(true);
        groupAdapter.select(first);
        childAdapter.onSelectNewGroup(group);
    }

    @Override
    public void showAsDropDown(View anchor) {
        Context context = anchor.getContext();
        //收起键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard from the anchor's window before the drop-down opens.
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.showAsDropDown(anchor);
    }

}
