/*
 * Draws one group's items as fixed-width grid cells whose background shows selection, and handles
 * taps on them. It gets its own copy of the parent's reset flag. While that flag is set, cell 0
 * looks selected and the rest unselected, whatever the item flags say. A tap clears all flags if
 * in reset state and applies the group's single- or multi-select rule. It then marks the tapped
 * item selected, tells the parent whether its label is 全部, and redraws.
 */
package com.rallano.function.search.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.base.EbnewApplication;

import java.util.List;

/**
 * 分组内子项的网格适配器,重置状态下只有头部为选中状态
 */

public class GridGroupChildAdapter extends RecyclerView.Adapter<GridGroupChildAdapter.SortVHolder> {
    public interface IChildSelectChange {
        /**
         * 按钮状态改变
         **/
        void onSelectChildChange(boolean isAll);
    }

    /***
     * 子项Item
     **/
    private final List<SearchOption.Item> items;
    /**
     * 所属分组，用来决定是否启用多选
     **/
    private final SearchOption.Group group;
    /**
     * 屏幕测量的资源对象
     **/
    private final Resources resources;
    /**
     * 单个item的宽度大小(以平分)
     **/
    private final int perWidth;
    /**
     * 重置标记
     **/
    private boolean resetFlag;
    /**
     * 按钮状态改变监听
     **/
    private final IChildSelectChange childSelectChange;


    public GridGroupChildAdapter(SearchOption.Group group, boolean resetFlag, IChildSelectChange childSelectChange) {
        this.group = group;
        // A copy of the value at creation time; clearing it here does not change the parent's
        // flag.
        this.resetFlag = resetFlag;
        this.items = group.getItems();
        this.childSelectChange = childSelectChange;
        this.resources = EbnewApplication.getInstance().getResources();
        // On a 1080 px wide screen this is 240 px. With the 5-unit margins at scaledDensity 3 (15
        // px a side), a cell takes 270 px, which is 1080 / 4, one column of the parent's
        // four-column grid.
        this.perWidth = (int) (resources.getDisplayMetrics().widthPixels / 4.5);
    }

    @Override
    public SortVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_filter_biz_other_child, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(perWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins scale with scaledDensity, so they also follow the user's font-size setting.
        layoutParams.bottomMargin = (int) (5 * resources.getDisplayMetrics().scaledDensity);
        layoutParams.topMargin = (int) (5 * resources.getDisplayMetrics().scaledDensity);
        layoutParams.leftMargin = (int) (5 * resources.getDisplayMetrics().scaledDensity);
        layoutParams.rightMargin = (int) (5 * resources.getDisplayMetrics().scaledDensity);
        view.setLayoutParams(layoutParams);
        return new SortVHolder(view);
    }

    @Override
    public void onBindViewHolder(SortVHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.tvChildName.setTag(position);
        SearchOption.Item item = items.get(position);
        holder.tvChildName.setText(item.getItemDesc());
        // 如果启用了重置标记,那么除头布局外均为 不选中状态
        if (resetFlag) {
            // Position 0 is treated as the default head item and drawn selected; the return below
            // skips the item flags.
            if (position == 0) {// 头部item选中状态
                holder.tvChildName.setBackgroundResource(R.drawable.filter_grid_bg_select);
            } else {// 其他均为未选中状态
                holder.tvChildName.setBackgroundResource(R.drawable.filter_grid_bg_unselect);
            }
            return;
        }
        // 其他状态初始不设定,只改变当前选中 或者未选中的背景
        if (item.isSelect()) {
            // Outside reset state, the background follows the item's own flag.
            holder.tvChildName.setBackgroundResource(R.drawable.filter_grid_bg_select);
        } else {
            holder.tvChildName.setBackgroundResource(R.drawable.filter_grid_bg_unselect);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class SortVHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item_child)
        TextView tvChildName;

        SortVHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果处于重置状态,那么将所有item的状态设置为未被选状态,重置标记置为false
                    if (resetFlag) {
                        // Flags hidden behind the reset look are cleared so they cannot persist
                        // into the new selection.
                        resetAll();
                    }
                    // Only this local copy changes; the parent clears its own flag in the
                    // callback.
                    resetFlag = false;

                    // Unboxes the position stored in onBindViewHolder.
                    Integer pos = (Integer) v.getTag();
                    // 如果不是可多选的状态,则将所有选中其余复位
                    if (!group.isMultiSelect()) {// 对于单选
                        // 其他按钮的状态均为不被选中,选择当前的的状态
                        for (SearchOption.Item i : items) {
                            // Single-select: every item is cleared and the tapped one is marked
                            // below. In multi-select the others are kept and the tapped item is
                            // set, never toggled, so tapping a selected cell leaves it selected.
                            i.setSelect(false);
                        }
                    }
                    SearchOption.Item item = items.get(pos);
                    item.setSelect(true);
                    if (childSelectChange != null) {
                        // getItemDesc() is dereferenced, so each item needs a non-null label. true
                        // means the tapped item is the 全部 entry.
                        childSelectChange.onSelectChildChange(item.getItemDesc().equals("全部"));
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Clears every item's flag; used only by the first tap after a reset.
     */
    private void resetAll() {
        for (int i = 0; i < items.size(); i++) {
            SearchOption.Item item = items.get(i);
            item.setSelect(false);
        }
    }
}
