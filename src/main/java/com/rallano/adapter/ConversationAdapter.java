package com.rallano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallano.R;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.Conversation;
import com.rallano.otherutils.SearchFilter;
import com.rallano.otherutils.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

/**
 * Shows chat conversations, each row with avatar, display name, time, last-message preview and an
 * unread badge. Rows are reused through a tagged ViewHolder injected by xUtils. The display name
 * is the roster remark if set, otherwise the nickname, otherwise the id before "@". The remark map
 * comes from refreshGroupUserMap, which only swaps the reference; the caller must redraw the list
 * afterwards. getFilter returns the SearchFilter passed in.
 */
public class ConversationAdapter extends AbsCommonAdapter<Conversation> implements Filterable {
    private SearchFilter<Conversation> searchFilter;
    private Context context;
    /**
     * 会话id(jid)和备注名(remark)的映射
     */
    private HashMap<String, String> mJidAndRemarkMapInRoster;

    public ConversationAdapter(List<Conversation> list, SearchFilter<Conversation> searchFilter, Context context) {
        super(list);
        this.context = context;
        this.searchFilter = searchFilter;
    }

    /**
     * Stores the given map reference as is, without notifying the adapter.
     */
    public void refreshGroupUserMap(HashMap<String, String> JidAndRemarkMapInRoster) {
        mJidAndRemarkMapInRoster = JidAndRemarkMapInRoster;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_conversation, null);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Resets the avatar background on every call, since the row may be reused.
        holder.init();
        Conversation conversation = list.get(position);
        if (conversation.unReadNum > 0) {
            // Do-not-disturb conversations show only the image badge, without a count.
            if (conversation.isDND) {
                holder.unread_app_msg_number.setVisibility(View.VISIBLE);
                holder.unread_msg_number.setVisibility(View.GONE);
            } else {
                holder.unread_app_msg_number.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.VISIBLE);
                // Three ranges: above 99 shows "99+" on the h background, exactly 99 shows "99" on
                // the m background, and 1 to 98 shows the number on the plain background.
                if (conversation.unReadNum > 99) {
                    holder.unread_msg_number.setBackgroundResource(R.drawable.main_chat_history_red_bg_h);
                    holder.unread_msg_number.setText("99+");
                }
                if (conversation.unReadNum == 99) {
                    holder.unread_msg_number.setBackgroundResource(R.drawable.main_chat_history_red_bg_m);
                    holder.unread_msg_number.setText("99");
                }
                if (conversation.unReadNum < 99) {
                    holder.unread_msg_number.setBackgroundResource(R.drawable.main_chat_history_red_bg);
                    holder.unread_msg_number.setText(conversation.unReadNum + "");
                }
            }
        } else {
            // A count of zero or below hides both badges.
            holder.unread_app_msg_number.setVisibility(View.GONE);
            holder.unread_msg_number.setVisibility(View.GONE);
        }
        String name;

        if (TextUtils.isEmpty(conversation.nickname)) {
            // Example: id "abc@host" gives "abc". An id without "@" is used whole.
            name = conversation.id.split("@")[0];
        } else {
            name = conversation.nickname;
        }

        if (mJidAndRemarkMapInRoster != null) {
            // Looked up by the full id, and a non-empty remark overrides the nickname.
            String nameremark = mJidAndRemarkMapInRoster.get(conversation.id);
            if (!TextUtils.isEmpty(nameremark)) {
                name = nameremark;
            }
        }
        holder.name.setText(name);
        // sendTime is parsed as a long; Long.valueOf throws NumberFormatException if it is not
        // numeric.
        holder.time.setText(TimeUtil.getChatTime(Long.valueOf(conversation.sendTime), false));

        // Content type "1" shows a voice placeholder and "2" an image placeholder. Every other
        // type shows the last message text, or an empty string.
        if (conversation.contenttype.equals("1")) {
            holder.message.setText("[语音]");
        } else if (conversation.contenttype.equals("2")) {
            holder.message.setText("[图片]");
        } else {
            holder.message.setVisibility(View.VISIBLE);
            String message = TextUtils.isEmpty(conversation.lastMessage) ? "" : conversation.lastMessage;
            holder.message.setText(message);
        }

        int defaultPic = R.drawable.def_head_me;
        // msgType 2 uses the group default head instead of the personal one.
        if (conversation.msgType == 2) {
            defaultPic = R.drawable.def_grouphead_chat;
        }

        //用glide来加载头像
        Glide.with(context).load(conversation.imgUrl).error(defaultPic).into(holder.avatar);

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.avatar)
        ImageView avatar;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.message)
        TextView message;
        @ViewInject(R.id.unread_msg_number)
        TextView unread_msg_number;
        @ViewInject(R.id.unread_app_msg_number)
        ImageView unread_app_msg_number;
        @ViewInject(R.id.msg_state)
        ImageView msg_state;

        void init() {
            avatar.setBackgroundResource(R.drawable.def_head_me);
        }
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }
}
