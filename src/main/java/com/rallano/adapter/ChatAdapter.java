/*
 * Binds chat messages to list rows for a one-to-one or group chat screen. It picks one of seven
 * row layouts from each message's type, its content type and whether the current user sent it.
 * getView dispatches through getItemViewType to one builder per layout, and each builder reuses a
 * recycled row through a tagged view holder. Shared helpers then fill the time header, avatar and
 * name, send status, and a long-press hook that stores the pressed message in the hosting
 * activity. Voice rows wire playback listeners and resume the running animation. Received image
 * rows show a cached thumbnail or start a background download whose callbacks persist the new
 * status and repaint the row only if it still shows that message.
 */
package com.rallano.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallano.R;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.GroupChatActivity;
import com.rallano.activity.ImageBrowserActivity;
import com.rallano.activity.VcardActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Message;
import com.rallano.bean.User;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ScreenUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.otherutils.TimeUtil;
import com.rallano.util.DisplayUtils;
import com.rallano.util.EbnewFilePathUtils;
import com.rallano.util.MyFileMessageUtils;
import com.rallano.util.filetransfer.VoicePlayClickListener;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.groupinterface.SearchMemberHistoryInterface;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads messages by position from the inherited list field handed to super(list); the hosting
 * context must be a ChatActivity or a GroupChatActivity, because several helpers cast it to one of
 * the two.
 */
public class ChatAdapter extends AbsCommonAdapter<Message> {
    /**
     * The hosting screen. registerForContextMenu casts it to GroupChatActivity when
     * isFromGroupChat is set and to ChatActivity otherwise, so any other context type fails with
     * ClassCastException on the first bind of a non-system row.
     */
    private Context context;
    /**
     * Copied from GroupChatActivity in the constructor and null for one-to-one chats; it keys the
     * local group-member lookup and the member history search in setLeftNameShownAndAvatar.
     */
    private String groupName;
    private boolean isShowTime = false;
    /**
     * True only when the adapter was built with a GroupChatActivity; it decides which activity
     * class registerForContextMenu and its long-press listener cast the context to.
     */
    private boolean isFromGroupChat = false;
    /**
     * Holds the same map reference as the activity's mGroupUserMap, taken at construction or at
     * the last refreshGroupUserMap call. It maps a sender username to an in-group nickname and may
     * be null, which makes rows fall back to the raw username.
     */
    private HashMap<String, String> mGroupUserMap;

    /**
     * Row kinds returned by getItemViewType. ListView keeps a separate recycle pool per kind, and
     * each id must stay below getViewTypeCount, so a new kind numbered 10 or higher needs that
     * count raised.
     */
    private static final int ITEM_TYPE_SYSTEM_MSG = 0;
    private static final int ITEM_TYPE_TEXT_LEFT = 1;// 文本消息来自别人
    private static final int ITEM_TYPE_TEXT_RIGHT = 2;// 文本消息来自自己
    private static final int ITEM_TYPE_VOICE_LEFT = 3;// 语音消息来自别人
    private static final int ITEM_TYPE_VOICE_RIGHT = 4;// 语音消息来自自己
    private static final int ITEM_TYPE_IMAGE_LEFT = 5;// 图片消息来自别人
    private static final int ITEM_TYPE_IMAGE_RIGHT = 6;   // 图片消息来自自己

    /**
     * Re-reads the activity's map after the activity has assigned a new one, so nickname lookups
     * use current data. It is valid only for a GroupChatActivity context; any other context throws
     * ClassCastException at the cast.
     */
    public void refreshGroupUserMap() {
        mGroupUserMap = ((GroupChatActivity) context).mGroupUserMap;
    }

