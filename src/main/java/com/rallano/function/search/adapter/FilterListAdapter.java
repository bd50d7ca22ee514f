/*
 * Shows one filter option's items as a flat list of rows, each with a label and a select icon, and
 * changes selection when a row is tapped. Selection is kept on the item objects through setSelect,
 * not in the adapter. unSelectAll only sets a reset flag that hides every icon. The item flags are
 * cleared on the next tap, which then selects one item (single-select) or toggles one
 * (multi-select). Each tap reports the item and the flag to the listener and redraws the whole
 * list.
 */
package com.rallano.function.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.SortVHolder> {

    /**
     * unSelectAll calls this with a null item to signal a reset; a row tap passes the tapped item.
     */
    public interface IOnSelectChangeListener {
        void onSelectChange(SearchOption.Item item, boolean isResetFlag);

    }

    /**
     * 重置标记,默认不处于重置状态
     ***/
    private boolean resetFlag;
    /**
     * 筛选选项
     **/
    private SearchOption.Option option;
    /**
     * 对应的条目选项
     **/
    private List<SearchOption.Item> items;
    /**
     * 状态更改监听
     **/
    private final IOnSelectChangeListener listener;

    public FilterListAdapter(SearchOption.Option option, IOnSelectChangeListener listener) {
        this.option = option;
        // Rows are bound straight from this list, and reset(Option) replaces it.
        this.items = option.getItems();
        this.listener = listener;
    }


    @Override
    public SortVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SortVHolder(View.inflate(parent.getContext(), R.layout.item_filter_biz_sort_type, null));
    }

    @Override
    public void onBindViewHolder(SortVHolder holder, int position) {
        // Holders are reused, so the row index is re-stored on every bind; the click handler reads
        // it back from this tag.
        holder.itemView.setTag(position);
        holder.sortType.setTag(position);
        // While resetFlag is true, the icon below is INVISIBLE even for an item whose isSelect()
        // is true. INVISIBLE keeps the icon's space, so row height does not change.
        SearchOption.Item item = items.get(position);
        holder.sortType.setText(item.getItemDesc());
        // 只有非重置状态下且本身被选中的才会显示图标
        holder.selectIcon.setVisibility(item.isSelect() && (!resetFlag) ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * 重置Item选项的数据源
     **/
    public void reset(SearchOption.Option option) {
        this.option = option;
        this.items = option.getItems();
        // Positions, labels and icons may all change, so the whole list is redrawn.
        notifyDataSetChanged();
    }


    /**
     * 更新所有子item状态
     **/
    public void unSelectAll(boolean resetFlag) {
        // Only what is drawn changes here; the item flags are cleared later, by the first row tap.
        this.resetFlag = resetFlag;// 进入到重置状态
        if (listener != null) {
            listener.onSelectChange(null, resetFlag);
        }
        notifyDataSetChanged();
    }


    /**
     * An inner class, so the click handler works directly on the adapter's items, option,
     * resetFlag and listener.
     */
    public class SortVHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sort_type)
        TextView sortType;
        @BindView(R.id.select_icon)
        ImageView selectIcon;

        SortVHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*** 如果是重置状态,先将所有的状态初始化再做下面的操作**/
                    if (resetFlag) {
                        // In reset state, items can still be marked selected with their icons
                        // hidden. Clearing them first stops such a hidden pick from surviving. For
                        // example, in multi-select with A marked and hidden, tapping B leaves only
                        // B selected.
                        resetAll();
                    }
                    // Cleared before the callback, so the listener always receives false after a
                    // tap.
                    resetFlag = false;
                    // Unboxes the position stored in onBindViewHolder.
                    Integer pos = (Integer) v.getTag();
                    SearchOption.Item item = items.get(pos);
                    // 在非多选状态下先将所有的数据源状态全部进行复位
                    if (!option.isMultiSelect()) {
                        // Single-select: with A, B, C and B selected, tapping C clears all three
                        // and then marks C, so exactly one item stays selected.
                        for (SearchOption.Item i : items) {
                            i.setSelect(false);
                        }
                        item.setSelect(true);
                    } else {
                        // Multi-select toggles the tapped item, so tapping a selected item
                        // deselects it.
                        item.setSelect(!item.isSelect());
                    }
                    listener.onSelectChange(item, resetFlag);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Clears every item's flag; used only when a tap ends the reset state.
     */
    private void resetAll() {
        for (int i = 0; i < items.size(); i++) {
            SearchOption.Item item = items.get(i);
            item.setSelect(false);
        }
    }

}
