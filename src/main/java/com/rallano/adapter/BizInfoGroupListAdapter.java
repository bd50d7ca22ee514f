/*
 * Adapts a flat list of `Item`s, each either a group header or a bid-information child, to a
 * `RecyclerView` through the refresh library's `BaseRecyclerAdapter`. `Item.itemType` is returned
 * as the view type, which selects both the layout and the holder class that binding later casts
 * to. Children show an icon and type label from `SearchFilterHelper`, the title, a scope-dependent
 * brief and a shortened remaining time. Row clicks are forwarded to the caller's `OnClickListener`
 * with the `Item` read back from the view tag. `setData` replaces the list and redraws everything.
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

import java.util.List;

public class BizInfoGroupListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Unset until `setData` is called; the item count reports 0 whenever `EbNewUtils.isEmpty`
     * holds for it.
     */
    private List<Item> list;
    private OnClickListener onClickListener;
    private final SearchFilterHelper helper;
    @Override
    public int getAdapterItemViewType(int position) {
        Item item = list.get(position);
        return item.itemType;
    }

    @Override
    public int getAdapterItemCount() {
        return EbNewUtils.isEmpty(list) ? 0 :list.size();
    }

    /**
     * Returns a bare holder with no bound fields, unlike the typed holders made in
     * `onCreateViewHolder`.
     */
    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new RecyclerView.ViewHolder(view){

        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        RecyclerView.ViewHolder holder;
        // Any view type other than `GROUP` gets the child layout and a `ChildViewHolder`.
        if(viewType == Item.GROUP){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biz_info_group_recylerview, parent, false);
            holder = new GroupViewHolder(v);
        } else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biz_info_child_recylerview, parent, false);
            holder =  new ChildViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        Item item = list.get(position);
        // The casts rely on the holder having been created for the same `itemType`. Items with any
        // other type are left unbound.
        switch (item.itemType){
            case Item.ITEM :
                bindItem(((ChildViewHolder) holder),item);
                break;
            case Item.GROUP :
                bindGroup(((GroupViewHolder) holder),item);
                break;
        }
    }

    private void bindItem(ChildViewHolder holder, Item item) {

        // Both the icon and the label come from the info type via `helper`. The label is cleared
        // when empty so a recycled row does not keep old text.
        int img = helper.getInfoTypeImg(item.bizInfo.getInfoType());
        holder.ivInfoIcon.setImageResource(img);
        String infoTypeStr = helper.getInfoTypeStr(item.bizInfo.getInfoType());
        if(!StringUtils.isEmpty(infoTypeStr)){
            holder.ivInfoType.setText(infoTypeStr);
        } else {
            holder.ivInfoType.setText("");
        }
        holder.ivInfoTitle.setText(item.bizInfo.getTitle());

        //indexwords招标品种
        String indexwords = item.bizInfo.getIndexwords();
        String contentBrief = item.bizInfo.getContentBrief();
        String countFormat = EbnewApplication.getInstance().getResources().getString(R.string.item_count);
        // Scope 1 shows the bid category. Scope 2 shows the purchase category followed by the
        // package count. Other scopes leave the brief text empty.
        holder.ivInfoBrief.setText("");
        if(item.bizInfo.getScope() == 1){ //标
            String type = EbnewApplication.getInstance().getResources().getString(R.string.bids)+": ";
            //招标品类： 标不需要处理
            if(!TextUtils.isEmpty(indexwords)){
                holder.ivInfoBrief.setText(String.format("%s%s",type,indexwords));
            }
        }else if(item.bizInfo.getScope() == 2){ //采购

            String count;
            String type = EbnewApplication.getInstance().getResources().getString(R.string.purchase)+": ";
            //包件数量:
            count = String.format(" "+countFormat ,item.bizInfo.getContentBriefCount());
            //招标品类:
            if(!TextUtils.isEmpty(contentBrief)){
                // If the label plus brief is longer than 13 characters, only the first 13 are
                // kept, followed by "..." and the count. For example, a 4-character label with a
                // 12-character brief gives 16 characters, which is cut to 13. When `contentBrief`
                // is empty, nothing is shown, not even the count.
                String format = String.format("%s%s",type, contentBrief);
                if (format.length() > 13) {
                    format = format.substring(0, 13);
                    holder.ivInfoBrief.setText(String.format("%s%s%s", format, "...", count));
                } else {
                    holder.ivInfoBrief.setText(String.format("%s%s%s",type, contentBrief,count));
                }

            }
        }

        //设置过期时间
        if(!TextUtils.isEmpty(item.bizInfo.getRemainingTime())) {
            String str = "剩余 " + item.bizInfo.getRemainingTime();
            // Everything after the last "小时" (two characters) is dropped. For example, "剩余
            // 3天5小时20分" becomes "剩余 3天5小时". Without "小时" the whole string is kept.
            int hourIndex = str.lastIndexOf("小时");
            String result = hourIndex < 0 ? str : str.substring(0, hourIndex + 2);
            holder.ivInfoRemain.setText(result);

        } else {
            holder.ivInfoRemain.setText("");
        }
        // The item travels in the view tag, so the listener reads whatever item was bound last
        // instead of one captured earlier.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(onClickListener!=null){
                   onClickListener.onItemClick((Item) v.getTag());
               }
            }
        });

    }

    private void bindGroup(GroupViewHolder holder, Item item) {
        holder.tvGroupName.setText(item.groupName);
        holder.tvGroupName.setTag(item);
        holder.tvGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onGroupClick((Item)v.getTag());
            }
        });

    }

    /**
     * One helper is created per adapter and reused for every child bind.
     */
    public BizInfoGroupListAdapter(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        helper = new SearchFilterHelper();
    }
    /**
     * The list is held by reference, and `notifyDataSetChanged` rebinds every visible row.
     */
    public void setData(List<Item> list){
        this.list = list;
        notifyDataSetChanged();
    }
    public interface OnClickListener{
        void onItemClick(Item item);
        void onGroupClick(Item item);
    }

    /**
     * `itemType` is `ITEM` or `GROUP`. A `GROUP` row displays `groupName`, and an `ITEM` row reads
     * its content from `bizInfo`.
     */
    public static class Item{
        public static final int ITEM = 1;
        public static final int GROUP = 2;
        public int itemType;
        public String groupName;
        public String scope;
        public BizInfo bizInfo;

    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_bid_list_group_name)
        TextView tvGroupName;

        /**
         * `ButterKnife.bind` uses the generated `_ViewBinding` class to fill `tvGroupName` from
         * `itemView`.
         */
        GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    class ChildViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_info_icon)
        ImageView ivInfoIcon;

        @BindView(R.id.tv_info_type)
        TextView ivInfoType;

        @BindView(R.id.tv_info_title)
        TextView ivInfoTitle;

        //（采购：采购品类+空格+包件数量）
        //（标：招标品类）
        @BindView(R.id.tv_info_brief)
        TextView ivInfoBrief;


        @BindView(R.id.tv_info_remain)
        TextView ivInfoRemain;

        /**
         * Binding here fills all five views once per holder; `bindItem` then only sets their
         * contents.
         */
        ChildViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