    /**
     * Stores the list and context. For a group chat it captures the member map and group name
     * once, so a later reassignment of either field in the activity is not seen here until
     * refreshGroupUserMap runs (that method covers only the map).
     */
    public ChatAdapter(List<Message> list, Context context) {
        super(list);
        this.context = context;
        if (context instanceof GroupChatActivity) {
            isFromGroupChat = true;
            mGroupUserMap = ((GroupChatActivity) context).mGroupUserMap;
            groupName = ((GroupChatActivity) context).groupName;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as TEXT_RIGHT. A chat or groupchat message whose numeric content type is not 0, 1
        // or 2 therefore renders as an outgoing text bubble, whoever sent it.
        int msgType = ITEM_TYPE_TEXT_RIGHT;
        Message msg = list.get(position);
        // Any other type, null included, goes to the system row. Example: type chat, contenttype
        // "1", sent by someone else gives ITEM_TYPE_VOICE_LEFT; type groupchat, contenttype "2",
        // sent by the user gives ITEM_TYPE_IMAGE_RIGHT.
        if ("chat".equals(msg.type) || "groupchat".equals(msg.type)) {
            // contenttype must be a decimal integer string. A null or non-numeric value throws
            // NumberFormatException out of getView.
            int msgTypeTemp = Integer.parseInt(msg.contenttype);
            switch (msgTypeTemp) {
                case 0:
                    if (msg.isSender()) {
                        msgType = ITEM_TYPE_TEXT_RIGHT;// 文本
                    } else {
                        msgType = ITEM_TYPE_TEXT_LEFT;// 文本
                    }
                    break;
                case 1:
                    if (msg.isSender()) {
                        msgType = ITEM_TYPE_VOICE_RIGHT; // 音频
                    } else {
                        msgType = ITEM_TYPE_VOICE_LEFT; // 音频
                    }
                    break;
                case 2:
                    if (msg.isSender()) {
                        msgType = ITEM_TYPE_IMAGE_RIGHT; // 图片
                    } else {
                        msgType = ITEM_TYPE_IMAGE_LEFT; // 图片
                    }
                    break;
            }
        } else {
            msgType = ITEM_TYPE_SYSTEM_MSG; // 提示消息
        }
        return msgType;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest id getItemViewType returns, which is 6. Because the recycler
        // pools rows by id, the convertView each builder receives is always of its own layout, so
        // the tag cast there holds.
        return 10;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each builder below relies on a non-null convertView being a row of this same kind, which
        // the recycler guarantees through this id.
        int msgType = getItemViewType(position);
        switch (msgType) {
            case ITEM_TYPE_SYSTEM_MSG:
                convertView = getViewForSystemMsg(position, convertView,
                        parent);
                break;
            case ITEM_TYPE_TEXT_LEFT:
                convertView = getViewForTextMsgLeft(position, convertView,
                        parent);
                break;
            case ITEM_TYPE_TEXT_RIGHT:
                convertView = getViewForTextMsgRight(position, convertView,
                        parent);
                break;
            case ITEM_TYPE_VOICE_LEFT:
                convertView = getViewForVoiceMsgLeft(position, convertView,
                        parent);
                break;
            case ITEM_TYPE_VOICE_RIGHT:
                convertView = getViewForVoiceMsgRight(position, convertView,
                        parent);
                break;
            case ITEM_TYPE_IMAGE_LEFT:
                convertView = getViewForImageMsgLeft(position, convertView,
                        parent);
                break;
            case ITEM_TYPE_IMAGE_RIGHT:
                convertView = getViewForImageMsgRight(position, convertView,
                        parent);
                break;
        }
        return convertView;
    }

    private void showTime(TextView view, Message msg) {
        // Rows are recycled, so the header is hidden explicitly when isShowTime is false instead
        // of keeping whatever the previous message set. sendTime is parsed as a decimal long
        // before formatting, and a non-numeric value throws NumberFormatException.
        if (msg.isShowTime) {
            view.setVisibility(View.VISIBLE);
            view.setText(TimeUtil.getChatTime(Long.valueOf(msg.sendTime),
                    true));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 为View设置长按事件用作弹出上下文菜单
     *
     * @param view
     */
    private void registerForContextMenu(View view, final Message msg, final String userShownName) {
        // Registering lets the activity's context menu open on a long press. The listener set
        // below runs first and records which message, and which shown name, the menu will act on.
        if (isFromGroupChat) {
            ((GroupChatActivity) context).registerForContextMenu(view);
        } else {
            ((ChatActivity) context).registerForContextMenu(view);
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isFromGroupChat) {
                    ((GroupChatActivity) context).mMessageSelected = msg;
                    ((GroupChatActivity) context).mUserNameForMessageSelected = userShownName;
                } else {
                    ((ChatActivity) context).mMessageSelected = msg;
                    ((ChatActivity) context).mUserNameForMessageSelected = userShownName;
                }
                // Returning false leaves the long click unconsumed, so Android goes on to open the
                // context menu registered above once the selection is stored.
                return false;
            }
        });
    }

    private void handleVoiceAnimator(ImageView viewAnimator, final Message msg) {
        // Only the row whose message id equals the last played message restarts the animation, and
        // only while playback is on. Other rows keep the static icon set earlier in the same bind.
        if (VoicePlayClickListener.lastMessage != null && VoicePlayClickListener.isPlaying && (msg.id == VoicePlayClickListener.lastMessage.id)) {
            final ImageView view = viewAnimator;
            final int animationResource = msg.isSender() ? R.drawable.voice_to_icon : R.drawable.voice_from_icon;
            // Posted to the view's UI queue so it runs after the current bind. isPlaying is
            // checked again because playback may have stopped by then.
            viewAnimator.post(new Runnable() {
                @Override
                public void run() {
                    if (VoicePlayClickListener.isPlaying) {
                        view.setImageResource(animationResource);
                        // The cast requires both voice_to_icon and voice_from_icon to be animation
                        // drawables; a plain image resource would throw ClassCastException here.
                        AnimationDrawable voiceAnimation = (AnimationDrawable) view.getDrawable();
                        voiceAnimation.start();
                    }
                }
            });
        }
    }

    private void setRightAvatar(ImageView viewAvatar, final Message msg) {
        // Outgoing rows always show the signed-in user's image URL from the application instance,
        // with def_head_me on load error; msg is not read.
        Glide.with(context)
                .load(EbnewApplication.getInstance().myUser.imgUrl)
                .error(R.drawable.def_head_me)
                .into(viewAvatar);
    }

