/*
 * Runs an as-you-type search over the current user's friends, groups, group members and, when
 * mFromConversation is set, stored chat messages, and shows the hits in one list grouped under
 * separator rows. onActivityCreated reads all those source lists from the local database once and
 * creates the single SearchAsyncTask. Each text change cancels any running pass and calls search,
 * which hands the task's doInBackground to ThreadUtils and posts onPostExecute back to mHandler.
 * The task's isCancel flag is checked inside every scan loop, so a newer keystroke cuts an older
 * pass short. Each result row is a ContactSearchResultBean whose mItemType picks both its layout
 * in ContactSearchResultAdapter and the screen opened on click.
 */
package com.rallano.fragment.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.ChatActivity;
import com.rallano.activity.ContactSearchFgActivity;
import com.rallano.activity.ConversationSearchFgActivity;
import com.rallano.activity.GroupChatActivity;
import com.rallano.activity.VcardActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.view.ClearEditText;
import com.rallano.xmpp.XmppCallback;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class FgConversationSearchResult extends Fragment {

	private View mParent;
	private FragmentActivity mActivity;
	/**
	 * Starts as the list the adapter is built with. onPostExecute later points it at the task's
	 * result list and gives the adapter a copy.
	 */
	ArrayList<ContactSearchResultBean> mResultList = new ArrayList<ContactSearchResultBean>();

	private TextView tvCancel;
	private ImageView iv_search_result;
	private ClearEditText etSearch;
	private ListView lvSearchResult;
	private ArrayList<User> mUserList;
	private ArrayList<String> mMsgTableList;
	private ArrayList<GroupInfo> mGroupList;
	private ArrayList<GroupUser> mGroupMemberList;
	private ContactSearchResultAdapter mAdapter;
	/**
	 * Bound to the thread that constructs the fragment. It runs delayed retries and result
	 * delivery, and onDestroy clears everything queued on it.
	 */
	Handler mHandler = new Handler();
	/**
	 * The one task reused for every query. In this class its doInBackground and onPostExecute are
	 * called directly rather than through execute, so its flags are plain fields read from more
	 * than one thread.
	 */
	SearchAsyncTask task;
	/**
	 * The last retry posted by searchLater. onTextChanged removes it before anything else, so only
	 * the newest key is ever retried.
	 */
	private Runnable mPendingSearch;
	private LinearLayout llSearchResult;

	/**
	 * When true, contact rows open a chat instead of a contact card, and chat messages are
	 * searched as well. Nothing in this class sets it, so the host must set it before searches
	 * run.
	 */
	public boolean mFromConversation = false; // 标识页面从会话跳转而来

	/**
	 * The match values are single bits so one contact can carry several matches at once. A friend
	 * whose name and phone both contain the key gets 1 | 4 = 5, and the bean constructor then
	 * turns it into a detail row showing the phone.
	 */
	public static final int MARCHING_FIELD_DEFAULT = -1;
	public static final int MARCHING_FIELD_NAME = 1; // 姓名
	public static final int MARCHING_FIELD_NICK_REMARK = 1 << 1;
	public static final int MARCHING_FIELD_PHONE = 1 << 2; // 手机
	public static final int MARCHING_FIELD_COMPANY = 1 << 3; // 公司
	public static final int MARCHING_FIELD_GROUP_LIST = 1 << 4; // 群列表
	public static final int MARCHING_FIELD_GROUP_MEMBER_LIST = 1 << 5; // 群成员
	public static final int MARCHING_FIELD_GROUP_CHAT_MSG = 1 << 6; // 聊天记录
	public static final int MARCHING_FIELD_FUNCTION = 1 << 7; // 功能
	public static final int MARCHING_FIELD_SEPARATER = 1 << 8; // 分割item

	/**
	 * Page states for showPage. They sit above the match bits but are only compared in a switch,
	 * never combined.
	 */
	public static final int SHOW_DEFAULT = 1 << 9;
	public static final int SHOW_SEARCHRESULT_NULL = 1 << 10;
	public static final int SHOW_SEARCHRESULT_NOT_NULL = 1 << 11;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending retries and result posts so none of them touches views after the fragment
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_contact_search_result,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();

		tvCancel = (TextView) mParent.findViewById(R.id.tv_cancel);
		// Flags the running pass to stop before closing the host activity. task is assigned at the
		// end of onActivityCreated, so it exists by the time a click arrives.
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task.cancel();
				mActivity.finish();
			}
		});
		ClearEditText.TextWatcherCallBack tw = new ClearEditText.TextWatcherCallBack() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String key = s.toString();
				// Removing the queued retry first keeps at most one delayed search pending.
				mHandler.removeCallbacks(mPendingSearch);

				if (task.isRunning) { // 有搜索正在运行，需要取消正在运行的搜索
					task.cancel();
				}

				// Only a running pass clears isRunning itself, so this second check still sees it
				// set while an old pass is finishing. In that case the key is retried 50 ms later;
				// otherwise the search starts now.
				if (task.isRunning) { // 还在运行，间隔50毫秒后再次尝试搜索
					searchLater(key);
				} else {
					search(key);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void onClickIcon() {

			}
		};
		etSearch = (ClearEditText) mParent.findViewById(R.id.et_search);
		etSearch.setTextWatcherCallBack(tw);
		iv_search_result = (ImageView) mParent
				.findViewById(R.id.iv_search_result);
		lvSearchResult = (ListView) mParent.findViewById(R.id.lv_search_result);
		llSearchResult = (LinearLayout) mParent
				.findViewById(R.id.ll_search_result);

		mAdapter = new ContactSearchResultAdapter(mActivity, mResultList);

		// The idle footer image depends on which activity hosts the fragment. Any other host keeps
		// the layout's default.
		if (getActivity() instanceof ConversationSearchFgActivity) {
			iv_search_result
					.setBackgroundResource(R.drawable.search_conversation_footer);
		} else if (getActivity() instanceof ContactSearchFgActivity) {
			iv_search_result
					.setBackgroundResource(R.drawable.item_search_contact_footer);
		}

		showPage(SHOW_DEFAULT);

		lvSearchResult.setOnScrollListener(new LvScrollEvent());
		lvSearchResult.setAdapter(mAdapter);
		lvSearchResult.setOnItemClickListener(new MyOnItemClickListener());

		// These lists are a snapshot. Every search made while this fragment lives scans them, not
		// the database.
		mUserList = (ArrayList<User>) CommonDBUtils.getMyFriends();
		mMsgTableList = CommonDBUtils.getAllMsgTableOfCurrentUser();
		mGroupList = CommonDBUtils.getGroupList();
		// Group members are flattened into one list. Each GroupUser gets its group's display name
		// in affiliation and the group's userName, so member hits can be grouped and opened by
		// group.
		if (mGroupList != null) {
			mGroupMemberList = new ArrayList<GroupUser>();

			for (GroupInfo member : mGroupList) {
				String groupName = member.userName;

				try {
					// Each group's members are fetched with findAll, using "groupuser" joined to
					// the jidRemoveAt form of that group's name.
					ArrayList<GroupUser> groupUserTemp = (ArrayList<GroupUser>) CommonDBUtils
							.getDbUtils().findAll(
									GroupUser.class,
									"groupuser"
											+ CommonUtils
													.jidRemoveAt(groupName));
					if (groupUserTemp != null) {

						for (GroupUser user : groupUserTemp) {
							user.affiliation = member.nickName;
							user.userName = member.userName;
						}

						mGroupMemberList.addAll(groupUserTemp);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// Created last, so the cancel button and text watcher depend on this method having
		// finished.
		task = new SearchAsyncTask();
	}

	private void showPage(int pageNum) {
		// Shows exactly one of three views: the footer image (idle), the empty-result layout, or
		// the result list. Any other value leaves visibility unchanged.
		switch (pageNum) {
		case SHOW_DEFAULT:
			iv_search_result.setVisibility(View.VISIBLE);
			lvSearchResult.setVisibility(View.GONE);
			llSearchResult.setVisibility(View.GONE);
			break;
		case SHOW_SEARCHRESULT_NULL:
			iv_search_result.setVisibility(View.GONE);
			lvSearchResult.setVisibility(View.GONE);
			llSearchResult.setVisibility(View.VISIBLE);
			break;
		case SHOW_SEARCHRESULT_NOT_NULL:
			iv_search_result.setVisibility(View.GONE);
			lvSearchResult.setVisibility(View.VISIBLE);
			llSearchResult.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 间隔50毫秒后再次查询
	 * 
	 * @param key
	 */
	private void searchLater(final String key) {
		// Each run re-checks the shared task. While a pass is still marked running, it cancels it
		// again and re-posts itself every 50 ms. The search for key starts only once the older
		// pass has cleared isRunning.
		mPendingSearch = new Runnable() {
			@Override
			public void run() {
				if (task.isRunning) {
					task.cancel();
					mHandler.removeCallbacks(null);
					mHandler.postDelayed(this, 50);
				} else {
					search(key);
				}
			}
		};
		mHandler.postDelayed(mPendingSearch, 50);
	}

	private ContactSearchResultBean getDefaultResult(String name) {
		// A separator row keeps its section title in mNickName, which the adapter's separator
		// branch shows. The other fields are empty, so mNameShown also ends up as the title.
		ContactSearchResultBean defaultBean = new ContactSearchResultBean("",
				"", "", name, "", ContactSearchResultAdapter.ITEM_TYPE_SEPARATOR);
		return defaultBean;
	}

	/**
	 * 根据输入的信息自动匹配联系人，返回符合条件的联系人列表
	 */
	private void search(final String paramKey) {
		// The search pass is wrapped in a CommonCallBack and sent to
		// ThreadUtils.checkThreadAndSendMsg with what set to CHILD_THREAD. The finished result is
		// then posted to mHandler so onPostExecute updates views on that handler's thread.
		Message msg = Message.obtain();
		msg.what = XmppCallback.CHILD_THREAD;
		msg.obj = new CommonCallBack() {
			@Override
			public void callBack() {
				try {
					String tempResult = task.doInBackground(paramKey);
					// An "error" result posts nothing, so the list keeps showing the previous
					// pass. Exceptions thrown here are swallowed.
					if (!tempResult.equals("error")) {
						mHandler.removeCallbacks(null);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								task.onPostExecute(tempResult);
							}
						});
					}
				} catch (Exception e) {

				}
			}
		};
		ThreadUtils.checkThreadAndSendMsg(msg);
	}

	/**
	 * One result row. Each constructor fills the display fields for one source kind, and mItemType
	 * decides both its layout and its click target.
	 */
	class ContactSearchResultBean {
		public int msgId;

		/**
		 * Position of the matched message in its table's message list, passed to the chat screens
		 * as "index". It stays -1 for rows that are not messages.
		 */
		public int msgIndex = -1; // 从0开始
		public int mMsgType = 1; // 1表示单聊记录，2表示群组聊天记录

		public String mPhone;
		public String mAvatarUri;
		public String mNickName;
		public String mNameShown;
		public String mDetail;
		public String mUserName;
		public int mItemType;

		/**
		 * mItemType ends as the type of the last matching flag tested, so any nick, phone or
		 * company bit turns a name match into a detail row. Detail parts are appended in the fixed
		 * order nick, phone, company, then trimmed. With only the name bit set, the detail stays
		 * empty. If no bit is set, mItemType stays 0, the same value as ITEM_TYPE_CONTACT_NAME.
		 */
		public ContactSearchResultBean(User user, int searchType) {
			mAvatarUri = user.imgUrl;
			mUserName = user.jid;
			mNameShown = user.getUserNameShown();
			mDetail = "";

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_NAME) > 0) {
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_CONTACT_NAME;
			}

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_NICK_REMARK) > 0) {
				mDetail += ("姓名：" + user.nickName + " ");
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_CONTACT_DETAIL;
			}

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_PHONE) > 0) {
				mDetail += ("手机：" + user.mobile + " ");
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_CONTACT_DETAIL;
			}

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_COMPANY) > 0) {
				mDetail += ("公司：" + user.company);
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_CONTACT_DETAIL;
			}

			if (mDetail != null) {
				mDetail = mDetail.trim();
			}
		}

		/**
		 * searchType is not read here. msgType 1 gives a single-chat row, and any other value
		 * gives a group-chat row whose detail prefixes the message body.
		 */
		public ContactSearchResultBean(com.rallano.bean.Message msg,
				int searchType, int index, String userName, String friendName,
				String avatarUri) {

			mAvatarUri = avatarUri;
			mUserName = userName;
			mNameShown = friendName;

			if (msg.msgType == 1) {
				mDetail = "会话：" + msg.body;
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_SINGLE_CONVERSATION;
			} else {
				mDetail = "群组会话：" + msg.body;
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_GROUP_CONVERSATION;
			}
			mMsgType = msg.msgType;
			msgId = msg.id;
			msgIndex = index;
		}

		/**
		 * A group-name bit gives a name-only row. The member bit overrides it with a detail row
		 * naming the member.
		 */
		public ContactSearchResultBean(GroupInfo user, String groupName,
				int searchType) {
			mAvatarUri = "";
			mUserName = user.userName;
			mNameShown = groupName;
			mDetail = "";

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_GROUP_LIST) > 0) {
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_GROUP_NAME;
			}

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_GROUP_MEMBER_LIST) > 0) {
				mDetail += ("包含：" + user.nickName);
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_GROUP_DETAIL;
			}

			if (mDetail != null) {
				mDetail = mDetail.trim();
			}
		}

		/**
		 * searchGroupList passes only the member bit, so these always become group detail rows.
		 * Their detail starts with this member's nick, and later matches in the same group are
		 * appended to it.
		 */
		public ContactSearchResultBean(GroupUser user, String groupName,
				int searchType) {
			mAvatarUri = "";
			mUserName = user.userName;
			mNameShown = groupName;
			mDetail = "";

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_GROUP_LIST) > 0) {
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_GROUP_NAME;
			}

			if ((searchType & FgConversationSearchResult.MARCHING_FIELD_GROUP_MEMBER_LIST) > 0) {
				mDetail += ("包含：" + user.nickName);
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_GROUP_DETAIL;
			}

			if (mDetail != null) {
				mDetail = mDetail.trim();
			}
		}

		/**
		 * The shown name falls back from nickName to phone to userName, taking the first that is
		 * non-empty. For separators, nickName holds the section title, so the title is shown.
		 */
		public ContactSearchResultBean(String avatarUri, String userName,
				String phone, String nickName, String detail, int type) {
			mAvatarUri = avatarUri;
			mUserName = userName;
			mPhone = phone;
			mNickName = nickName;
			mNameShown = TextUtils.isEmpty(mNickName) ? mPhone : mNickName;
			mNameShown = TextUtils.isEmpty(mNameShown) ? mUserName : mNameShown;
			mDetail = detail;

			mItemType = type;
		}
	}

	/**
	 * All non-separator rows share one layout and switch between a name-only text and a
	 * name-plus-detail block.
	 */
	class ContactSearchResultAdapter
			extends
			AbsCommonAdapter<FgConversationSearchResult.ContactSearchResultBean> {
		public static final int ITEM_TYPE_CONTACT_NAME = 0;
		public static final int ITEM_TYPE_CONTACT_DETAIL = 1;
		public static final int ITEM_TYPE_SINGLE_CONVERSATION = 2;
		public static final int ITEM_TYPE_GROUP_NAME = 3;
		public static final int ITEM_TYPE_GROUP_DETAIL = 4;
		public static final int ITEM_TYPE_GROUP_CONVERSATION = 5;
		public static final int ITEM_TYPE_FUNCTION = 6;
		public static final int ITEM_TYPE_SEPARATOR = 7;
		private Context mContext;

		public ContactSearchResultAdapter(Context context, List<ContactSearchResultBean> list) {
			super(list);
			this.mContext = context;
		}

		@Override
		public boolean isEnabled(int position) {
			ContactSearchResultBean bean = list.get(position);

			if (bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_SEPARATOR) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ContactSearchResultBean bean = list.get(position);

			// A view without a tag, such as a separator built below, is discarded and replaced by
			// a fresh detail row. A separator view is therefore never rebound as a contact row.
			if (convertView == null || convertView.getTag() == null) {
				convertView = View.inflate(mContext,
						R.layout.item_search_name_phone, null);
				ViewHolderDetail viewHolder = inflateTypeDetail(convertView);
				convertView.setTag(viewHolder);
			}

			ViewHolderDetail viewHolder = (ViewHolderDetail) convertView
					.getTag();

			if (viewHolder != null) {
				if (bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_CONTACT_NAME
						|| bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_GROUP_NAME) { // 与联系人或者群组同名
					int defaultAvatarRes = R.drawable.def_head_me;
					if (bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_GROUP_NAME) {
						defaultAvatarRes = R.drawable.def_grouphead_chat;
					}
					// Only the text before the first "@" is shown, so "name@server" displays as
					// "name".
					viewHolder.tvOnlyName.setText(bean.mNameShown.split("@")[0]);

					PhotoUtils.fillPic(viewHolder.ivAvatar, bean.mAvatarUri,
							bean.mUserName, defaultAvatarRes);

					viewHolder.mItemType = bean.mItemType;
					viewHolder.tvOnlyName.setVisibility(View.VISIBLE);
					viewHolder.ll_detail.setVisibility(View.GONE);
				} else if (bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_CONTACT_DETAIL // 联系人相关或者单聊记录相关或者群组相关
						|| bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_SINGLE_CONVERSATION
						|| bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_GROUP_DETAIL
						|| bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_GROUP_CONVERSATION) {

					int defaultAvatarRes = R.drawable.def_head_me;
					if (bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_GROUP_DETAIL
							|| bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_GROUP_CONVERSATION) {
						defaultAvatarRes = R.drawable.def_grouphead_chat;
					}

					viewHolder.tvName.setText(bean.mNameShown.split("@")[0]);
					viewHolder.tvDetail.setText(bean.mDetail);

					PhotoUtils.fillPic(viewHolder.ivAvatar, bean.mAvatarUri,
							bean.mUserName, defaultAvatarRes);

					viewHolder.mItemType = bean.mItemType;
					viewHolder.tvOnlyName.setVisibility(View.GONE);
					viewHolder.ll_detail.setVisibility(View.VISIBLE);
				} else if (bean.mItemType == ContactSearchResultAdapter.ITEM_TYPE_SEPARATOR) {
					// Separators always get a new untagged view, which the null-tag check above
					// relies on to discard it when the list tries to reuse it.
					convertView = View.inflate(mContext,
							R.layout.item_search_default_separator, null);
					TextView tvName = (TextView) convertView
							.findViewById(R.id.tv_name);
					tvName.setText(bean.mNickName);
				}
			}

			return convertView;
		}

		private ViewHolderDetail inflateTypeDetail(View convertView) {
			ViewHolderDetail viewHolder = new ViewHolderDetail();
			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.ll_detail = (LinearLayout) convertView
					.findViewById(R.id.ll_detail);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvDetail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			viewHolder.tvOnlyName = (TextView) convertView
					.findViewById(R.id.tv_only_name);
			return viewHolder;
		}

		class ViewHolderDetail {
			public ImageView ivAvatar;
			public LinearLayout ll_detail;
			public TextView tvName;
			public TextView tvOnlyName;
			public TextView tvDetail;
			/**
			 * Records which branch last bound this holder.
			 */
			public int mItemType;
		}
	}

	private class LvScrollEvent implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:

				break;
			default:
				break;
			}
		}

	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Contact rows open a chat or a contact card depending on mFromConversation. Group
			// name, group detail and group message rows all open the group chat. Separators fall
			// to default.
			if (id != -1) {
				ContactSearchResultBean bean = mAdapter.getList().get(position);

				switch (bean.mItemType) {
				case ContactSearchResultAdapter.ITEM_TYPE_CONTACT_NAME:
				case ContactSearchResultAdapter.ITEM_TYPE_CONTACT_DETAIL:
					if (mFromConversation) {
						startChatActivity(bean);
					} else {
						startVcardActivity(bean);
					}
					break;
				case ContactSearchResultAdapter.ITEM_TYPE_SINGLE_CONVERSATION:
					startChatActivity(bean);
					break;
				case ContactSearchResultAdapter.ITEM_TYPE_GROUP_NAME:
				case ContactSearchResultAdapter.ITEM_TYPE_GROUP_DETAIL:
					startGroupActivity(bean);
					break;
				case ContactSearchResultAdapter.ITEM_TYPE_GROUP_CONVERSATION:
					startGroupActivity(bean);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * The card receives a User built from the row's jid alone, under the extra "user".
		 */
		private void startVcardActivity(ContactSearchResultBean bean) {
			String userName = bean.mUserName;
			User user = new User(userName);
			Intent intent = new Intent(mActivity, VcardActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}

		private void startChatActivity(ContactSearchResultBean bean) {
			Intent intent = new Intent(mActivity, ChatActivity.class);

			// If getVcardUser yields null, nothing opens. msgIndex lets a message row open at the
			// matched message; contact rows pass -1.
			User user = new User(bean.mUserName).getVcardUser();
			if (user != null) {
				intent.putExtra("user", user);
				intent.putExtra("index", bean.msgIndex);
				startActivity(intent);
			}
		}

		private void startGroupActivity(ContactSearchResultBean bean) {
			Intent intent = new Intent(mActivity, GroupChatActivity.class);
			// mUserName holds the group's userName for name and member rows. For group message
			// rows it holds the other party taken from the table's first message.
			intent.putExtra("groupName", bean.mUserName);
			intent.putExtra("index", bean.msgIndex);
			startActivity(intent);
		}
	}

	/**
	 * Keeps one pass's rows in resultList, which is reused across passes, plus the isRunning and
	 * isCancel flags shared with the text watcher and searchLater.
	 */
	class SearchAsyncTask extends AsyncTask<String, Integer, String> {
		private ArrayList<ContactSearchResultBean> resultList = new ArrayList<ContactSearchResultBean>();
		private boolean isCancel = false;
		private boolean isRunning = false;
		private String key = null;

		public void cancel() {
			this.isCancel = true;
		}

		public boolean isCancel() {
			return this.isCancel;
		}

		@Override
		protected String doInBackground(String... params) {
			// Saved so onPostExecute can tell an empty query, which returns to the idle page, from
			// a query with no hits.
			key = params[0];
			String result = "ok";

			try {
				// If an earlier pass is still marked running, it is flagged to stop, and this call
				// sleeps in 50 ms steps until that pass clears isRunning.
				if (isRunning) { // 有搜索正在运行，需要取消正在运行的搜索
					this.cancel();

					while (isRunning) { // 还在运行，间隔50毫秒后再次检查
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				isRunning = true;
				// Reset after the wait so this pass's own loops are not stopped by the cancel
				// aimed at the earlier pass.
				isCancel = false;

				ArrayList<ContactSearchResultBean> userList = searchContent(params[0]);
				ArrayList<ContactSearchResultBean> groupList = searchGroupName(params[0]);
				ArrayList<ContactSearchResultBean> groupMemberList = searchGroupList(params[0]);
				ArrayList<ContactSearchResultBean> tempList = new ArrayList<ContactSearchResultBean>();

				// Sections are built in the fixed order contacts, groups, chat messages, each
				// preceded by its separator only when it has hits. Group-name and group-member
				// hits share one section. For example, one contact and two group hits give 1 + 1 +
				// 1 + 2 = 5 rows.
				resultList.clear();
				if (userList != null && userList.size() > 0) {
					resultList.add(getDefaultResult("联系人"));
					resultList.addAll(userList);
				}

				if (groupList != null && groupList.size() > 0) {
					tempList.addAll(groupList);
				}

				if (groupMemberList != null && groupMemberList.size() > 0) {
					tempList.addAll(groupMemberList);
				}

				if (tempList.size() > 0) {
					resultList.add(getDefaultResult("群组"));
					resultList.addAll(tempList);
				}

				// Chat messages are searched only for screens opened from a conversation.
				if (mFromConversation) {
					ArrayList<ContactSearchResultBean> conversationList = searchMsg(params[0]);

					if (conversationList != null && conversationList.size() > 0) {
						resultList.add(getDefaultResult("聊天记录"));
						resultList.addAll(conversationList);
					}
				}

				isRunning = false;
			} catch (Exception e) {
				// Any exception in the scans marks the pass "error", which search then does not
				// deliver.
				isCancel = false;
				isRunning = false;
				result = "error";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!result.equals("error")) {
					mResultList = resultList;
					// A separator is added only together with hits, so any non-empty list has at
					// least two rows. The adapter gets a copy so the next pass can clear the
					// reused resultList without changing the shown rows.
					if (resultList.size() > 1) { // 除分隔项外还有搜索结果
						showPage(SHOW_SEARCHRESULT_NOT_NULL);
						ArrayList<ContactSearchResultBean> temp = new ArrayList<FgConversationSearchResult.ContactSearchResultBean>();
						temp.addAll(mResultList);
						mAdapter.setList(temp);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.getList().clear();
						mAdapter.notifyDataSetChanged();
						// An empty key returns to the idle page; a non-empty key with no hits
						// shows the empty-result layout.
						if (key.length() > 0) {
							showPage(SHOW_SEARCHRESULT_NULL);
						} else {
							showPage(SHOW_DEFAULT);
						}
					}
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onProgressUpdate(Integer... i) {

		}

		/**
		 * 根据关键字搜索姓名、昵称、手机、公司信息
		 * 
		 * @param paramKey
		 * @return
		 */
		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchContent(
				String paramKey) {
			// An empty key yields no rows. Matching is a case-insensitive substring test against
			// the lowercased key. Friends with a null jid and the current user's own jid are
			// skipped.
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();

			if (!TextUtils.isEmpty(paramKey)) {
				String key = paramKey.toLowerCase();

				try {
					String myName = EbnewApplication.getInstance()
							.getCurrUserJid();

					for (User element : mUserList) {
						if (!isCancel) {
							if (element.jid != null
									&& !element.jid.equals(myName)) {

								String name = element.getUserNameShown() == null ? ""
										: element.getUserNameShown()
												.toLowerCase();
								// An empty display name falls back to the jid before "@", so a
								// nameless contact can still match on that part.
								name = TextUtils.isEmpty(name) ? element.jid
										.split("@")[0] : name;
								String phone = element.mobile == null ? ""
										: element.mobile.toLowerCase();
								String s = element.company == null ? ""
										: element.company.toLowerCase();

								int marchingField = 0;

								if (name.contains(key)) {
									marchingField |= MARCHING_FIELD_NAME;
								}

								String nickName = element.nickName;
								String remarkName = element.remarkName;
								// A nick match needs both nickName and remarkName non-empty, and
								// nickName is compared without lowercasing.
								if (!TextUtils.isEmpty(nickName)
										&& !TextUtils.isEmpty(remarkName)
										&& nickName.contains(key)) {
									marchingField |= MARCHING_FIELD_NICK_REMARK;
								}

								if (phone.contains(key)) {
									marchingField |= MARCHING_FIELD_PHONE;
								}

								if (s.contains(key)) {
									marchingField |= MARCHING_FIELD_COMPANY;
								}

								// Each contact yields at most one row carrying all its matched
								// bits. A phone and company match together gives 4 | 8 = 12.
								if (marchingField > 0) {
									ContactSearchResultBean bean = new ContactSearchResultBean(
											element, marchingField);
									results.add(bean);
								}
							}
						} else {
							break;
						}
					}
				} catch (Exception e) {
					// An exception ends the scan but keeps the rows found so far.
					e.printStackTrace();
				}
			}

			return results;
		}

		/**
		 * 根据关键字搜索匹配聊天记录
		 * 
		 * @param paramKey
		 * @return
		 */
		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchMsg(String paramKey) {
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();

			if (!TextUtils.isEmpty(paramKey)) {
				String key = paramKey.toLowerCase();

				try {

					// Each table holds one conversation. Its first message decides who the other
					// party is for every match in it.
					for (String tableName : mMsgTableList) {
						if (!isCancel) {
							ArrayList<com.rallano.bean.Message> msgList = (ArrayList<com.rallano.bean.Message>) CommonDBUtils
									.getMessages(tableName);

							if (msgList != null && msgList.size() != 0) {
								String friendName = "";
								String myName = EbnewApplication.getInstance()
										.getCurrUserJid();
								String imgUrl = "";
								int index = -1;

								// If toUser is null, fromUser is used, and the table is skipped
								// when both are null. If toUser's part before "@" equals the
								// current user's, the other party is fromUser; otherwise it is
								// toUser.
								if (msgList.get(0).toUser == null) {
									if (msgList.get(0).fromUser == null) {
										index++;
										continue;
									} else {
										friendName = msgList.get(0).fromUser;
									}
								} else if (msgList.get(0).toUser.split("@")[0]
										.equals(myName.split("@")[0])) { // 拿到对方用户名
									friendName = msgList.get(0).fromUser;
								} else {
									friendName = msgList.get(0).toUser;
								}

								// The contact card is looked up once per table, using friendName
								// cut at its first "/".
								Vcard user = CommonDBUtils
										.getUsersByName(friendName.split("/")[0]);

								// index is increased for every message, skipped ones included, so
								// a match's index equals its position in msgList. The third
								// message gets index 2.
								for (com.rallano.bean.Message msg : msgList) {
									if (msg == null) {
										index++;
										continue;
									}

									// 不搜索内容类型为1和2的消息
									if (msg.contenttype.equals("1")
											|| msg.contenttype.equals("2")) {
										index++;
										continue;
									}

									// Messages with an empty body are skipped before lowercasing.
									String temp = msg.body;
									if (TextUtils.isEmpty(temp)) {
										index++;
										continue;
									}

									String body = temp.toLowerCase();
									index++;

									if (body.contains(key)) {
										imgUrl = user == null ? "" : user.imgUrl;
										String nickName = friendName
												.split("/")[0];
										String userName = "";
										if (user != null) {
											nickName = user.getUserNameShown();
											userName = user.jid;
										}

										// Group messages use the raw friendName as the user name,
										// and their display name comes from the group in
										// mGroupList with that userName.
										if (msg.msgType == 2) {
											userName = friendName;
											for (GroupInfo group : mGroupList) {
												if (userName.equals(group.userName)) {
													nickName = group.nickName;
													break;
												}
											}
										}

										ContactSearchResultBean bean = new ContactSearchResultBean(
												msg, MARCHING_FIELD_DEFAULT,
												index, userName, nickName,
												imgUrl);
										results.add(bean);
									}
								}
							}
						} else {
							break;
						}
					}
				} catch (Exception e) {
					// An exception stops the remaining tables but keeps the matches found so far.
					e.printStackTrace();
				}
			}

			return results;
		}

		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchGroupName(
				String paramKey) {
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();

			// Needs a non-empty key and a loaded group list. It yields one row per group whose
			// display name contains the key.
			if (!TextUtils.isEmpty(paramKey) && mGroupList != null) {
				String key = paramKey.toLowerCase();

				for (GroupInfo element : mGroupList) {
					if (!isCancel) {
						int marchingField = 0;

						String name = element.nickName.toLowerCase();

						// The group name is lowercased before it is compared against the lowercased key.
						if (name.contains(key)) {
							marchingField |= MARCHING_FIELD_GROUP_LIST;
						}

						if (marchingField > 0) {
							ContactSearchResultBean bean = new ContactSearchResultBean(
									element, element.nickName, marchingField);
							results.add(bean);
						}
					} else {
						break;
					}
				}
			}

			return results;
		}

		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchGroupList(
				String paramKey) {
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();

			// Needs a non-empty key and a loaded member list. Matching members of the same group
			// are merged into one row.
			if (!TextUtils.isEmpty(paramKey) && mGroupMemberList != null) {
				String key = paramKey.toLowerCase();

				for (GroupUser element : mGroupMemberList) {
					if (!isCancel) {
						int marchingField = 0;

						String name = element.nickName.toLowerCase();

						if (name.contains(key)) {
							marchingField |= MARCHING_FIELD_GROUP_MEMBER_LIST;
						}

						if (marchingField > 0) {
							String groupName = element.affiliation;
							ContactSearchResultBean bean = new ContactSearchResultBean(
									element, groupName, marchingField);

							// Rows are merged by group display name. With key "ab", members "ab"
							// and "abc" of one group give one row whose detail is "包含：ab, abc".
							// Two groups with the same display name would also share one row.
							boolean flag = false;
							for (ContactSearchResultBean beanTemp : results) {
								if (beanTemp.mNameShown
										.equals(element.affiliation)) {
									flag = true;
									beanTemp.mDetail += (", " + element.nickName);
									break;
								}
							}

							if (!flag) {
								results.add(bean);
							}
						}
					} else {
						break;
					}
				}
			}

			return results;
		}

		/**
		 * 获取全拼，暂时无用
		 * 
		 * @param hanZi
		 * @return
		 */
		private String toQuanPin(String hanZi) {

			// Characters above 128 in the range 19968 to 40869 are replaced by the first reading
			// PinyinHelper returns with the default format. A trailing digit from '1' to '8' is
			// stripped from that reading. All other characters are copied as they are. If a lookup
			// fails, it is logged and that character is left out.
			char[] charArray = hanZi.toCharArray();
			StringBuilder sb = new StringBuilder();

			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 128) {
					if ((charArray[i] >= 19968) && (charArray[i] <= 40869)) {
						try {
							String quanpin = PinyinHelper
									.toHanyuPinyinStringArray(charArray[i],
											defaultFormat)[0];

							int size = quanpin.length();
							char lastChar = quanpin.charAt(size - 1);

							if (lastChar < '9' && lastChar > '0') {
								quanpin = quanpin.substring(0, size - 1);
							}

							sb.append(quanpin);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						sb.append(charArray[i]);
					}
				} else {
					sb.append(charArray[i]);
				}
			}

			return sb.toString();
		}

		/**
		 * 获取简拼
		 * 
		 * @param hanZi
		 * @return
		 */
		private String toJianPin(String hanZi) {

			// Uses the same character tests as toQuanPin, but appends only the first letter of
			// each reading. Failed lookups drop the character.
			char[] charArray = hanZi.toCharArray();
			StringBuilder sb = new StringBuilder();

			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 128) {
					if ((charArray[i] >= 19968) && (charArray[i] <= 40869)) {
						try {
							sb.append(PinyinHelper.toHanyuPinyinStringArray(
									charArray[i], defaultFormat)[0].charAt(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						sb.append(charArray[i]);
					}
				} else {
					sb.append(charArray[i]);
				}
			}

			return sb.toString();
		}
	}

}
