/*
 * Shows the conversation list read from the local database, under a title bar with a popup menu, a
 * search button and a red-point icon that opens the contacts screen. initView loads the
 * conversations into one list shared with ConversationAdapter; refresh clears and refills it,
 * updates the main activity's red-point count and toggles the empty layout. Refreshes come from
 * onResume, from unhiding, from EventBus events and from a content observer on the roster header
 * URI, while a broadcast updates the title icon's tip count. Long-pressing a row offers deletion
 * of that conversation and its chats, and onActivityResult handles scan results.
 */
package com.rallano.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallano.R;
import com.rallano.activity.AppDetailActivity;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.ContainerActivity;
import com.rallano.activity.ConversationSearchFgActivity;
import com.rallano.activity.GroupChatActivity;
import com.rallano.activity.MainActivity;
import com.rallano.adapter.ConversationAdapter;
import com.rallano.base.AbsBaseFragment;
import com.rallano.bean.Conversation;
import com.rallano.bean.User;
import com.rallano.event.BaseEvent;
import com.rallano.event.DownloadAvatarSuccessEvent;
import com.rallano.event.GetVCardEvent;
import com.rallano.event.GroupListChangeEvent;
import com.rallano.event.NewMessageEvent;
import com.rallano.event.RemarkNameChangedEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.PopupWindowUtils;
import com.rallano.otherutils.SearchFilter;
import com.rallano.qrcode.QRcodeFailedActivity;
import com.rallano.view.RedPointImgView;
import com.rallano.xmpp.baseinterface.VcardInterface;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class ConversationFragment extends AbsBaseFragment {
    /**
     * 聊天列表适配器
     */
    private ConversationAdapter conversationAdapter;
    public ListView conversation_lv;
    /**
     * Shared with conversationAdapter; refresh refills this same instance, and the click and
     * context-menu handlers index it by list-item id.
     */
    private List<Conversation> conversations;
    /**
     * Registered in initView for the header URI and unregistered in onDestroy.
     */
    private ContentObserver headerObserver;

    //数据库中所有的联系人列表
    private HashMap<String, String> mJidAndRemarkMapInRoster;

    private ImageView iv_actionbar_list;
    private ImageView iv_actionbar_search;
    private RedPointImgView title_left_icon;
    private RelativeLayout titleView;
    private RelativeLayout conversation_null_rl;

    //聊天列表的搜索
    private SearchFilter<Conversation> searchFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        //收到红点刷新的广播后更新红点
        getActivity().registerReceiver(redPointRefreshReceiver,
                new IntentFilter("action_red_point"));
        // The roster map is loaded once here; later remark changes patch single entries through
        // onEventMainThread instead of reloading the whole map.
        mJidAndRemarkMapInRoster = CommonDBUtils.getAllUserInRoster();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations: the receiver and EventBus were registered in onCreate, and the
        // context menu and content observer in initView.
        unregisterForContextMenu(conversation_lv);
        getActivity().getContentResolver().unregisterContentObserver(headerObserver);
        getActivity().unregisterReceiver(redPointRefreshReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread through EventBus. A remark change patches only the map and redraws
     * rows without reloading conversations; a GetVCardEvent reloads only when its entrance is
     * OTHER_VCARD; new messages, avatar downloads and group-list changes always reload.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof RemarkNameChangedEvent){
            //更新当前的通讯录
            RemarkNameChangedEvent detailEvent = (RemarkNameChangedEvent)event;
            mJidAndRemarkMapInRoster.put(detailEvent.jid, detailEvent.remarkName);
            conversationAdapter.refreshGroupUserMap(mJidAndRemarkMapInRoster);
            conversationAdapter.notifyDataSetChanged();
        }else if (event instanceof GetVCardEvent) {
            GetVCardEvent getVCardEvent = (GetVCardEvent) event;
            if (VcardInterface.VcardEntrance.OTHER_VCARD.equals(getVCardEvent.vcardEntrance)) {
                refresh();
            }
        } else if (event instanceof NewMessageEvent) {
            refresh();
        } else if (event instanceof DownloadAvatarSuccessEvent) {
            refresh();
        } else if (event instanceof GroupListChangeEvent) {
            refresh();
        }
    }

    /**
     * 小红点的更新广播
     */
    BroadcastReceiver redPointRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing, -1 is passed to setTipsCount.
            int tipCount = intent.getIntExtra("action_red_point_count", -1);
            title_left_icon.setTipsCount(tipCount);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理扫描结果
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    qrcodeFailed();
                } else if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    String webRegex = "^((https|http|ftp)?:\\/\\/)[^\\s]+";
                    if (result.matches(webRegex)) // 网络链接
                    {
                        BizmateWebViewActivity.launch(getActivity(), result);
                    } else {
                        qrcodeFailed();
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    qrcodeFailed();
                }
            } else {
                qrcodeFailed();
            }
        }
    }


    /**
     * Opens QRcodeFailedActivity for every scan result that cannot be used.
     */
    private void qrcodeFailed() {
        Intent intent = new Intent(getActivity(), QRcodeFailedActivity.class);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        // Reloads on return to the foreground; show and hide switching is covered by
        // onHiddenChanged.
        refresh();
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refresh();
        }
    }

    public void refresh() {
        //直接从数据库里面查询小红点的数量
        int count = CommonDBUtils.findAllConversationRedCount();
        if (count == 0) {
            ((MainActivity) getActivity()).setRedPoint(2, -1);
        } else {
            ((MainActivity) getActivity()).setRedPoint(2, count);
        }
        // Refilled in place so the adapter keeps its reference; emptiness is then checked with a
        // fresh query rather than with the refilled list.
        conversations.clear();
        conversations.addAll(CommonDBUtils.getConversations());
        conversationAdapter.notifyDataSetChanged();
        if (CommonDBUtils.getConversations().size() == 0) {
            conversation_null_rl.setVisibility(View.VISIBLE);
            conversation_lv.setVisibility(View.INVISIBLE);
        } else {
            conversation_null_rl.setVisibility(View.GONE);
            conversation_lv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu has one item only, so onContextItemSelected treats any selection as delete.
        menu.add("删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row comes from the menu info's id and is used as an index into conversations; both
        // the conversation record and that user's chats are deleted by the conversation id before
        // refresh rebuilds the list.
        int position = (int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
        // 删除会话数据
        CommonDBUtils.deleteConversationById(conversations.get(position).id);
        // 删除聊天数据
        CommonDBUtils.deleteOneUserChats(conversations.get(position).id);
        refresh();
        return super.onContextItemSelected(item);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragmeng_conversation;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        titleView = (RelativeLayout) view.findViewById(R.id.titleView);
        iv_actionbar_list = (ImageView) view.findViewById(R.id.iv_actionbar_list);
        iv_actionbar_search = (ImageView) view.findViewById(R.id.iv_actionbar_search);
        title_left_icon = (RedPointImgView) view.findViewById(R.id.iv_to_contact);
        conversation_lv = (ListView) view.findViewById(R.id.conversation_lv);
        conversation_null_rl = (RelativeLayout) view.findViewById(R.id.conversation_null_rl);
        iv_actionbar_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowUtils.showPopupWindow(getActivity(), ConversationFragment.this, iv_actionbar_list);
            }
        });
        iv_actionbar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 会话列表界面上的搜索
                Intent intent = new Intent(getActivity(), ConversationSearchFgActivity.class);
                startActivity(intent);
            }
        });
        conversation_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // msgType selects the target: 1 opens ChatActivity, 2 opens GroupChatActivity, 3
                // opens AppDetailActivity, and other values do nothing.
                Conversation cvsation = conversations.get((int) id);
                int msgType = cvsation.msgType;
                if (msgType == 1) {
                    // 单聊
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // Uses the stored vCard user if one exists; otherwise builds a minimal User
                    // from the conversation's id and nickname, so ChatActivity always receives a
                    // user extra.
                    User user = new User(cvsation.id).getVcardUser();
                    if (user == null) {
                        user = new User();
                        user.jid = cvsation.id;
                        user.nickName = cvsation.nickname;
                    }
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else if (msgType == 2) {
                    // 群聊
                    Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                    // 往群聊跳转 携带两个参数
                    intent.putExtra("groupName", cvsation.id);
                    intent.putExtra("nickName", cvsation.nickname);
                    startActivity(intent);
                } else if (msgType == 3) {
                    //应用
                    Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                    intent.putExtra("appID", cvsation.id);
                    intent.putExtra("title", cvsation.nickname);
                    startActivity(intent);
                }
            }
        });
        conversations = CommonDBUtils.getConversations();
        // The adapter receives the same conversations list that refresh later refills, and the
        // roster map is pushed right after construction so remark names are available on the first
        // draw.
        conversationAdapter = new ConversationAdapter(conversations,searchFilter, getActivity());
        conversationAdapter.refreshGroupUserMap(mJidAndRemarkMapInRoster);
        conversation_lv.setAdapter(conversationAdapter);
        // With a null Handler, onChange may run off the UI thread, so the refresh is posted
        // through runOnUiThread.
        headerObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        // notifyForDescendants is false, so only this exact header URI triggers a refresh, while
        // the contacts screen observes the parent URI together with its descendants.
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://ebnew/rosterchange/header"),
                false, headerObserver);
        //添加长按删除消息列表的上下文菜单
        registerForContextMenu(conversation_lv);

        // Opens ContactsFragment inside ContainerActivity by class name; there, its back icon
        // finishes that activity when its back stack is empty.
        title_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进到通讯录
                ContainerActivity.launch(getActivity(), ContactsFragment.class.getName());
            }
        });
    }
}