    private void setRightStatusAndProgressBar(TextView viewStatus, ProgressBar viewProgressBar, final Message msg) {

        viewStatus.setVisibility(View.GONE);// 重置时会重新判断是否应该显示
        viewProgressBar.setVisibility(View.GONE);// 重置时会重新判断是否应该显示
        // Status 1 shows only the spinner, and status 4 shows the status view with a retry
        // handler. Any other status leaves both hidden after the reset above.
        if (msg.status == 1) {
            viewProgressBar.setVisibility(View.VISIBLE);
        } else if (msg.status == 4) {
            viewStatus.setVisibility(View.VISIBLE);
            // Voice (1), image (2) and every other type except 4 and 5, text included, get a tap
            // listener that opens the resend dialog for this message. Only the image branch also
            // sets the status label text.
            if (msg.contenttype.equals("1")) {
                viewStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtils.getInstance().againSendMsgDialog(msg,
                                context);
                    }
                });
            } else if (msg.contenttype.equals("2")) {
                viewStatus.setText("失败");
                viewStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtils.getInstance().againSendMsgDialog(msg,
                                context);
                    }
                });
            } else if (msg.contenttype.equals("4")
                || msg.contenttype.equals("5")) {

            } else {
                viewStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.getInstance().againSendMsgDialog(msg,
                                context);
                    }
                });
            }
        }
    }

    /**
     * 左侧布局的
     *
     * @param viewAvatar
     * @param viewName
     * @param msg
     */
    private void setLeftNameShownAndAvatar(ImageView viewAvatar,
                                           TextView viewName, final Message msg) {
        // One-to-one chat: the avatar and the vCard it opens come from the activity's peer user,
        // not from the message sender.
        if (context instanceof ChatActivity) {
            viewAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VcardActivity.class);
                    intent.putExtra("user", ((ChatActivity) context).user);
                    context.startActivity(intent);
                }
            });

            PhotoUtils.noNetFillPic(viewAvatar,
                    ((ChatActivity) context).user.imgUrl, msg.username,
                    R.drawable.def_head_me);
        } else {// 群组聊天界面的Avatar处理
            // Group rows always show the name view, because a recycled row may come from a layout
            // state where it was hidden.
            viewName.setVisibility(View.VISIBLE);
            // Looks up the sender in the local group-member table by group name and the username
            // converted to a JID. A null result means the member is not stored locally, which
            // selects the branch further down.
            final GroupUser fromuser = CommonDBUtils.getGroupUserInfo(groupName, CommonUtils.userName2Jid(msg.username));
            if (fromuser != null) {
                // 本地数据库有用户头像信息
                PhotoUtils.fillPic(viewAvatar, fromuser.imgUrl, msg.username, R.drawable.def_head_me);
                if (isFromGroupChat) {
                    if (mGroupUserMap != null) {
                        // A non-empty map entry wins, otherwise the raw username is shown.
                        // Example: with map {alice: Al}, alice shows as Al, while bob, whose entry
                        // is absent or empty, shows as bob.
                        String temp = mGroupUserMap.get(msg.username);
                        String userNickNameInGroup;
                        if (TextUtils.isEmpty(temp)) {
                            userNickNameInGroup = msg.username;
                        } else {
                            userNickNameInGroup = temp;
                        }
                        viewName.setText(userNickNameInGroup);
                    } else {
                        viewName.setText(msg.username);
                    }
                }

                // fromuser is final so this handler can open the vCard of the stored member's
                // userName.
                viewAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VcardActivity.class);
                        User targetUser = new User(fromuser.userName);
                        intent.putExtra("user", targetUser);
                        context.startActivity(intent);
                    }
                });

            } else {
                // 本地数据库中没有用户头像信息
                if (isFromGroupChat) {
                    if (mGroupUserMap != null) {
                        String temp = mGroupUserMap.get(msg.username);
                        String userNickNameInGroup;
                        if (TextUtils.isEmpty(temp)) {
                            userNickNameInGroup = msg.username;
                        } else {
                            userNickNameInGroup = temp;
                        }
                        viewName.setText(userNickNameInGroup);
                    } else {
                        viewName.setText(msg.username);
                    }
                }
                // Each bind of a row whose sender is missing from the local table issues this
                // search for that single username in this group.
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(msg.username);
                SearchMemberHistoryInterface.getInstance().searchMemberHistoryExtXI(groupName, arrayList);
                viewAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VcardActivity.class);
                        // A bare username gets "@" plus the server address from UrlManager
                        // appended to form a JID, while a name already holding "@" is used as is.
                        // Example: bob becomes bob@ followed by the service IP.
                        User targetUser = new User(!msg.username.contains("@") ? msg.username + "@" + UrlManager.INSTANCE.getServiceIP() : msg.username);
                        intent.putExtra("user", targetUser);
                        context.startActivity(intent);
                    }
                });

            }
        }
    }

    private View getViewForTextMsgLeft(int position, View convertView,
                                       ViewGroup parent) {
        final Message msg = list.get(position);
        ViewHolder_TextMsg_Left viewHolder;
        // A null convertView means no row is available to recycle: inflate the layout, let
        // ViewUtils fill the @ViewInject fields, and keep the holder in the tag. Otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chat_text_left,
                    null);
            viewHolder = new ViewHolder_TextMsg_Left();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_TextMsg_Left) convertView.getTag();
        }

        showTime(viewHolder.chat_item_time, msg);
        // Runs before the context-menu hook, so the nickname text read there is the one just set
        // for this sender in group chats.
        setLeftNameShownAndAvatar(viewHolder.chat_item_left_header,
                viewHolder.chat_item_nickname, msg);
        viewHolder.chat_item_left_chattext.setText(msg.body);
        // Only the text bubble gets the long-press hook, and the recorded name is whatever the
        // nickname view shows at bind time.
        registerForContextMenu(viewHolder.chat_item_left_chattext, msg,
                viewHolder.chat_item_nickname.getText().toString());

        return convertView;
    }

    private View getViewForTextMsgRight(int position, View convertView,
                                        ViewGroup parent) {
        final Message msg = list.get(position);
        ViewHolder_TextMsg_Right viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chat_text_right,
                    null);
            viewHolder = new ViewHolder_TextMsg_Right();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_TextMsg_Right) convertView.getTag();
        }
        // Outgoing text rows share the same helpers as the other right-side rows: avatar, then
        // send status, then the context-menu hook.
        showTime(viewHolder.chat_item_time, msg);
        setRightAvatar(viewHolder.chat_item_right_header, msg);
        viewHolder.chat_item_right_chattext.setText(msg.body);
        setRightStatusAndProgressBar(viewHolder.chat_item_right_chat_status,
                viewHolder.chat_item_right_chat_progress, msg);

        // Outgoing rows record the signed-in user's shown name for the context menu instead of
        // reading a view's text.
        registerForContextMenu(viewHolder.chat_item_right_chattext, msg,
                EbnewApplication.getInstance().myUser.getUserNameShown());

        return convertView;
    }

    private View getViewForVoiceMsgLeft(int position, View convertView,
                                        ViewGroup parent) {
        final Message msg = list.get(position);
        ViewHolder_VoiceMsg_Left viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chat_voice_left,
                    null);
            viewHolder = new ViewHolder_VoiceMsg_Left();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_VoiceMsg_Left) convertView.getTag();
        }

        showTime(viewHolder.chat_item_time, msg);
        setLeftNameShownAndAvatar(viewHolder.chat_item_left_header,
                viewHolder.chat_item_nickname, msg);

        // Reset to the static icon and a hidden unread dot because a recycled row may carry the
        // previous voice message's state. handleVoiceMessageLeft shows the dot again when this
        // message needs it.
        viewHolder.chat_item_left_chat_image
                .setImageResource(R.drawable.chatfrom_voice_playing);

        viewHolder.chat_item_left_chat_unread_red
                .setVisibility(View.GONE);
        viewHolder.chat_item_left_chat_length.setText(msg.duration + "''");
        ViewGroup.LayoutParams para = viewHolder.chat_item_left_chat_image_background.getLayoutParams();
        // Bubble width grows linearly from 70dp at 0 seconds to 150dp at 60 seconds. Example: a
        // duration of 30 gives 70 + 80 / 60 * 30 = 110dp, converted to pixels. Durations over 60
        // go wider than 150dp, and a non-numeric duration throws NumberFormatException.
        para.width = (int) (ScreenUtils.dip2px(context, 70.0F) + (ScreenUtils
                .dip2px(context, 150.0F) - ScreenUtils.dip2px(context, 70.0F)) / 60.0 * Integer.parseInt(msg.duration));
        viewHolder.chat_item_left_chat_image_background.setLayoutParams(para);
        viewHolder.chat_item_left_chat_progress.setVisibility(View.GONE);

        // The spinner shows only for a status-2 message while VoicePlayClickListener's static
        // download flag is set. That flag is shared by all rows and is not tied to this message.
        if (msg.status == 2
                && VoicePlayClickListener.isDownloading) {
            viewHolder.chat_item_left_chat_progress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chat_item_left_chat_progress.setVisibility(View.GONE);
        }

        // Both the icon and its background get the context menu, matching the two views that start
        // playback.
        registerForContextMenu(viewHolder.chat_item_left_chat_image, msg,
                viewHolder.chat_item_nickname.getText().toString());
        registerForContextMenu(
                viewHolder.chat_item_left_chat_image_background, msg,
                viewHolder.chat_item_nickname.getText().toString());
        // Order matters: handleVoiceMessageLeft sets the icon and unread dot first, then
        // handleVoiceAnimator may replace the icon with the running animation for the message now
        // playing.
        handleVoiceMessageLeft(msg, viewHolder, position, convertView, false);
        handleVoiceAnimator(viewHolder.chat_item_left_chat_image, msg);
        return convertView;
    }

    private View getViewForVoiceMsgRight(int position, View convertView,
                                         ViewGroup parent) {
        final Message msg = list.get(position);
        ViewHolder_VoiceMsg_Right viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chat_voice_right,
                    null);
            viewHolder = new ViewHolder_VoiceMsg_Right();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_VoiceMsg_Right) convertView.getTag();
        }
        showTime(viewHolder.chat_item_time, msg);
        setRightAvatar(viewHolder.chat_item_right_header, msg);

        // Outgoing voice rows have no unread dot. Status and spinner come from
        // setRightStatusAndProgressBar using the voice status view.
        viewHolder.chat_item_right_chat_image
                .setImageResource(R.drawable.chatto_voice_playing);
        viewHolder.chat_item_right_chat_length.setText(msg.duration + "''");
        ViewGroup.LayoutParams para = viewHolder.chat_item_right_chat_image_background.getLayoutParams();
        // Same width rule as received voice rows: 70dp plus 80dp spread over 60 seconds.
        para.width = (int) (ScreenUtils.dip2px(context, 70.0F) + (ScreenUtils
                .dip2px(context, 150.0F) - ScreenUtils.dip2px(context, 70.0F)) / 60.0 * Integer.parseInt(msg.duration));
        viewHolder.chat_item_right_chat_image_background.setLayoutParams(para);
        setRightStatusAndProgressBar(viewHolder.chat_item_right_voice_status,
                viewHolder.chat_item_right_chat_progress, msg);

        registerForContextMenu(viewHolder.chat_item_right_chat_image, msg,
                EbnewApplication.getInstance().myUser.getUserNameShown());
        registerForContextMenu(
                viewHolder.chat_item_right_chat_image_background, msg,
                EbnewApplication.getInstance().myUser.getUserNameShown());

        // As on the left side, the static icon and click listeners are set before
        // handleVoiceAnimator, so the animation for the playing message is not overwritten.
        handleVoiceMessageRight(msg, viewHolder, position, convertView, true);
        handleVoiceAnimator(viewHolder.chat_item_right_chat_image, msg);
        return convertView;
    }

    private View getViewForImageMsgLeft(int position, View convertView,
                                        ViewGroup parent) {
        final Message msg = list.get(position);
        ViewHolder_ImageMsg_Left viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chat_image_left,
                    null);
            viewHolder = new ViewHolder_ImageMsg_Left();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_ImageMsg_Left) convertView.getTag();
        }
        showTime(viewHolder.chat_item_time, msg);
        setLeftNameShownAndAvatar(viewHolder.chat_item_left_header,
                viewHolder.chat_item_nickname, msg);

        // Only the image gets the long-press hook; its tap listener is set inside
        // handleImageMessageLeft.
        registerForContextMenu(viewHolder.chat_item_left_chat_image, msg,
                viewHolder.chat_item_nickname.getText().toString());

        handleImageMessageLeft(msg, viewHolder, position, convertView, true);
        return convertView;
    }

    private View getViewForImageMsgRight(int position, View convertView,
                                         ViewGroup parent) {
        final Message msg = list.get(position);
        ViewHolder_ImageMsg_Right viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chat_image_right,
                    null);
            viewHolder = new ViewHolder_ImageMsg_Right();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_ImageMsg_Right) convertView.getTag();
        }

        showTime(viewHolder.chat_item_time, msg);
        setRightAvatar(viewHolder.chat_item_right_header, msg);
        // Image rows use the layout's voice status view id to show send status and the resend tap.
        setRightStatusAndProgressBar(
                viewHolder.chat_item_right_voice_status,
                viewHolder.chat_item_right_chat_progress, msg);

        registerForContextMenu(viewHolder.chat_item_right_chat_image, msg,
                EbnewApplication.getInstance().myUser.getUserNameShown());

        handleImageMessageRight(msg, viewHolder, position, convertView, true);
        return convertView;
    }

    private View getViewForSystemMsg(int position, View convertView,
                                     ViewGroup parent) {
        final Message msg = list.get(position);
        ViewHolder_SystemMsg viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_chat_system_msg,
                    null);
            viewHolder = new ViewHolder_SystemMsg();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_SystemMsg) convertView.getTag();
        }
        showTime(viewHolder.chat_item_time, msg);
        // Made visible on every bind and filled with the message body as plain text. No avatar,
        // name or long-press hook is attached to system rows.
        viewHolder.chat_item_systemMsg.setVisibility(View.VISIBLE);
        viewHolder.chat_item_systemMsg.setText(msg.body);
        return convertView;
    }

    private void handleVoiceMessageLeft(final Message message,
                                        ViewHolder_VoiceMsg_Left holder, final int position,
                                        View convertView, final boolean isRight) {
        holder.chat_item_left_chat_image
                .setImageResource(R.drawable.chatfrom_voice_playing);
        // The context type decides which activity the listener receives. The icon and the
        // background each get their own listener for the same message, and left rows pass the
        // string "to".
        if (context instanceof ChatActivity) {
            holder.chat_item_left_chat_image
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_left_chat_image, this, (ChatActivity) context, "to",
                            holder.chat_item_left_chat_progress));
            holder.chat_item_left_chat_image_background
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_left_chat_image, this, (ChatActivity) context, "to",
                            holder.chat_item_left_chat_progress));
        }
        if (context instanceof GroupChatActivity) {
            holder.chat_item_left_chat_image
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_left_chat_image, this, (GroupChatActivity) context, "to",
                            holder.chat_item_left_chat_progress));
            holder.chat_item_left_chat_image_background
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_left_chat_image, this, (GroupChatActivity) context, "to",
                            holder.chat_item_left_chat_progress));
        }
        // A received voice message whose status is not 1 shows the download-style icon and the
        // unread dot. Status 1 keeps the plain icon set at the top of this method.
        if (!message.isSender()
                && (message.status != 1)) {
            holder.chat_item_left_chat_image
                    .setImageResource(R.drawable.chatfrom_voice_playing_download);
            holder.chat_item_left_chat_unread_red.setVisibility(View.VISIBLE);
        }
    }

    private void handleVoiceMessageRight(final Message message,
                                         ViewHolder_VoiceMsg_Right holder, final int position,
                                         View convertView, final boolean isRight) {
        holder.chat_item_right_chat_image
                .setImageResource(R.drawable.chatto_voice_playing);
        // Outgoing voice rows pass "from" and never show an unread state.
        if (context instanceof ChatActivity) {
            holder.chat_item_right_chat_image
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_right_chat_image, this, (ChatActivity) context, "from",
                            holder.chat_item_right_chat_progress));
            holder.chat_item_right_chat_image_background
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_right_chat_image, this, (ChatActivity) context, "from",
                            holder.chat_item_right_chat_progress));
        }
        if (context instanceof GroupChatActivity) {
            holder.chat_item_right_chat_image
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_right_chat_image, this, (GroupChatActivity) context, "from",
                            holder.chat_item_right_chat_progress));
            holder.chat_item_right_chat_image_background
                    .setOnClickListener(new VoicePlayClickListener(message,
                            holder.chat_item_right_chat_image, this, (GroupChatActivity) context, "from",
                            holder.chat_item_right_chat_progress));
        }

    }

    /**
     * 显示收到的图片消息, 缩略图不存在时下载
     *
     * @param convertView
     * @param position
     * @param msg
     * @param viewHolder
     * @param isRight
     */
    public void handleImageMessageLeft(final Message msg,
                                       final ViewHolder_ImageMsg_Left viewHolder, final int position,
                                       View convertView, final boolean isRight) {

        String url = msg.body;

        String shortFileName = MyFileMessageUtils.getShortFileName(url);
        final String thumbnailFileName;
        // The thumbnail directory depends on screen width from DisplayUtils: below 550 it is the
        // small cache, otherwise the medium cache. Example: width 480 reads from the small path
        // and width 1080 from the medium path, both ending in the URL's short file name.
        if (DisplayUtils.getScreenWidth(context) < 550) {
            // 使用最小档的显示
            thumbnailFileName = EbnewFilePathUtils
                    .get().getThumbnailCachePath_Small()
                    + shortFileName;
        } else {
            thumbnailFileName = EbnewFilePathUtils
                    .get().getThumbnailCachePath_Medium()
                    + shortFileName;
        }

        // The full-size path is the image cache plus the same short name, and it is what the image
        // browser receives on tap.
        final String originalFileName = EbnewFilePathUtils.get()
                .getImageCachePath()
                + shortFileName;

        // Always true when reached from getViewForImageMsgLeft, since getItemViewType sends only
        // messages the user did not send to that builder.
        if (!msg.isSender()) {
            // Records which message this holder now shows. Every posted callback below compares
            // against it, so a recycled row is never painted with an older message's download
            // result.
            viewHolder.boundMsg = msg;
            viewHolder.chat_item_left_chat_image.setVisibility(View.VISIBLE);
            // Initial picture by status: 1 shows the thumbnail URI, 3 shows the error image, and
            // 0, 2 or any other value shows the not-downloaded image. The file check below may
            // replace it.
            switch (msg.status) {
                case 0:

                    viewHolder.chat_item_left_chat_image
                            .setImageResource(R.drawable.image_not_download);
                    break;
                case 1:
                    Uri uri = Uri.parse(thumbnailFileName);
                    viewHolder.chat_item_left_chat_image
                            .setImageURI(uri);
                    break;
                case 2:
                    viewHolder.chat_item_left_chat_image
                            .setImageResource(R.drawable.image_not_download);
                    break;
                case 3:
                    viewHolder.chat_item_left_chat_image
                            .setImageResource(R.drawable.image_error_download);
                    break;
                default:
                    viewHolder.chat_item_left_chat_image
                            .setImageResource(R.drawable.image_not_download);
                    break;
            }
            // The spinner is hidden on every bind and shown again only when a download actually
            // starts below.
            viewHolder.chat_item_left_chat_progress.setVisibility(View.GONE);

            viewHolder.chat_item_left_chat_image
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    ImageBrowserActivity.class);
                            // The browser receives the message's database table name and id, a
                            // remotePath flag of 1 only for group chats, and the full-size path.
                            intent.putExtra("TableName",
                                    msg.getTableNameInDB());
                            intent.putExtra("MsgKey", msg.id);
                            if (context instanceof GroupChatActivity) {
                                intent.putExtra("remotePath", 1);
                            }
                            intent.putExtra("filePath", originalFileName);
                            context.startActivity(intent);
                        }
                    });

            File thumbnailFile = new File(thumbnailFileName);
            // When the thumbnail file exists it is shown, whatever the status, and the overlay
            // view above it is sized to the thumbnail's intrinsic width and height.
            if (thumbnailFile.exists()) {
                Uri uri = Uri.parse(thumbnailFileName);
                viewHolder.chat_item_left_chat_image
                        .setImageURI(uri);
                Drawable d = viewHolder.chat_item_left_chat_image
                        .getDrawable();
                int height = d.getIntrinsicHeight();
                int width = d.getIntrinsicWidth();
                ViewGroup.LayoutParams para;
                para = viewHolder.chat_item_left_chat_image_top
                        .getLayoutParams();
                para.width = width;
                para.height = height;
                viewHolder.chat_item_left_chat_image_top
                        .setLayoutParams(para);
            } else {
                // With no file on disk, statuses 3 and 1 return without a download. A failed image
                // is therefore not retried by rebinding, and a status-1 message keeps the
                // thumbnail URI from the switch.
                if (msg.status == 3) {
                    // 下载失败或文件已损坏
                    return;
                }
                if (msg.status == 1) {
                    // 已标记为下载成功
                    return;
                }
                // 文件不存在于缓存路径.需要重新下载
                MyFileMessageUtils.DownloadFileMessage thread = new MyFileMessageUtils.DownloadFileMessage(
                        msg,
                        new MyFileMessageUtils.IUpYunTheadCallback() {
                            // The database write is wrapped in a CommonCallBack with what =
                            // CHILD_THREAD and handed to ThreadUtils, not run directly inside the
                            // download callback. The table is chosen from the message's fromUser.
                            private void saveDb(final Message message) {
                                final DbUtils db = CommonDBUtils.getDbUtils();
                                android.os.Message obtain = android.os.Message.obtain();
                                obtain.what = XmppCallback.CHILD_THREAD;
                                obtain.obj = new CommonCallBack() {
                                    @Override
                                    public void callBack() {
                                        try {
                                            db.saveOrUpdate(
                                                    message,
                                                    CommonDBUtils.getMsgTableName(msg.fromUser));
                                        } catch (DbException e) {
                                            // A failed write is only printed; the status already
                                            // set on the in-memory message stays changed either
                                            // way.
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                ThreadUtils.checkThreadAndSendMsg(obtain);
                            }

                            @Override
                            public void onSuccess() {
                                // The original path is rebuilt from the name without its suffix
                                // plus the suffix, so it matches the cache layout used when the
                                // file was fetched. The thumbnail goes to the path this row reads.
                                String urlString = msg.body;
                                String shortName = MyFileMessageUtils
                                        .getShortFileName(urlString);
                                String fileSuffix = MyFileMessageUtils
                                        .getFileSuffix(shortName);
                                String md5 = MyFileMessageUtils
                                        .getFileNameOnly(shortName);
                                String originalFilePath = EbnewFilePathUtils
                                        .get().getImageCachePath()
                                        + md5
                                        + fileSuffix;

                                String thumbNailFilePath = thumbnailFileName;
                                // Decodes a medium thumbnail from the downloaded original and
                                // writes it to this row's thumbnail path. A false result from
                                // saveImage is treated as a corrupt download.
                                Bitmap bitmap = MyFileMessageUtils
                                        .getThumbnail_Medium(originalFilePath);
                                boolean isOk = MyFileMessageUtils.saveImage(
                                        bitmap, thumbNailFilePath);
                                if (!isOk) {
                                    // 文件已损坏
                                    File file = new File(originalFilePath);
                                    file.delete();
                                    File file1 = new File(thumbNailFilePath);
                                    file1.delete();
                                    bitmap.recycle();
                                    // The status is set on the shared Message object before
                                    // saving, so a later bind of the same message sees the new
                                    // value even before the database write runs.
                                    msg.status = 3;
                                    saveDb(msg);
                                    viewHolder.chat_item_left_chat_image
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Skips the repaint when the holder has since been
                                                    // rebound to another message; the saved status still
                                                    // applies when this message is shown again.
                                                    if (viewHolder.boundMsg != msg) return;
                                                    viewHolder.chat_item_left_chat_image
                                                            .setImageResource(R.drawable.image_error_download);
                                                    viewHolder.chat_item_left_chat_progress
                                                            .setVisibility(View.GONE);
                                                }
                                            });
                                } else {
                                    // 下载成功.
                                    bitmap.recycle();
                                    // Status 1 makes later binds skip downloading, and the repaint
                                    // below shows the thumbnail just written.
                                    msg.status = 1;
                                    saveDb(msg);
                                    viewHolder.chat_item_left_chat_image
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (viewHolder.boundMsg != msg) return;
                                                    Uri uri = Uri
                                                            .parse(thumbnailFileName);
                                                    viewHolder.chat_item_left_chat_image
                                                            .setImageURI(uri);
                                                    viewHolder.chat_item_left_chat_progress
                                                            .setVisibility(View.GONE);
                                                }
                                            });
                                }

                            }

                            @Override
                            public void onError() {
                                // On a download error the status becomes 3 and is persisted, and
                                // the row shows the error image only if it still holds this
                                // message.
                                msg.status = 3;
                                saveDb(msg);
                                viewHolder.chat_item_left_chat_image
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (viewHolder.boundMsg != msg) return;
                                                viewHolder.chat_item_left_chat_image
                                                        .setImageResource(R.drawable.image_error_download);
                                                viewHolder.chat_item_left_chat_progress
                                                        .setVisibility(View.GONE);
                                            }
                                        });
                            }
                        });
                // The download starts only with a network connection. Without one nothing runs,
                // the placeholder stays, and the next bind checks again. Each bind that reaches
                // here with no file and a status other than 1 or 3 starts a new download thread.
                if (CommonUtils
                        .isNetWorkConnected(EbnewApplication.getInstance())) {
                    thread.start();
                    // Posted so the spinner appears after the current bind, which hid it near the
                    // top of this method.
                    viewHolder.chat_item_left_chat_progress
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.chat_item_left_chat_progress
                                            .setVisibility(View.VISIBLE);
                                }
                            });
                }
            }
        }

    }

    public void handleImageMessageRight(final Message msg,
                                        final ViewHolder_ImageMsg_Right viewHolder, final int position,
                                        View convertView, final boolean isRight) {

        String url = msg.body;

        String shortFileName = MyFileMessageUtils.getShortFileName(url);
        final String thumbnailFileName;
        // Uses the same width rule and path layout as the received side, so a thumbnail and the
        // tap target match for both directions.
        if (DisplayUtils.getScreenWidth(context) < 550) {
            // 使用最小档的显示
            thumbnailFileName = EbnewFilePathUtils
                    .get().getThumbnailCachePath_Small()
                    + shortFileName;
        } else {
            thumbnailFileName = EbnewFilePathUtils
                    .get().getThumbnailCachePath_Medium()
                    + shortFileName;
        }
        final String originalFileName = EbnewFilePathUtils.get()
                .getImageCachePath()
                + shortFileName;
        viewHolder.chat_item_right_chat_image.setVisibility(View.VISIBLE);
        viewHolder.chat_item_right_chat_image_top.setVisibility(View.VISIBLE);
        // Sent images are shown straight from the thumbnail path. There is no status switch or
        // download branch here.
        Uri uri = Uri.parse(thumbnailFileName);
        viewHolder.chat_item_right_chat_image
                .setImageURI(uri);
        Drawable d = viewHolder.chat_item_right_chat_image
                .getDrawable();
        // A missing or unreadable thumbnail leaves no drawable, so the overlay is sized 0 by 0
        // instead of throwing a NullPointerException.
        int height = d != null ? d.getIntrinsicHeight() : 0;
        int width = d != null ? d.getIntrinsicWidth() : 0;
        ViewGroup.LayoutParams para;
        para = viewHolder.chat_item_right_chat_image_top
                .getLayoutParams();
        para.width = width;
        para.height = height;
        viewHolder.chat_item_right_chat_image_top
                .setLayoutParams(para);
        // The tap opens the same browser with the same extras as received images.
        viewHolder.chat_item_right_chat_image
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                ImageBrowserActivity.class);
                        intent.putExtra("TableName", msg.getTableNameInDB());
                        intent.putExtra("MsgKey", msg.id);
                        if (context instanceof GroupChatActivity) {
                            intent.putExtra("remotePath", 1);
                        }
                        intent.putExtra("filePath", originalFileName);
                        context.startActivity(intent);
                    }
                });
    }

    class ViewHolder_TextMsg_Left {
        @ViewInject(R.id.chat_item_time)
        TextView chat_item_time;

        @ViewInject(R.id.chat_item_left_header)
        ImageView chat_item_left_header;

        @ViewInject(R.id.chat_item_left_chattext)
        TextView chat_item_left_chattext;

        @ViewInject(R.id.chat_item_nickname)
        TextView chat_item_nickname;

        @ViewInject(R.id.chat_item_left_chat_progress)
        ProgressBar chat_item_left_chat_progress;
    }

    /**
     * Holds the views of a received voice row; the image and background both carry playback and
     * context-menu listeners.
     */
    class ViewHolder_VoiceMsg_Left {
        @ViewInject(R.id.chat_item_time)
        TextView chat_item_time;

        @ViewInject(R.id.chat_item_left_header)
        ImageView chat_item_left_header;

        @ViewInject(R.id.chat_item_left_chat_image)
        ImageView chat_item_left_chat_image;

        @ViewInject(R.id.chat_item_left_chat_image_background)
        ImageView chat_item_left_chat_image_background;

        @ViewInject(R.id.chat_item_nickname)
        TextView chat_item_nickname;

        @ViewInject(R.id.chat_item_left_chat_unread_red)
        ImageView chat_item_left_chat_unread_red;

        @ViewInject(R.id.chat_item_left_chat_length)
        TextView chat_item_left_chat_length;

        @ViewInject(R.id.chat_item_left_chat_progress)
        ProgressBar chat_item_left_chat_progress;
    }

    /**
     * Holds the views of a sent text row, including the status view and spinner driven by
     * setRightStatusAndProgressBar.
     */
    class ViewHolder_TextMsg_Right {
        @ViewInject(R.id.chat_item_time)
        TextView chat_item_time;

        @ViewInject(R.id.chat_item_right_header)
        ImageView chat_item_right_header;

        @ViewInject(R.id.chat_item_right_chattext)
        TextView chat_item_right_chattext;

        @ViewInject(R.id.chat_item_right_chat_status)
        TextView chat_item_right_chat_status;

        @ViewInject(R.id.chat_item_right_chat_progress)
        ProgressBar chat_item_right_chat_progress;
    }

    /**
     * Holds the views of a sent voice row; chat_item_right_voice_status is the send-status view
     * for this layout.
     */
    class ViewHolder_VoiceMsg_Right {
        @ViewInject(R.id.chat_item_time)
        TextView chat_item_time;

        @ViewInject(R.id.chat_item_right_header)
        ImageView chat_item_right_header;

        @ViewInject(R.id.chat_item_right_chat_image)
        ImageView chat_item_right_chat_image;

        @ViewInject(R.id.chat_item_right_chat_image_background)
        ImageView chat_item_right_chat_image_background;

        @ViewInject(R.id.chat_item_right_chat_length)
        TextView chat_item_right_chat_length;

        @ViewInject(R.id.chat_item_nickname)
        TextView chat_item_nickname;

        @ViewInject(R.id.chat_item_right_voice_status)
        TextView chat_item_right_voice_status;

        @ViewInject(R.id.chat_item_right_chat_progress)
        ProgressBar chat_item_right_chat_progress;
    }

    /**
     * Holds the views of a received image row, plus the message last bound to it.
     */
    class ViewHolder_ImageMsg_Left {
        @ViewInject(R.id.chat_item_time)
        TextView chat_item_time;

        @ViewInject(R.id.chat_item_left_header)
        ImageView chat_item_left_header;

        @ViewInject(R.id.chat_item_nickname)
        TextView chat_item_nickname;

        @ViewInject(R.id.chat_item_left_chat_image)
        ImageView chat_item_left_chat_image;

        @ViewInject(R.id.chat_item_left_chat_image_top)
        ImageView chat_item_left_chat_image_top;

        @ViewInject(R.id.chat_item_left_chat_progress)
        ProgressBar chat_item_left_chat_progress;

        /**
         * Set in handleImageMessageLeft on every bind and read by the posted download callbacks to
         * detect that the row now shows another message.
         */
        Message boundMsg;
    }

    /**
     * Holds the views of a sent image row; status goes through chat_item_right_voice_status like
     * sent voice rows.
     */
    class ViewHolder_ImageMsg_Right {
        @ViewInject(R.id.chat_item_time)
        TextView chat_item_time;

        @ViewInject(R.id.chat_item_right_header)
        ImageView chat_item_right_header;

        @ViewInject(R.id.chat_item_right_chat_image)
        ImageView chat_item_right_chat_image;

        @ViewInject(R.id.chat_item_right_chat_image_top)
        ImageView chat_item_right_chat_image_top;

        @ViewInject(R.id.chat_item_right_voice_status)
        TextView chat_item_right_voice_status;

        @ViewInject(R.id.chat_item_right_chat_progress)
        ProgressBar chat_item_right_chat_progress;
    }

    /**
     * Holds the views of a system row: the time header and the body text.
     */
    class ViewHolder_SystemMsg {
        @ViewInject(R.id.chat_item_time)
        TextView chat_item_time;

        @ViewInject(R.id.chat_item_systemMsg)
        TextView chat_item_systemMsg;
    }
}
