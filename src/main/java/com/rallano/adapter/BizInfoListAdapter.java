/*
 * Shows business-info records in a RecyclerView built on the refresh library's
 * BaseRecyclerAdapter, inflating one item layout per record. reload replaces the backing list and
 * loadMore appends to it, and both redraw every row. clearBack empties the list without redrawing.
 * onBindViewHolder stores the record as the row's tag, and bindItem fills icon, type, title, brief
 * and remaining time, with SearchFilterHelper picking the icon and type text. A click reads the
 * tag back and passes that record to the listener given at construction.
 */
package com.rallano.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.rallano.R;
import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.base.EbnewApplication;
import com.rallano.function.search.SearchFilterHelper;
import com.rallano.util.EbNewUtils;
import com.rallano.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息查询列表的适配器
 */
public class BizInfoListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter and never replaced: reload and loadMore copy elements in with addAll
     * rather than keeping the caller's list.
     */
    private List<BizInfo> list = new ArrayList<>();
    private final SearchFilterHelper helper;
    /**
     * May be null; both click handlers check it before calling.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener{
        public void onItemClick(BizInfo info);
    }

    public BizInfoListAdapter(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        this.helper = new SearchFilterHelper();
    }

    //获取列表长度
    @Override
    public int getAdapterItemCount() {
        return EbNewUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Wraps a view in a bare holder with no bound fields, unlike the BizInfoViewHolder that
        // bindItem casts to.
        return new RecyclerView.ViewHolder(view) {};
    }

    //创建Item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,boolean isItem) {
        // Passing the parent gives the row correct layout params, and attachToRoot false leaves
        // attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biz_info_child_recylerview, parent, false);
        return new BizInfoViewHolder(v);
    }

    //绑定item的视图
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,boolean isItem) {
        BizInfo info = list.get(position);
        // The record goes into the tag so the click handler reads whatever record the row shows at
        // click time, even after the holder is recycled to another position.
        holder.itemView.setTag(info);
        bindItem((BizInfoViewHolder) holder, info);
    }

    private void bindItem(BizInfoViewHolder item, BizInfo info){
        // The same info type gives both the icon resource and the label text.
        int img = helper.getInfoTypeImg(info.getInfoType());
        item.ivInfoIcon.setImageResource(img);
        String infoTypeStr = helper.getInfoTypeStr(info.getInfoType());
        //设置信息类型
        if( !StringUtils.isEmpty(infoTypeStr) ){
            item.ivInfoType.setText(infoTypeStr);
        } else {
            // Cleared explicitly because holders are reused, and the previous row's label would
            // otherwise remain.
            item.ivInfoType.setText("");
        }

        item.ivInfoTitle.setText(info.getTitle());

        // These strings are read from application resources on every bind.
        final String BIDS = EbnewApplication.getInstance().getResources().getString(R.string.bids);
        final String PURCHASE = EbnewApplication.getInstance().getResources().getString(R.string.purchase);
        final String item_count = EbnewApplication.getInstance().getResources().getString(R.string.item_count);

        String indexwords = info.getIndexwords();
        String contentBrief = info.getContentBrief();

        // Scope 1 shows the bid keywords. Scope 2 shows the purchase brief with its count. Other
        // scopes leave the brief text empty.
        item.ivInfoBrief.setText("");
        if (info.getScope() == 1){

            String prefix = BIDS + ": ";
            if (!TextUtils.isEmpty(indexwords)) {
                String str = String.format("%s%s", prefix, indexwords);
                item.ivInfoBrief.setText(str);
            }

        } else if (info.getScope() == 2){

            String prefix = PURCHASE + ": ";
            // The item_count resource is used as a format pattern, with the brief count as its
            // argument. A leading space separates it from the brief text.
            String count = String.format(" " + item_count, info.getContentBriefCount());
            if (!TextUtils.isEmpty(contentBrief)) {

                String msg = String.format("%s%s", prefix, contentBrief);
                // The 13-character limit includes the prefix. Example: a 4-character prefix plus a
                // 20-character brief makes 24 characters. That is cut to the prefix plus the first
                // 9 brief characters, then "...", then the count.
                if (msg.length() > 13){
                    msg = msg.substring(0, 13);
                    String result = String.format("%s%s%s", msg, "...", count);
                    item.ivInfoBrief.setText(result);
                } else {
                    // Same text as msg followed by the count, used when no cut is needed.
                    String str = String.format("%s%s%s", prefix, contentBrief, count);
                    item.ivInfoBrief.setText(str);
                }

            }
        }

        // 设置剩余时间
        if (!TextUtils.isEmpty(info.getRemainingTime())) {
            String time = String.format("%s %s", "剩余", info.getRemainingTime());
            // Keeps text up to and including the last "小时", e.g. "剩余 2天3小时15分" becomes "剩余 2天3小时".
            // Without "小时" the whole string is kept.
            int hourIndex = time.lastIndexOf("小时");
            if (hourIndex >= 0) {
                time = time.substring(0, hourIndex + 2);
            }
            item.ivInfoRemain.setText(time);
        } else {
            // Cleared for the same reuse reason as the type label.
            item.ivInfoRemain.setText("");
        }

        // Replaces the listener set in the holder constructor on every bind. Both read the record
        // from the tag, so behaviour matches.
        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null)
                    onClickListener.onItemClick((BizInfo)v.getTag());
            }
        });
    }

    public void reload(List<BizInfo> list) {
        // Clears first, so null or empty input leaves an empty list. notifyDataSetChanged then
        // redraws all rows.
        this.list.clear();
        if (!EbNewUtils.isEmpty(list)) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the adapter. The screen updates only at the next
     * notifyDataSetChanged, for example from reload or loadMore.
     */
    public void clearBack(){
        list.clear();
    }

    /**
     * Appends after existing records. Even an empty page triggers a full redraw rather than a
     * ranged insert.
     */
    public void loadMore(List<BizInfo> result) {
        if (!EbNewUtils.isEmpty(result)) {
            list.addAll(result);
        }
        notifyDataSetChanged();
    }

    /**
     * An inner class, so its click handler can read the adapter's onClickListener. Its fields are
     * filled through the generated binding, matching the ids in the annotations.
     */
    class BizInfoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_info_icon)
        ImageView ivInfoIcon;
        @BindView(R.id.tv_info_type)
        TextView ivInfoType;
        @BindView(R.id.tv_info_title)
        TextView ivInfoTitle;
        @BindView(R.id.tv_info_brief)
        TextView ivInfoBrief;
        @BindView(R.id.tv_info_remain)
        TextView ivInfoRemain;

        BizInfoViewHolder(View itemView) {
            super(itemView);
            // Must run in the constructor, because bindItem dereferences these fields on the first
            // bind.
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null)
                        onClickListener.onItemClick((BizInfo)v.getTag());
                }
            });
        }
    }
}
