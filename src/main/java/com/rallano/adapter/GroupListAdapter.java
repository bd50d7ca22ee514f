package com.rallano.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.GroupInfo;
import com.rallano.otherutils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 群聊列表的适配器，每行是群头像和群名称。行布局借用联系人的 item_contacts，
 * 不用的字母分组和勾选图标隐藏。
 */
public class GroupListAdapter extends AbsCommonAdapter<GroupInfo> {
    private Context context;

    public GroupListAdapter(List<GroupInfo> list, Context context) {
        super(list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contacts, null);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.contacts_item_catalog.setVisibility(View.GONE);
        holder.contacts_item_check_iv.setVisibility(View.GONE);

        GroupInfo groupInfo = list.get(position);
        // 没有群名称时显示群 id 的 @ 前面部分
        holder.contacts_item_nick.setText(groupInfo.getShowNick());
        PhotoUtils.fillPic(holder.contacts_item_avatar_iv, groupInfo.imgUrl, groupInfo.userName,
                R.drawable.def_grouphead_chat);
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.contacts_item_catalog)
        TextView contacts_item_catalog;
        @ViewInject(R.id.contacts_item_nick)
        TextView contacts_item_nick;
        @ViewInject(R.id.contacts_item_avatar_iv)
        ImageView contacts_item_avatar_iv;
        @ViewInject(R.id.contacts_item_check_iv)
        ImageView contacts_item_check_iv;
    }
}
