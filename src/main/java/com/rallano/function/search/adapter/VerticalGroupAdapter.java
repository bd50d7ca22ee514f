/*
 * Shows the groups of one option as a vertical list of fixed-height rows and lets taps change
 * which group is selected. Selection lives on the group objects. Selected rows use the common_blue
 * text and color_f2f2f2 background resources; the rest use contents_text and color_f7f7f7. A tap
 * applies the single- or multi-select rule, reports the group to the listener and redraws.
 * select(int) marks a default group.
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
import com.rallano.util.EbNewUtils;

import java.util.List;

public class VerticalGroupAdapter extends RecyclerView.Adapter<VerticalGroupAdapter.AreaGroupVHolder> {

    /**
     * May be null; the click handler checks before calling it.
     */
    private IGroupSelectChange selectChangeListener;// 组选中状态改变监听
    private List<SearchOption.Group> groups;
    private final Resources resources;
    /**
     * Read on each tap for isMultiSelect, so reset(Option) changes the selection rule too.
     */
    private SearchOption.Option option;

    public VerticalGroupAdapter(SearchOption.Option option, IGroupSelectChange selectChangeListener) {
        this.option = option;
        this.groups = option.getGroups();
        this.selectChangeListener = selectChangeListener;
        resources = EbnewApplication.getInstance().getResources();
    }

    @Override
    public AreaGroupVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_filter_biz_area_group, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (38 * resources.getDisplayMetrics().scaledDensity));
        view.setLayoutParams(layoutParams);
        return new AreaGroupVHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaGroupVHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.tvGroupName.setTag(position);
        SearchOption.Group group = groups.get(position);
        holder.tvGroupName.setText(group.getGroupDesc());
        // Both text and background colors are set in each branch, so a reused holder keeps no
        // colors from its last position.
        if (group.isSelect()) {
            holder.tvGroupName.setTextColor(resources.getColor(R.color.common_blue));
            holder.tvGroupName.setBackgroundColor(resources.getColor(R.color.color_f2f2f2));
        } else {
            holder.tvGroupName.setTextColor(resources.getColor(R.color.contents_text));
            holder.tvGroupName.setBackgroundColor(resources.getColor(R.color.color_f7f7f7));
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }


    public class AreaGroupVHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_group_name)
        TextView tvGroupName;

        AreaGroupVHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 单选时先将所有的分组设置为不被选中状态
                    if (!option.isMultiSelect()) {
                        // Single-select clears every group before the toggle below.
                        for (SearchOption.Group group : groups) {
                            group.setSelect(false);
                        }
                    }

                    Integer pos = (Integer) v.getTag();
                    SearchOption.Group group = groups.get(pos);
                    // Single-select: the tapped group was just cleared, so the toggle always
                    // leaves it selected, even when it was selected before. Multi-select: a plain
                    // toggle, so tapping a selected group deselects it.
                    group.setSelect(!group.isSelect());
                    if (selectChangeListener != null) {
                        // The listener receives the group in either state, so in multi-select it
                        // must check isSelect() itself.
                        selectChangeListener.onGroupChange(group);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 用于提供默认选择,将指定位置的分组的状态设为选中
     */
    public void select(int first) {
        // Does nothing when EbNewUtils.isEmpty reports the list empty. Otherwise first must be a
        // valid index, and other groups keep their flags.
        if (!EbNewUtils.isEmpty(groups)) {
            SearchOption.Group group = groups.get(first);
            group.setSelect(true);
            notifyDataSetChanged();
        }
    }


    /**
     * 重置当前Item
     */
    public void reset(SearchOption.Option option) {
        this.option = option;
        // Group flags are not changed here; rows show whatever the new groups already carry.
        this.groups = option.getGroups();
        notifyDataSetChanged();
    }

    public interface IGroupSelectChange {
        /**
         * 每个组被选中的回调
         **/
        void onGroupChange(SearchOption.Group curGroup);
    }

}
