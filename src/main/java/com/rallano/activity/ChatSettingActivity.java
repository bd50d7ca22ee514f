/*
 * Shows chat settings for one contact, passed in the launching intent under "user", and handles
 * the actions on that screen. onCreate injects the views with xUtils, reads the user, fills in the
 * header, name and do-not-disturb switch, then registers on EventBus; onDestroy unregisters.
 * Tapping the switch shows a progress dialog and sends a block request. The reply arrives as a
 * SetDNDEvent on the main thread, which updates isDND and the switch image and closes the dialog.
 * Other taps open the contact card, open group creation seeded with this contact, or clear the
 * chat history after a confirmation.
 */
package com.rallano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.DND;
import com.rallano.bean.User;
import com.rallano.event.BaseEvent;
import com.rallano.event.RemoveMessageEvent;
import com.rallano.event.SetDNDEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.xmpp.baseinterface.SetBlockMessageInterface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.activity_chat_setting)
public class ChatSettingActivity extends AbsBaseActivity {
    @ViewInject(R.id.title_left_icon)
    private TextView title_left_icon;
    @ViewInject(R.id.title_text)
    private TextView title_text;

    @ViewInject(value = R.id.chat_setting_user)
    private View chat_setting_user;
    @ViewInject(parentId = R.id.chat_setting_user, value = R.id.group_setting_item_iv)
    private ImageView chatUserHeader;
    @ViewInject(parentId = R.id.chat_setting_user, value = R.id.group_setting_item_tv)
    private TextView chatUserName;

    @ViewInject(value = R.id.chat_setting_add)
    private View chat_setting_add;
    @ViewInject(parentId = R.id.chat_setting_add, value = R.id.group_setting_item_iv)
    private ImageView chatAddHeader;
    @ViewInject(parentId = R.id.chat_setting_add, value = R.id.group_setting_item_tv)
    private TextView chatAddName;

    @ViewInject(R.id.chat_setting_del_msg)
    private View chat_setting_del_msg;
    @ViewInject(parentId = R.id.chat_setting_del_msg, value = R.id.conversation_setting_name_key)
    private TextView delmsg_name_key;

    @ViewInject(parentId = R.id.chat_setting_dnd, value = R.id.conversation_setting_iv)
    private ImageView chat_setting_dnd_iv;
    @ViewInject(parentId = R.id.chat_setting_dnd, value = R.id.conversation_setting_name_key)
    private TextView dnd_name_key;

    /**
     * Read from the intent in onCreate; init and every click branch dereference it, so the
     * activity must be launched with this extra.
     */
    private User user;
    /**
     * True when messages from this contact are muted; only changeIsDND writes it.
     */
    private boolean isDND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化xUtils
        ViewUtils.inject(this);
        // Must come after ViewUtils.inject and before init, which uses both the injected views and
        // this user.
        user = getIntent().getParcelableExtra("user");
        init();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(BaseEvent event) {
        if (event instanceof SetDNDEvent) {
            SetDNDEvent setDNDEvent = (SetDNDEvent) event;
            // Only user-level results change the switch. A successful non-user result just closes
            // the dialog, and any failure shows the event's error message.
            if (setDNDEvent.isSuccess) {
                if (setDNDEvent.isUser) {
                    // block true means muted, so it is negated into changeIsDND's not-muted flag.
                    changeIsDND(!setDNDEvent.block);
                    T.showShort(this, "设置成功");
                }
            } else {
                T.showShort(this, setDNDEvent.errorMessage);
            }
            ProgressDlgUtil.stopProgressDlg();
        }
    }

    private void init() {

        title_text.setText("聊天设置");
        dnd_name_key.setText("消息免打扰");
        delmsg_name_key.setText("清除聊天记录");
        PhotoUtils.noNetFillPic(chatUserHeader, user.imgUrl, user.jid, R.drawable.def_head_me);
        // The name falls back from remark name to nickname to mobile number; for example, an empty
        // remark and an empty nickname show the mobile number.
        chatUserName.setText(TextUtils.isEmpty(user.remarkName) ? (TextUtils.isEmpty(user.nickName) ? user.mobile : user.nickName) : user.remarkName);
        chatAddHeader.setBackgroundResource(R.drawable.ic_add_groupsetting);
        chatAddName.setText("添加");
        // A stored DND row for this jid means muted and no row means not muted, hence the null
        // test.
        DND dnd = CommonDBUtils.DndDb.find(user.jid, null);
        changeIsDND(dnd == null);
    }

    /**
     * flag is the inverse of the muted state: true sets isDND false and the closed image, false
     * sets isDND true and the open image.
     */
    private void changeIsDND(boolean flag) {
        if (flag) {
            isDND = false;
            chat_setting_dnd_iv.setImageResource(R.drawable.chatsetting_image_close);
        } else {
            isDND = true;
            chat_setting_dnd_iv.setImageResource(R.drawable.chatsetting_image_open);
        }
    }

    // the parent id applies to the first id only: the switch inside the do-not-disturb item
    @OnClick(parentId = R.id.chat_setting_dnd, value = {R.id.conversation_setting_iv, R.id.title_left_icon, R.id.chat_setting_add, R.id.chat_setting_del_msg, R.id.chat_setting_user})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.chat_setting_user:
                Intent intent = new Intent(this, VcardActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;
            case R.id.chat_setting_add:
                ArrayList<User> users = new ArrayList<User>();
                users.add(user);
                Intent groupIntent = new Intent(this, InitiateConversationActivity.class);
                groupIntent.putExtra("checkUserList",users);
                // The source extra marks this screen as the caller of
                // InitiateConversationActivity.
                groupIntent.putExtra("source","chatsettingactivity");
                startActivity(groupIntent);
                break;
            case R.id.chat_setting_del_msg:
                DialogUtils.getInstance().commonDialog(this, "警告：", "您是否确认删除与" + user.getUserNameShown() + "之间的聊天记录？", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the stored messages and then the conversation entry for this
                        // jid, and posts a RemoveMessageEvent carrying the jid to other
                        // subscribers.
                        CommonDBUtils.deleteOneUserChats(user.jid);
                        CommonDBUtils.deleteConversationById(user.jid);
                        RemoveMessageEvent event = new RemoveMessageEvent(user.jid);
                        EventBus.getDefault().post(event);
                        T.showShort(ChatSettingActivity.this, "聊天记录已清空！");
                    }
                }, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                break;
            case R.id.title_left_icon:
                finish();
                break;
            case R.id.conversation_setting_iv:
                ProgressDlgUtil.showProgressDlg("请稍候……", this, false);
                // The third argument is the negation of the current state, so the request asks for
                // the opposite state. The switch only changes when the SetDNDEvent reply arrives.
                new SetBlockMessageInterface().setBlockMessageExXI(user.jid, true, !isDND ? true : false);
                break;
        }
    }
}
