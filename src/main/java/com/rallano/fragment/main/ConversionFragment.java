/*
 * Shows the conversation list read from the local database and keeps it current. EventBus
 * registration runs from onCreate to onDestroy. Remark-name changes patch the remark map and
 * redraw the list; another user's vcard or a new message triggers refresh. refresh updates the
 * unread badge, refills the list the adapter holds, and switches between the list and an
 * empty-state image. A ContentObserver on the roster header URI, onResume, and becoming visible
 * also call refresh. Tapping a row opens a screen chosen by msgType, and a long press offers
 * deletion.
 */
package com.rallano.fragment.main;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallano.R;
import com.rallano.activity.AppDetailActivity;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.ConversationSearchFgActivity;
import com.rallano.activity.GroupChatActivity;
import com.rallano.activity.InitiateConversationActivity;
import com.rallano.activity.MainActivity;
import com.rallano.adapter.ConversationAdapter;
import com.rallano.base.AbsBaseFragment;
import com.rallano.bean.Conversation;
import com.rallano.bean.Message;
import com.rallano.bean.User;
import com.rallano.event.BaseEvent;
import com.rallano.event.GetVCardEvent;
import com.rallano.event.NewMessageEvent;
import com.rallano.event.RemarkNameChangedEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.SearchFilter;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class ConversionFragment extends AbsBaseFragment {

    public ListView conversation_lv;
    private ImageView iv_actionbar_list, iv_actionbar_search;
    private ImageView conversation_null_iv;
    /**
     * The adapter holds this same List instance, so refresh clears and refills it in place instead
     * of assigning a new list.
     */
    private List<Conversation> conversations;
    private ConversationAdapter conversationAdapter;
    private ContentObserver headerObserver;
    private SearchFilter<Conversation> searchFilter;
    private HashMap<String, String> mJidAndRemarkMapInRoster;  // 当前好友列表中好友JID与备注的对应关系


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The remark map is loaded once here. Afterwards only RemarkNameChangedEvent keeps it in
        // sync.
        mJidAndRemarkMapInRoster = CommonDBUtils.getAllUserInRoster();
    }

    @Override
    public void onDestroy() {
        unregisterForContextMenu(conversation_lv);
        getActivity().getContentResolver().unregisterContentObserver(headerObserver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread, so it may touch the adapter and views directly.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof RemarkNameChangedEvent) {
            RemarkNameChangedEvent detailEvent = (RemarkNameChangedEvent) event;
            // put overwrites any earlier remark for the same jid before the map is pushed to the
            // adapter again.
            mJidAndRemarkMapInRoster.put(detailEvent.jid, detailEvent.remarkName);
            conversationAdapter.refreshGroupUserMap(mJidAndRemarkMapInRoster);
            conversationAdapter.notifyDataSetChanged();
        } else if (event instanceof GetVCardEvent) {
            GetVCardEvent getVCardEvent = (GetVCardEvent) event;
            // Only vcards fetched for other users refresh the list; this client's own vcard is
            // ignored.
            if (VcardInterface.VcardEntrance.OTHER_VCARD.equals(getVCardEvent.vcardEntrance)) {
                refresh();
            }
        } else if (event instanceof NewMessageEvent) {
            refresh();
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        iv_actionbar_list = (ImageView) contentView.findViewById(R.id.iv_actionbar_list);
        iv_actionbar_search = (ImageView) contentView.findViewById(R.id.iv_actionbar_search);
        iv_actionbar_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发起会话
                startActivity(new Intent(getActivity(), InitiateConversationActivity.class));
            }
        });
        iv_actionbar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 会话搜索
                Intent intent = new Intent(getActivity(), ConversationSearchFgActivity.class);
                startActivity(intent);
            }
        });
        conversation_lv = (ListView) contentView.findViewById(R.id.conversation_lv);
        conversation_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Treats the row id as an index into conversations, so this relies on the adapter
                // returning the position as the item id.
                Conversation cvsation = conversations.get((int) id);
                // msgType 1 opens a single chat, 2 a group chat and 3 an app account. Any other
                // value does nothing.
                if (cvsation.msgType == 1) { // 单聊
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    User user = new User(cvsation.id).getVcardUser();
                    // Without a cached vcard, a minimal User is built from the conversation id and
                    // nickname so ChatActivity still gets a jid.
                    if (user == null) {
                        user = new User();
                        user.jid = cvsation.id;
                        user.nickName = cvsation.nickname;
                    }
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else if (cvsation.msgType == 2) { // 群聊
                    Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                    intent.putExtra("groupName", cvsation.id);// 群名称
                    intent.putExtra("nickName", cvsation.nickname);// 群备注
                    startActivity(intent);
                } else if (cvsation.msgType == 3) { // 应用号
                    Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                    intent.putExtra("rootID", cvsation.id);
                    intent.putExtra("title", cvsation.nickname);
                    startActivity(intent);
                }
            }
        });
        conversation_null_iv = (ImageView) contentView.findViewById(R.id.conversation_null_iv);
        conversations = CommonDBUtils.getConversations();
        conversationAdapter = new ConversationAdapter(conversations, searchFilter, getActivity());
        conversationAdapter.refreshGroupUserMap(mJidAndRemarkMapInRoster);
        conversation_lv.setAdapter(conversationAdapter);
        // With a null Handler, onChange arrives off the UI thread, so refresh is posted to the UI
        // thread.
        headerObserver = new ContentObserver(null) {

            @Override
            public void onChange(boolean selfChange) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        // Passing false means only notifications for this exact URI are observed, not URIs below
        // it.
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://ebnew/rosterchange/header"), false,
                headerObserver);
        registerForContextMenu(conversation_lv);
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When fragments are switched by show/hide, onResume does not run, so becoming visible
        // again must refresh.
        if (!hidden) {
            refresh();
        }
    }

    public void refresh() {
        // 更新红点
        int count = CommonDBUtils.findAllConversationRedCount();
        // An unread count of 0 is passed as -1 instead of 0; any positive count is passed as is.
        if (count == 0) {
            ((MainActivity) getActivity()).setRedPoint(1, -1);
        } else {
            ((MainActivity) getActivity()).setRedPoint(1, count);
        }

        // 更新消息列表
        conversations.clear();
        conversations.addAll(CommonDBUtils.getConversations());
        conversationAdapter.notifyDataSetChanged();
        // Emptiness is decided by a second getConversations query rather than by the list just
        // loaded.
        if (CommonDBUtils.getConversations().size() == 0) {
            conversation_null_iv.setVisibility(View.VISIBLE);
            conversation_lv.setVisibility(View.INVISIBLE);
        } else {
            conversation_null_iv.setVisibility(View.GONE);
            conversation_lv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only one menu item exists, so onContextItemSelected does not check which item was
        // chosen.
        menu.add("删除");
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Same id-as-index assumption as the click handler.
        int position = (int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
        try {
            // The conversation row is deleted first, then its per-conversation message table named
            // "msg" plus jidRemoveAt(id). Both steps read conversations.get(position) before
            // refresh reloads the list.
            CommonDBUtils.getDbUtils().delete((conversations.get(position)), null);
            CommonDBUtils.getDbUtils().dropTable(Message.class, "msg" + CommonUtils.jidRemoveAt(conversations.get(position).id));
            // refresh runs only if both database steps succeed. After a DbException the list keeps
            // its old contents.
            refresh();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }
}
