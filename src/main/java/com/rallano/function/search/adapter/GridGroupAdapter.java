/*
 * Lists the groups of one filter option, each as a title over a nested four-column grid whose
 * cells come from a GridGroupChildAdapter. The constructor marks each group's first item selected.
 * Child taps return through a callback. If the adapter is in reset state, that callback sets every
 * other group back to first-item-only and clears the flag. It then tells the outer listener
 * whether a choice is active. reset(boolean) enters or leaves the reset state, and reset(Option)
 * swaps the data.
 */
package com.rallano.function.search.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.function.search.SearchFilterHelper;

import java.util.List;

/**
 * 按分组以网格形式展示筛选选项,每组默认选中第一项
 */

public class GridGroupAdapter extends RecyclerView.Adapter<GridGroupAdapter.GroupVHolder> {

    /**
     * groups
     **/
    private List<SearchOption.Group> groups;
    /**
     * Column count of every group's nested grid; GridGroupChildAdapter sizes its cells to about a
     * quarter of the screen width.
     */
    private final int spanCount = 4;
    /**
     * 重置标记
     ***/
    private boolean resetFlag;// 是否启用重置状态开关
    /**
     * 选择状态改变监听器
     **/
    private final IOnSelectChange selectChange;
    /**
     * 选项
     **/
    private SearchOption.Option option;
    /**
     * 辅助状态转变对象
     **/
    private final SearchFilterHelper searchFilterHelper;

    /**
     * @param option       数据源
     * @param selectChange 状态回调
     */
    public GridGroupAdapter(SearchOption.Option option, IOnSelectChange selectChange) {
        this.option = option;
        this.groups = option.getGroups();
        this.selectChange = selectChange;
        this.searchFilterHelper = new SearchFilterHelper();
        // Every group must have at least one item, or get(0) in checkDefaultFirst throws.
        checkDefaultFirst(groups);
    }

    private void checkDefaultFirst(List<SearchOption.Group> groups) {
        for (SearchOption.Group group : groups) {
            // Only the first item is set. Other items keep their flags, so an item already marked
            // selected stays selected as well.
            SearchOption.Item item = group.getItems().get(0);
            item.setSelect(true);
        }
    }

    @Override
    public GroupVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_filter_biz_other_group, null);
        // View.inflate with a null root leaves the view without layout params, so full-width,
        // wrap-height params are set here.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new GroupVHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupVHolder holder, int position) {
        // Tags are re-stored on every bind because holders are reused for other positions.
        holder.itemView.setTag(position);
        holder.tvGroupName.setTag(position);
        // 设置Group的标题
        SearchOption.Group group = groups.get(position);
        holder.tvGroupName.setText(group.getGroupDesc());
        //  创建Group的子Items组合
        GridGroupChildAdapter adapter = new GridGroupChildAdapter(group, resetFlag,
                new GridGroupChildAdapter.IChildSelectChange() {
                    @Override
                    public void onSelectChildChange(boolean isAll) {
                        // A pick by the user ends the reset state; the other groups keep the
                        // reset they show, only their first item selected.
                        if (resetFlag) {
                            // resetFlag here is this adapter's field as it stands at tap time. So
                            // only the first tap after a reset rewrites the other groups.
                            for (SearchOption.Group other : groups) {
                                // The tapped group is skipped; its child adapter has already
                                // cleared and set its items.
                                if (other == group) continue;
                                for (SearchOption.Item item : other.getItems()) item.setSelect(false);
                                // For example, with groups X and Y after a reset, a tap in X
                                // leaves Y with only its first item selected, matching the
                                // head-only look Y showed.
                                other.getItems().get(0).setSelect(true);
                            }
                            resetFlag = false;
                        }
                        // 如果非全部，那么默认为true
                        if (!isAll) {
                            // Any pick other than 全部 always reports true.
                            selectChange.onSelectChildChange(true, resetFlag);
                        } else {
                            // 如果点击了全部,那么根据所有分组的选择状态决定回调的值
                            boolean status = searchFilterHelper.checkGroupSelectStatus(option);
                            selectChange.onSelectChildChange(status, resetFlag);
                        }
                    }
                });
        // 使用GridLayoutManager

        holder.rvChildItems.setLayoutManager(new GridLayoutManager(holder.rvChildItems.getContext(), spanCount));
        // A new GridLayoutManager and child adapter are set on every bind. The child copies
        // resetFlag by value, so a later change to this flag only reaches it on a rebind.
        holder.rvChildItems.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class GroupVHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item_group_title)
        TextView tvGroupName;
        @BindView(R.id.rv_child_item)
        RecyclerView rvChildItems;

        GroupVHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface IOnSelectChange {

        void onSelectChildChange(boolean selectChild, boolean isResetFlag);
    }

    /**
     * 重置当前的选项数据源
     */
    public void reset(SearchOption.Option option) {
        this.option = option;
        // Unlike the constructor, this does not mark each group's first item.
        this.groups = option.getGroups();
        notifyDataSetChanged();
    }

    /**
     * 重置当前的选择状态
     */
    public void reset(boolean resetFlag) {
        // Each child adapter created on a later bind gets its own copy of this flag. A child click
        // clears that copy and this flag.
        this.resetFlag = resetFlag;
        if (selectChange != null) {
            // The listener is told the recomputed status before the redraw.
            this.selectChange.onSelectChildChange(searchFilterHelper.checkGroupSelectStatus(option), resetFlag);
        }
        // The redraw rebinds each group, creating child adapters that carry the new flag.
        notifyDataSetChanged();
    }

}
