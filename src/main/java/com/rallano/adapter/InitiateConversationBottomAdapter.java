package com.rallano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallano.R;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.User;
import com.rallano.otherutils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 发起会话底部横向列表的适配器，显示已选联系人的头像。
 * list 就是界面上的 currentCheckUsers，由界面增删后 notifyDataSetChanged。
 */
public class InitiateConversationBottomAdapter extends AbsCommonAdapter<User> {
    private Context context;

    public InitiateConversationBottomAdapter(List<User> currentCheckUsers, Context context) {
        super(currentCheckUsers);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_initiate_conversation_bottom, parent, false);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        User user = list.get(position);
        PhotoUtils.fillPic(holder.initiate_conversation_bottom_avatar, user.imgUrl, user.jid,
                R.drawable.def_head_me);
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.initiate_conversation_bottom_avatar)
        ImageView initiate_conversation_bottom_avatar;
    }
}
