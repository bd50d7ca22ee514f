/*
 * Contact picker that starts a one-to-one chat, creates a group, adds members to a named group, or
 * forwards a stored message to the chosen target. Friends are read from the local database into
 * userList, which the SearchFilter narrows as search text changes. The user's picks go into
 * currentCheckUsers, a list shared by reference with both adapters and the bottom strip. Users
 * passed in through checkUserList can't be toggled but count toward the group size limit. A roster
 * content observer and onResume reload friends, and a GroupUserStateCallbackEvent brings up the
 * forward dialog for a room.
 */
package com.rallano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.adapter.InitiateConversationAdapter;
import com.rallano.adapter.InitiateConversationBottomAdapter;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Favorite;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.Message;
import com.rallano.bean.User;
import com.rallano.customcontrols.HorizontalListView;
import com.rallano.customcontrols.Sidebar;
import com.rallano.event.BaseEvent;
import com.rallano.event.GroupUserStateCallbackEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.SearchFilter;
import com.rallano.otherutils.SendRequsetUtils;
import com.rallano.otherutils.T;
import com.rallano.view.ClearEditText;
import com.rallano.xmpp.groupinterface.CheckGroupInerface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：发起会话<br/>
 */
@ContentView(R.layout.activity_contacts)
public class InitiateConversationActivity extends AbsBaseActivity implements
		ViewTreeObserver.OnGlobalLayoutListener {

	@ViewInject(R.id.title_left_icon)
	private TextView title_left_icon;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.contacts_lv)
	private ListView contacts_lv;
	@ViewInject(R.id.contacts_bottom_lv)
	private HorizontalListView contacts_bottom_lv;
	@ViewInject(R.id.contacts_bottom)
	private RelativeLayout contacts_bottom;
	@ViewInject(R.id.contacts_bottom_btn)
	private TextView contacts_bottom_btn;
	@ViewInject(R.id.contacts_sidebar)
	private Sidebar contacts_sidebar;
	@ViewInject(R.id.rl_parent)
	private View activityRootView;
	@ViewInject(R.id.contacts_null_iv)
	private ImageView contacts_null_iv;
	/**
	 * Looked up by hand in onCreate rather than injected like the fields above.
	 */
	private ClearEditText search_et;

	private InitiateConversationAdapter initiateConversationAdapter;
	private InitiateConversationBottomAdapter initiateConversationBottomAdapter;
	private SearchFilter<User> searchFilter;
	private List<User> userList;
	/**
	 * Users handed in by the caller under "checkUserList"; onItemClick ignores taps on them, and
	 * an empty list means the picker started fresh.
	 */
	private List<User> checkUserList;
	private ContentObserver contactContentObserver;
	/**
	 * "chatsettingactivity" adds one to the size count and merges checkUserList into the selection
	 * before creating a group; empty selects the "发起会话" title.
	 */
	private String source;
	/**
	 * Non-null switches the confirm button from creating a group to adding members to this group.
	 */
	private String groupName;
	private View contacts_header_search;
	/**
	 * -1 means nothing to forward; otherwise the key of the message in mTableName to send on.
	 */
	private int mMsgKey = -1;
	private String mTableName = "";
	/**
	 * Every change to this list must be followed by notifyDataSetChanged on the adapters,
	 * changeHeader and bottomVisible, or the views fall out of step.
	 */
	private List<User> currentCheckUsers;

	/**
	 * Delivered on the main thread because the activity registers with EventBus in onCreate. It
	 * closes the progress dialog opened by onclick and looks up the room's nickname in
	 * "grouptable". A missing row or a DbException leaves the hint empty, and the dialog still
	 * opens with type 1, which confirms a group send.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof GroupUserStateCallbackEvent) {
			GroupUserStateCallbackEvent detailEvent = (GroupUserStateCallbackEvent) event;
			String roomId = detailEvent.mRoomId;
			ProgressDlgUtil.stopProgressDlg();
			String roomName = "";
			try {
				GroupInfo groupInfo = CommonDBUtils.getDbUtils().findById(
						GroupInfo.class, roomId,
                        "grouptable");
				if (groupInfo != null) {
					roomName = groupInfo.nickName;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			showSendChatMessageDialog(1, roomName, roomId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		search_et = (ClearEditText) findViewById(R.id.search_et);
		contacts_header_search = findViewById(R.id.contacts_header);
		// When the caller supplies preset users, the search header is hidden.
		checkUserList = getIntent().getParcelableArrayListExtra("checkUserList");
		source = getIntent().getStringExtra("source");
		groupName = getIntent().getStringExtra("groupname");
		if (checkUserList == null) {
			checkUserList = new ArrayList<User>();
		} else {
			contacts_header_search.setVisibility(View.GONE);
		}
		// init must run first: refresh, reached from the observer and onResume, uses userList and
		// the adapter it creates.
		init();
        // A null handler means onChange can arrive off the main thread, so the reload is posted
        // with runOnUiThread.
        contactContentObserver = new ContentObserver(null) {

            @Override
            public void onChange(boolean selfChange) {
                L.e("InitiateConversationActivity-->" + "registerContentObserver回调了");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
		getContentResolver().registerContentObserver(
				Uri.parse("content://ebnew/rosterchange"), true,
				contactContentObserver);
		mMsgKey = getIntent().getIntExtra("MsgKey", -1);
		mTableName = getIntent().getStringExtra("TableName");
		EventBus.getDefault().register(this);
		// Layout passes drive onGlobalLayout, which detects the soft keyboard.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * 判断是否显示底边栏
	 */
	private void bottomVisible() {
		if (currentCheckUsers.size() > 0) {
			contacts_bottom.setVisibility(View.VISIBLE);
		} else {
			contacts_bottom.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity clear search focus, which makes the focus listener
		// restore the centred hint when the box is empty.
		if (search_et.hasFocus()) {
			search_et.clearFocus();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(contactContentObserver);
		EventBus.getDefault().unregister(this);
		// Up to JELLY_BEAN the older method name is used; later versions use
		// removeOnGlobalLayoutListener.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			activityRootView.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		} else {
			activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(
					this);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		refresh();
		super.onResume();
	}

	/**
	 * 当好友列表变化时，刷新好友列表的adapter
	 */
	private void refresh() {
		// The list is cleared and refilled instead of replaced because the SearchFilter and
		// adapter hold this same instance. With no friends, contacts_null_iv shows and the list
		// goes INVISIBLE, so it keeps its space.
		userList.clear();
		userList.addAll(CommonDBUtils.getMyFriends());
		initiateConversationAdapter.notifyDataSetChanged();
		if (CommonDBUtils.getMyFriends().size() == 0) {
			contacts_null_iv.setVisibility(View.VISIBLE);
			contacts_lv.setVisibility(View.INVISIBLE);
		} else {
			contacts_null_iv.setVisibility(View.GONE);
			contacts_lv.setVisibility(View.VISIBLE);
		}

	}

	private void init() {
		title_left_icon.setBackgroundResource(R.drawable.nav_icon_back);
		if (TextUtils.isEmpty(source)) {
			title_text.setText("发起会话");
		} else {
			title_text.setText("添加联系人");
		}
		// Users are matched against their nickname, mobile, company and remark name.
		userList = CommonDBUtils.getMyFriends();
		L.e("contactsactivity中user列表的个数：" + userList.size());
		searchFilter = new SearchFilter<User>(userList,
				new SearchFilter.Function<User>() {

					@Override
					public ArrayList<String> apply(User x) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(x.nickName);
						list.add(x.mobile);
						list.add(x.company);
						list.add(x.remarkName);
						return list;
					}
				});
		if (currentCheckUsers == null) {
			currentCheckUsers = new ArrayList<User>();
		}
		initiateConversationAdapter = new InitiateConversationAdapter(userList, checkUserList,
				currentCheckUsers, searchFilter, this, contacts_sidebar);
		initiateConversationBottomAdapter = new InitiateConversationBottomAdapter(
				currentCheckUsers, this);
		// Filter and adapter are made in turn and each is handed the other, so this link is set
		// after both exist.
		searchFilter.setAdapter(initiateConversationAdapter);
		search_et.setTextWatcherCallBack(new ClearEditText.TextWatcherCallBack() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The sidebar is hidden while any query text is present and shown again when the
				// box is emptied.
				initiateConversationAdapter.getFilter().filter(s.toString());
				if (s.toString().length() > 0) {
					contacts_sidebar.setVisibility(View.GONE);
				} else {
					contacts_sidebar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onClickIcon() {
				contacts_sidebar.setVisibility(View.GONE);
			}
		});
		search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On the first focus the original hint is saved in the tag, and later focuses keep
				// it because the tag is already set. On losing focus with no text, the hint comes
				// back centred from that tag.
				if (hasFocus) {
					if (!TextUtils.isEmpty(search_et.getHint())
							&& search_et.getTag() == null) {
						search_et.setTag(search_et.getHint().toString());
					}
					search_et.setHint("");
					search_et.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
				} else if (!hasFocus && search_et.getText().length() == 0) {
					search_et.setGravity(Gravity.CENTER);
					search_et.setHint(search_et.getTag().toString());
				}
			}
		});
		// These calls set the button text and bottom bar for the starting, empty selection.
		changeHeader();
		bottomVisible();
		contacts_lv.setAdapter(initiateConversationAdapter);
		contacts_bottom_lv.setAdapter(initiateConversationBottomAdapter);
		contacts_sidebar.setListView(contacts_lv);
		contacts_bottom_lv.setCurrentCheckUsers(currentCheckUsers);
	}

	@OnItemClick(R.id.contacts_bottom_lv)
	public void onBottomItemClick(AdapterView<?> parent, View view,
								  int position, long id) {
		// The row id is taken as the index into currentCheckUsers. Both adapters are refreshed so
		// the main list's check mark clears too.
		currentCheckUsers.remove((int) id);
		initiateConversationBottomAdapter.notifyDataSetChanged();
		initiateConversationAdapter.notifyDataSetChanged();
		changeHeader();
		bottomVisible();
	}

	@OnItemClick(R.id.contacts_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView checkView = (ImageView) view
				.findViewById(R.id.contacts_item_check_iv);
		// The user is looked up by id in the adapter's own list, not in userList.
		User user = initiateConversationAdapter.getList().get((int) id);
		if (!checkUserList.contains(user)) {// 如果不包括在待选人中
			if (currentCheckUsers.contains(user)) {
				currentCheckUsers.remove(user);
				checkView
						.setBackgroundResource(R.drawable.initiate_conversation_uncheck);
			} else {
				// The size limit counts the caller, preset users and picks. With no preset users,
				// count is 1 plus picks, and chat settings adds one more. For example, with
				// groupUserCount 50 and no presets, 48 picks give 49 and the user is added. At 49
				// picks the count is 50 and a toast refuses.
				int count = 0;
				if (checkUserList.size() == 0) {
					count = 1 + currentCheckUsers.size();
				} else {
					count = checkUserList.size() + currentCheckUsers.size();
				}
				if ("chatsettingactivity".equals(source)) {
					count++;
				}
				if (count < EbnewApplication.getInstance().groupUserCount) {
					currentCheckUsers.add(user);
					checkView
							.setBackgroundResource(R.drawable.initiate_conversation_check);
					contacts_bottom_lv.setChildViewWidth(81);
				} else {
					T.showShort(this, "群内成员最多"
							+ EbnewApplication.getInstance().groupUserCount +  "人！");
				}
			}
			initiateConversationBottomAdapter.notifyDataSetChanged();
		}
		bottomVisible();
		changeHeader();
	}

	private void changeHeader() {
		if (currentCheckUsers.size() > 0) {
			contacts_bottom_btn.setText("确定(" + currentCheckUsers.size() + ")");
			contacts_bottom_btn.setTextColor(0xFFFFFFFF);
		} else {
			contacts_bottom_btn.setText("确定");
			contacts_bottom_btn.setTextColor(getResources().getColorStateList(
					R.color.contacts_contacts_bottom_btn_text_color));
		}
	}

	/**
	 * The back icon closes the screen. The bottom button, with no preset users and one pick, opens
	 * ChatActivity for that user, or asks to forward to them when a message key was given. Any
	 * other selection needs the network and shows a progress dialog, then either creates a group
	 * or adds members to groupName.
	 */
	@OnClick({ R.id.title_left_icon, R.id.contacts_bottom_btn })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left_icon:
			finish();
			break;
		case R.id.contacts_bottom_btn:
			if (checkUserList.size() < 1 && currentCheckUsers.size() == 1) {
				if (mMsgKey == -1) {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("user", currentCheckUsers.get(0));
					startActivity(intent);
					finish();
				} else {
					showSendChatMessageDialog(0, currentCheckUsers.get(0)
							.getUserNameShown(), currentCheckUsers.get(0).jid);
				}
			} else {
				if (CommonUtils.isNetWorkConnected(EbnewApplication
                        .getInstance())) {
					ProgressDlgUtil.showProgressDlg("请稍候……", this, true, 0);
					if (groupName == null) {
						if ("chatsettingactivity".equals(source)){
							// Chat-settings users are merged into the selection so the new group
							// includes them.
							currentCheckUsers.addAll(checkUserList);
						}
						if (mMsgKey == -1) {
							EbnewApplication.getInstance().mIsFromForwardMsg = false;
						} else {
							EbnewApplication.getInstance().mIsFromForwardMsg = true;
						}
						// The selection and the forwarding flag go through the application object,
						// not through the call.
						EbnewApplication.getInstance().dataObj = currentCheckUsers;
                        // The room id is the current time in milliseconds, an underscore, and the
                        // user's jid as returned by CommonUtils.jidRemoveAt.
                        new CheckGroupInerface()
                                .checkGroupExXI(System.currentTimeMillis() + "_"
                                        + CommonUtils.jidRemoveAt(EbnewApplication
                                        .getInstance().myUser.jid));
					} else {
						// Each pick is written as "jid/name," and the last comma is cut. Picks
						// a@x/Ann and b@x/Bob give "a@x/Ann,b@x/Bob".
						StringBuffer usernames = new StringBuffer();
						for(User user:currentCheckUsers){
							usernames.append(user.jid).append("/").append(user.getUserNameShown()).append(",");
						}
						String s_usernames = usernames.substring(0,usernames.length() -1 );
                        // 添加群成员
                        SendRequsetUtils.addGroupMemberXI(s_usernames, groupName);
					}
				} else {
					T.showShort(this, "网络中断，请连接网络");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the stored message at mMsgKey in mTableName to one user. If no chat message is
	 * found, the favorite with the same table and id is rebuilt into a message, restoring voice
	 * (TYPE_VOICE) or image (TYPE_IMAGE) first. If neither is found, nothing is sent.
	 */
	private void sendChatMessage(String userJid) {
		if (mMsgKey != -1 && !TextUtils.isEmpty(mTableName)) {
			Message message = Message.getOlderMsg(mTableName, mMsgKey);
			if (message == null) { // 收藏
				Favorite favorite = Favorite
						.getFavoriteWithTableNameAndMsgId(mTableName, mMsgKey);
				if (favorite != null) {
					message = new Message();
					message.body = favorite.content;
					// Length and type are stored as strings, so a favorite of length 5 gives
					// duration "5".
					message.duration = favorite.length + "";
					message.contenttype = favorite.type + "";
					if (favorite.type == Favorite.TYPE_VOICE) { // 语音
						Favorite.restoreVoice(favorite.content);
					}
					if (favorite.type == Favorite.TYPE_IMAGE) { // 照片
						Favorite.restoreImage(favorite.content);
					}
					Message chatMsg = Message.generateNewChatMsg(message,
							userJid);
					Message.sendChatMsg(this, chatMsg, userJid);
				}
			} else { // 聊天记录转发
				Message chatMsg = Message.generateNewChatMsg(message, userJid);
				Message.sendChatMsg(this, chatMsg, userJid);
			}
		}
	}

	/**
	 * Same lookup and favorite fallback as sendChatMessage, but the message is built and sent as
	 * group chat to the room id in userJid.
	 */
	private void sendGroupChatMessage(String userJid) {
		if (mMsgKey != -1 && !TextUtils.isEmpty(mTableName)) {
			Message message = Message.getOlderMsg(mTableName, mMsgKey);
			if (message == null) { // 收藏
				Favorite favorite = Favorite
						.getFavoriteWithTableNameAndMsgId(mTableName, mMsgKey);
				if (favorite != null) {
					message = new Message();
					message.body = favorite.content;
					message.duration = favorite.length + "";
					message.contenttype = favorite.type + "";
					if (favorite.type == Favorite.TYPE_VOICE) { // 语音
						Favorite.restoreVoice(favorite.content);
					}
					if (favorite.type == Favorite.TYPE_IMAGE) { // 照片
						Favorite.restoreImage(favorite.content);
					}
					Message grpMsg = Message.generateNewGroupChatMsg(
							message, userJid);
					Message.sendGroupChatMsg(this, grpMsg, userJid);
				}
			} else { // 聊天记录转发
				Message grpMsg = Message.generateNewGroupChatMsg(message,
						userJid);
				Message.sendGroupChatMsg(this, grpMsg, userJid);
			}
		}
	}

	/**
	 * Type 0 forwards to one user; any other type forwards to a room. Because the dialog can't be
	 * cancelled, only a button closes it. Confirm sends, shows "转发完成" and finishes the activity,
	 * while cancel keeps the picker open with its picks.
	 */
	private void showSendChatMessageDialog(final int type, String hint,
			final String target) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("发送给：");
		builder.setMessage(hint);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (type == 0) { // 单聊
							sendChatMessage(target);
						} else { // 群聊
							sendGroupChatMessage(target);
						}
						dialog.dismiss();
						T.showShort(InitiateConversationActivity.this, "转发完成");
						finish();
					}

				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.create().show();
	}

	@Override
	public void onGlobalLayout() {
		// 监听键盘是否启动
		int heightDiff = activityRootView.getRootView().getHeight()
				- activityRootView.getHeight();
		if (heightDiff > 100) { // if more than 100 pixels, its probably a
								// keyboard...
			contacts_sidebar.setVisibility(View.GONE);
		} else {
			contacts_sidebar.setVisibility(View.VISIBLE);
		}

	}
}
