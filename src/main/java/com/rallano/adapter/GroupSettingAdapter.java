/*
 * Fills a grid of group members on the group settings screen. It includes two pseudo-members whose
 * userName is "add-groupuser" or "delete-groupuser", drawn as add and delete buttons. The
 * jid-to-remark map is read from the GroupSettingActivity passed as context, and
 * refreshGroupUserMap reads it again. In edit mode the pseudo-members are not filled, and members
 * that are not owner get a red mark.
 */
package com.rallano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.GroupSettingActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.GroupUser;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;

public class GroupSettingAdapter extends AbsCommonAdapter<GroupUser> {
    /**
     * 群组中所有成员，map为群成员jid和remark的映射
     */
    private HashMap<String, String> mGroupUserMap;
    private Context context;
    private boolean isEditStatus = false;

    public GroupSettingAdapter(List<GroupUser> list, Context context) {
        super(list);
        this.context = context;
        // The context must be a GroupSettingActivity, or this cast throws ClassCastException.
        mGroupUserMap = ((GroupSettingActivity) context).mGroupUserMap;
    }

    /**
     * 是否编辑状态
     */
    public void setIsEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }
    public boolean isEditStatus() {
        return isEditStatus;
    }

    public void refreshGroupUserMap() {
        // Re-reads the activity's current map without notifying the adapter, so the caller must
        // redraw the grid.
        mGroupUserMap = ((GroupSettingActivity) context).mGroupUserMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_gridview_groupsetting, null);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Hidden on every call because cells are reused; only the edit-mode branch shows it again.
        holder.group_setting_item_red.setVisibility(View.GONE);
        GroupUser groupUser = list.get(position);
        if (!isEditStatus) {
            // The pseudo-members are recognised by these fixed userName strings, which come before
            // any normal member handling.
            if ("add-groupuser".equals(groupUser.userName)) {
                holder.group_setting_item_tv.setText("添加");
                holder.group_setting_item_iv.setBackgroundResource(R.drawable.ic_add_groupsetting);
            } else if ("delete-groupuser".equals(groupUser.userName)) {
                holder.group_setting_item_tv.setText("删除");
                holder.group_setting_item_iv.setBackgroundResource(R.drawable.ic_delete_groupsetting);
            } else {
                setAvterAndNick(holder, groupUser);
            }
        } else {
            if (!"add-groupuser".equals(groupUser.userName) && !"delete-groupuser".equals(groupUser.userName)) {
                setAvterAndNick(holder, groupUser);

                // Any affiliation other than "owner", including null, shows the red mark.
                if (!"owner".equals(groupUser.affiliation)) {
                    holder.group_setting_item_red.setVisibility(View.VISIBLE);
                }

            }
        }


        return convertView;
    }

    private void setAvterAndNick(ViewHolder holder, GroupUser groupUser) {
        if (mGroupUserMap != null) {
            // Names are resolved in order: the remark keyed by the jid with jidRemoveAt applied,
            // then the nickname, then that stripped jid.
            String nickName = mGroupUserMap.get(CommonUtils.jidRemoveAt(groupUser.userName));
            if (TextUtils.isEmpty(nickName)) {
                nickName = groupUser.nickName;
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = CommonUtils.jidRemoveAt(groupUser.userName);
            }
            holder.group_setting_item_tv.setText(nickName);

        } else {
            holder.group_setting_item_tv.setText(TextUtils.isEmpty(groupUser.nickName) ? CommonUtils.jidRemoveAt(groupUser.userName) : groupUser.nickName);
        }

        // The photo lookup gets the full userName, not the stripped jid used for names.
        PhotoUtils.fillPic(holder.group_setting_item_iv, groupUser.imgUrl, groupUser.userName, R.drawable.def_head_me);

    }

    class ViewHolder {
        @ViewInject(R.id.group_setting_item_iv)
        ImageView group_setting_item_iv;
        @ViewInject(R.id.group_setting_item_tv)
        TextView group_setting_item_tv;
        @ViewInject(R.id.group_setting_item_red)
        ImageView group_setting_item_red;
    }
}
