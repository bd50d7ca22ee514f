/*
 * Shows the items of one SearchOption.Group as a list of fixed-height rows. Each row shows the
 * item's description, and a selected item also gets a blue text color and a visible check icon. A
 * row click changes the selection flags on the Item objects, clearing the others first for a
 * single-select group. It then reports the item and group through IChildSelectChange and redraws
 * every row. onSelectNewGroup swaps in another group's items, so one adapter serves whichever
 * group is current.
 */
package com.rallano.function.search.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.base.EbnewApplication;

import java.util.ArrayList;
import java.util.List;

public class VerticalGroupChildAdapter extends RecyclerView.Adapter<VerticalGroupChildAdapter.AreaChildVHolder> {
    private SearchOption.Group group;
    private IChildSelectChange childSelectChange;
    /**
     * Holds the Item references that group.getItems() returned, so flags set on a click are set on
     * those same objects.
     */
    private List<SearchOption.Item> items = new ArrayList<>();
    private Resources resources;

    public VerticalGroupChildAdapter(SearchOption.Group group, IChildSelectChange childSelectChange) {
        this.group = group;
        this.resources = EbnewApplication.getInstance().getResources();
        this.items.addAll(group.getItems());
        this.childSelectChange = childSelectChange;
    }

    @Override
    public AreaChildVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_filter_biz_area_child, null);
        // The row height is 38 scaled pixels turned into pixels and the width fills the parent.
        // For example, with scaledDensity 2.0 the height is (int) 76.0 = 76 px.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) (/*height*/38 * resources.getDisplayMetrics().scaledDensity));
        view.setLayoutParams(layoutParams);
        return new AreaChildVHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaChildVHolder holder, int position) {
        // The position is stored as the row's tag on every bind. The click listener is made once
        // per holder and holders are reused for other positions, so the listener reads the current
        // position from this tag.
        holder.itemView.setTag(position);
        holder.sortType.setTag(position);
        SearchOption.Item item = items.get(position);
        holder.sortType.setText(item.getItemDesc());
        Resources resources = EbnewApplication.getInstance().getResources();
        holder.sortType.setTextColor(item.isSelect() ? resources.getColor(R.color.common_blue) : resources.getColor(R.color.contents_text));
        // INVISIBLE rather than GONE keeps the icon's space, so the text lines up the same on
        // selected and unselected rows.
        holder.selectIcon.setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AreaChildVHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sort_type)
        TextView sortType;
        @BindView(R.id.select_icon)
        ImageView selectIcon;

        AreaChildVHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Integer tag set in onBindViewHolder to find which item was
                    // clicked.
                    int pos = (int) v.getTag();
                    SearchOption.Item item = items.get(pos);
                    //如果是非复选则，之前的选项全部setSelect(false);
                    if (!group.isMultiSelect()) {
                        for (SearchOption.Item item1 : items) {
                            item1.setSelect(false);
                        }
                    }
                    //当前选中的选项置为选中状态
                    item.setSelect(true);
                    // The listener is optional and gets the item after its flag has been set to
                    // true.
                    if (childSelectChange != null) childSelectChange.onSelectChildChange(item, group);
                    // A full refresh is needed because a single-select click can change the look
                    // of every row, not only the clicked one.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void onSelectNewGroup(SearchOption.Group group) {
        // A group equal to the current one is ignored. Any other group replaces the whole item
        // list and all rows are rebound.
        if (!group.equals(this.group)) {
            this.group = group;
            this.items.clear();
            this.items.addAll(group.getItems());
            notifyDataSetChanged();
        }
    }

    /**
     * Callback for a row click; it gets the clicked item and the group shown at that moment.
     */
    public interface IChildSelectChange {
        void onSelectChildChange(SearchOption.Item item, SearchOption.Group group);
    }

}
