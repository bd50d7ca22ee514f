/*
 * Lists contacts under section headers and serves a sidebar index. getView reuses rows through a
 * tagged ViewHolder injected by xUtils. It shows a user's header unless isShow is 2, and shows a
 * divider when the next user has isShow 2. getSections rebuilds flags and headers from users whose
 * isShow is 1. getPositionForSection and getSectionForPosition read flags, so getSections must run
 * before them. getFilter returns the SearchFilter passed in.
 */
package com.rallano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsSidebarAdapter;
import com.rallano.bean.User;
import com.rallano.customcontrols.Sidebar;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.SearchFilter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表的适配器
 */
public class ContactsAdapter extends AbsSidebarAdapter<User> {
    private SearchFilter<User> searchFilter;
    private Context context;
    private Sidebar sidebar;
    /**
     * List positions of users with isShow == 1, in list order. It is null until getSections first
     * runs.
     */
    private ArrayList<Integer> flags;
    /**
     * Header text for each section, in the same order as flags.
     */
    private ArrayList<String> headers;

    public ContactsAdapter(List<User> list, SearchFilter<User> searchFilter, Context context, Sidebar sidebar) {
        super(list);
        this.searchFilter = searchFilter;
        this.context = context;
        this.sidebar = sidebar;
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
        // Reset to visible on every call, because a reused row may have been hidden for an earlier
        // user.
        holder.contacts_item_catalog.setVisibility(View.VISIBLE);
        User user = list.get(position);

        if (user.isShow == 2) {
            holder.contacts_item_catalog.setVisibility(View.GONE);
        } else {
            holder.contacts_item_catalog.setText(user.header);
        }

        int size = list.size();
        int nextPosition = position + 1;
        // Example: with isShow values [1,2,2,1], rows 0 and 1 get a divider, while row 2 (followed
        // by a new section) and row 3 (the last row) do not.
        if ((nextPosition) < size && list.get(nextPosition).isShow == 2) {
            holder.iv_listView_divider.setVisibility(View.VISIBLE);
        } else {
            holder.iv_listView_divider.setVisibility(View.GONE);
        }

        PhotoUtils.fillPic(holder.contacts_item_avatar_iv, user.imgUrl, user.jid, R.drawable.def_head_me);
        holder.contacts_item_nick.setText(user.getUserNameShown());
        return convertView;
    }


    class ViewHolder {
        @ViewInject(R.id.contacts_item_layout)
        RelativeLayout contacts_item_layout;
        @ViewInject(R.id.contacts_item_catalog)
        TextView contacts_item_catalog;
        @ViewInject(R.id.contacts_item_nick)
        TextView contacts_item_nick;
        @ViewInject(R.id.contacts_item_avatar_iv)
        ImageView contacts_item_avatar_iv;
        @ViewInject(R.id.iv_listView_divider)
        ImageView iv_listView_divider;
    }

    @Override
    public int getPositionForSection(int section) {
        // Example: with flags [0,5], section 1 maps to position 6. The section must be within
        // flags.
        return flags.get(section) + 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Keeps the last section whose flag plus one is at most the position. With flags [0,5],
        // positions 0 to 5 give section 0 and position 6 gives section 1.
        int section = 0;
        for (int i = 0; i < flags.size(); i++) {
            if (flags.get(i) + 1 <= position) {
                section = i;
            }
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        // The lists are reused and cleared, so each call rebuilds sections from the current list.
        if (headers == null) {
            headers = new ArrayList<>();
        } else {
            headers.clear();
        }

        if (flags == null) {
            flags = new ArrayList<>();
        } else {
            flags.clear();
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isShow == 1) {
                flags.add(i);
                // Writes "#" into the User itself, so getView later shows "#" as that row's header
                // too.
                if (TextUtils.isEmpty(list.get(i).header)) {
                    list.get(i).header = "#";
                }
                headers.add(list.get(i).header);
            }
        }

        return headers.toArray();
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

}
