/*
 * Runs a local contact search screen: each keystroke cancels any running pass and starts a new one
 * over the friends, groups and group members loaded once from the local database in
 * onActivityCreated. The search runs through the inner task's doInBackground, which is called
 * directly rather than through AsyncTask.execute. Its results are posted back through mHandler to
 * onPostExecute, which hands a copy to the adapter. Matching compares lowercased text by
 * substring, and names also by full pinyin or initials. A fixed prompt row always ends the list;
 * tapping it opens fuzzy search with the typed key, while tapping any other row opens
 * VcardActivity for that row's user name.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.FuzzySearchFgActivity;
import com.rallano.activity.VcardActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.User;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.view.ClearEditText;
import com.rallano.xmpp.XmppCallback;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class FgContactSearchResult extends Fragment {

	private ListView lvSearchResult;
	private ContactSearchResultAdapter mAdapter;
	/**
	 * Holds only the prompt row at start; after a search it is replaced by the task's result list,
	 * while the adapter keeps its own copy.
	 */
	ArrayList<ContactSearchResultBean> mResultList = new ArrayList<ContactSearchResultBean>();
	private View mParent;
	private ClearEditText etSearch;
	private TextView tvCancel;
	private FragmentActivity mActivity;
	/**
	 * Members of every group, flattened into one list and tagged with their group's jid; stays
	 * null when no group list was loaded, which also turns off member search.
	 */
	private ArrayList<GroupUser> mGroupMemberList;
	private ArrayList<GroupInfo> mGroupList;
	public static final int MARCHING_FIELD_DEFAULT = -1; // 啥都没匹配上
	/**
	 * Each flag is a separate bit, so one int can record several matched fields; a friend matched
	 * by name and phone gets 0x0001 | 0x0004 = 0x0005.
	 */
	public static final int MARCHING_FIELD_NAME = 0x0001; // 名字匹配
	public static final int MARCHING_FIELD_NICK_REMARK = 0x0002; // 备注匹配
	public static final int MARCHING_FIELD_PHONE = 0x0004; // 手机号匹配
	public static final int MARCHING_FIELD_COMPANY = 0x0008; // 公司匹配
	public static final int MARCHING_FIELD_GROUP_LIST = 0x0010; // 群组匹配
	public static final int MARCHING_FIELD_GROUP_MEMBER_LIST = 0x0020; // 群成员匹配
	public static final int MARCHING_FIELD_GROUP_CHAT_MSG = 0x0040; // 群聊天匹配
	private ArrayList<User> mUserList;
	Handler mHandler = new Handler();
	/**
	 * One task object is reused for every search; its isRunning and isCancel flags are how a
	 * keystroke stops and waits for the pass in progress.
	 */
	SearchAsyncTask task;
	/**
	 * The last delayed search scheduled by searchLater, kept so the next keystroke can remove it
	 * before scheduling its own.
	 */
	private Runnable mPendingSearch;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending retries and result posts so none of them touch the views after the
		// fragment is destroyed.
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
		mParent = this.getView();
		mActivity = this.getActivity();
		tvCancel = (TextView) mParent.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets the cancel flag so a running pass leaves its loops early before the
						// activity closes.
						task.cancel();
						mActivity.finish();
					}
				});

		ClearEditText.TextWatcherCallBack tw = new ClearEditText.TextWatcherCallBack() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 字符改变
				final String key = s.toString();
				// Each keystroke supersedes the previous one: the queued retry is removed and the
				// running pass is told to stop, so only the newest key is searched.
				mHandler.removeCallbacks(mPendingSearch);
				task.cancel();
				// If the pass has not yet seen the flag and finished, the new search is deferred
				// and polled instead of started alongside it.
				if (task.isRunning) {
					searchLater(key);
				} else {
					search(key);
				}
			}

			@Override
			public void onClickIcon() {

			}

			

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		etSearch = (ClearEditText) mParent.findViewById(R.id.et_search);
		etSearch.setTextWatcherCallBack(tw);

		lvSearchResult = (ListView) mParent.findViewById(R.id.lv_search_result);
		// The prompt row is present before any typing, so the last-position rule in
		// MyOnItemClickListener holds from the start.
		mResultList.add(getDefaultResult());
		//===========底部footer
		RelativeLayout footer = (RelativeLayout) View.inflate(mActivity, R.layout.item_search_contact_footer, null);
		// The footer is added as not selectable, so it takes no item clicks.
		lvSearchResult.addFooterView(footer, null, false);
		lvSearchResult.setOnScrollListener(new LvScrollEvent());
		//===========
		mAdapter = new ContactSearchResultAdapter(mActivity, mResultList);
		lvSearchResult.setAdapter(mAdapter);
		lvSearchResult.setOnItemClickListener(new MyOnItemClickListener());

		// ============获取数据
		mUserList = (ArrayList<User>) CommonDBUtils.getMyFriends();
		mGroupList = CommonDBUtils.getGroupList();
		if (mGroupList != null) {
			mGroupMemberList = new ArrayList<GroupUser>();
			for (GroupInfo member : mGroupList) {
				String groupName = member.userName;
				try {
					// Each group's members live in their own table, named "groupuser" followed by
					// the group jid as returned by CommonUtils.jidRemoveAt.
					ArrayList<GroupUser> groupUserTemp = (ArrayList<GroupUser>) CommonDBUtils
							.getDbUtils().findAll(
									GroupUser.class,
									"groupuser"
											+ CommonUtils
													.jidRemoveAt(groupName));
					if (groupUserTemp != null) {
						// Each member's affiliation is overwritten with its group's jid, so a
						// member hit can be traced to its group.
						for (GroupUser user : groupUserTemp) {
							user.affiliation = groupName;
						}
						mGroupMemberList.addAll(groupUserTemp);
					}
				} catch (DbException e) {
					// A failed table read skips that group's members; the other groups still load.
					e.printStackTrace();
				}
			}
		}

		task = new SearchAsyncTask();
	}

	/** 默认搜索结果，一个TextView提示去服务器搜索 */
	private ContactSearchResultBean getDefaultResult() {
		// The empty user name and ITEM_TYPE_DEFUALT make the adapter show only the prompt text,
		// with no avatar.
		String mDetail = "";
		String avatarUri = "";
		String nickName = "没有找到想要的结果，去服务器搜索看看吧！";
		String userName = "";
		ContactSearchResultBean defaultBean = new ContactSearchResultBean(
				avatarUri, userName, nickName, mDetail, ContactSearchResultAdapter.ITEM_TYPE_DEFUALT);
		return defaultBean;
	}

	private void searchLater(final String key) {
		// Retries every 50 ms while a pass is still running, cancelling it again each time, and
		// searches with the key once that pass has finished.
		mPendingSearch = new Runnable() {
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

	private void search(final String paramKey) {
		// The work is wrapped as a CommonCallBack in a Message with the CHILD_THREAD code and
		// handed to ThreadUtils, which decides where callBack runs.
		Message obtain = Message.obtain();
		obtain.what = XmppCallback.CHILD_THREAD;
		obtain.obj = new CommonCallBack() {

			@Override
			public void callBack() {
				try {
					// Calls the task method directly, so the search runs on whatever thread runs
					// callBack, and none of the AsyncTask lifecycle applies.
					final String tempResult = task.doInBackground(paramKey);
					// A failed pass returns "error" and posts nothing, which leaves the previous
					// results on screen.
					if (!tempResult.equals("error")) {
						mHandler.removeCallbacks(null);
						// Adapter updates are posted to mHandler, which is bound to the looper of
						// the thread that created the fragment.
						mHandler.post(new Runnable() {
							public void run() {
								task.onPostExecute(tempResult);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		ThreadUtils.checkThreadAndSendMsg(obtain);
	}

	/**
	 * In this file the task serves as a holder of search methods and flags: the fragment calls
	 * doInBackground and onPostExecute itself.
	 */
	class SearchAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * Reused on every pass and cleared at the start of each one, which is why onPostExecute
		 * gives the adapter a copy.
		 */
		private ArrayList<ContactSearchResultBean> resultList = new ArrayList<ContactSearchResultBean>();
		private boolean isCancel = false;
		private boolean isRunning = false;

		public void cancel() {
			isCancel = true;
		}

		public boolean isCancel() {
			return isCancel;
		}

		@Override
		public String doInBackground(String... params) {
			String result = "ok";
			try {
				// Asks an earlier pass to stop, then waits in 50 ms steps until it clears
				// isRunning.
				if (isRunning) {
					cancel();
					while (isRunning) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The flags are set only after the wait, so the cancel aimed at the old pass does
				// not stop this one.
				isRunning = true;
				isCancel = false;
				ProgressDlgUtil.showProgressDlg("正在查找...", mActivity, true,
						60000L);

				// All three searches take the same raw key; each lowercases it itself and returns
				// an empty list for an empty key.
				ArrayList<ContactSearchResultBean> userList = searchContent(params[0]);
				ArrayList<ContactSearchResultBean> groupList = searchGroupName(params[0]);
				ArrayList<ContactSearchResultBean> groupMemberList = searchGroupList(params[0]);

				resultList.clear();

				if (userList != null && userList.size() > 0) {
					resultList.addAll(userList);
				}
				if (groupList != null && groupList.size() > 0) {
					resultList.addAll(groupList);
				}
				if (groupMemberList != null && groupMemberList.size() > 0) {
					resultList.addAll(groupMemberList);
				}
				// The prompt row is appended last on every pass, even with no matches, so an empty
				// key yields a list that holds only that row.
				resultList.add(getDefaultResult());
				ProgressDlgUtil.stopProgressDlg();
				isRunning = false;
			} catch (Exception e) {
				ProgressDlgUtil.stopProgressDlg();
				isCancel = false;
				isRunning = false;
				result = "error";
			}
			return result;
		}

		@Override
		public void onProgressUpdate(Integer... i) {

		}

		@Override
		public void onPostExecute(String result) {
			try {
				if (!result.equals("error")) {
					// The field now points at the task's list, and the adapter gets a separate
					// copy, so clearing resultList on the next pass does not change the rows on
					// screen.
					mResultList = resultList;
					ArrayList<ContactSearchResultBean> temp = new ArrayList<ContactSearchResultBean>();
					temp.addAll(mResultList);
					mAdapter.setList(temp);
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {

			}
		}

		/** 搜索内容，对比名字、电话、公司等等 */
		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchContent(
				String paramKey) {
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();
			if (!TextUtils.isEmpty(paramKey)) {
				paramKey = paramKey.toLowerCase();
				// The cancel flag is checked before each friend, so a stopped pass returns only
				// the matches found so far.
				for (User element : mUserList) {
					if (isCancel) {
						return results;
					} else {
						int marchingField = 0;
						String name;
						name = element.getUserNameShown() == null ? ""
								: element.getUserNameShown().toLowerCase();
						String phone = element.mobile == null ? "" : element.mobile.toLowerCase();
						String company = element.company == null ? "" : element.company.toLowerCase();

						// For a name such as 张三 the full pinyin is "zhangsan" and the initials are
						// "zs". The key must equal one of these exactly, while the plain name only
						// needs to contain it.
						String nameQuanpin = toQuanPin(name);
						String nameJianpin = toJianPin(name);

						// 对比名称
						if (name.contains(paramKey)
								|| nameQuanpin.equals(paramKey)
								|| nameJianpin.equals(paramKey)) {
							marchingField |= MARCHING_FIELD_NAME;
						}

						// 对比昵称、备注
						String nickName = element.nickName;
						String remarkName = element.remarkName;
						// This check runs only when both nickname and remark are set. Only the
						// nickname is compared, by the same three rules as the name.
						if (!TextUtils.isEmpty(nickName)
								&& !TextUtils.isEmpty(remarkName)) {
							nickName = nickName.toLowerCase();
							String nickNameQuanpin = toQuanPin(nickName);
							String nickNameJianpin = toJianPin(nickName);
							if (nickName.contains(paramKey)
									|| nickNameQuanpin.equals(paramKey)
									|| nickNameJianpin.equals(paramKey)) {
								marchingField |= MARCHING_FIELD_NICK_REMARK;
							}
						}

						// 对比电话
						if (phone.contains(paramKey)) {
							marchingField |= MARCHING_FIELD_PHONE;
						}
						// 对比公司
						if (company.contains(paramKey)) {
							marchingField |= MARCHING_FIELD_COMPANY;
						}

						// The flags are bits from 0x0001 up, so any match makes the value
						// positive; a friend matching nothing is not listed.
						if (marchingField > 0) {
							ContactSearchResultBean bean = new ContactSearchResultBean(
									element, marchingField);
							results.add(bean);
						}
					}

				}
			}
			return results;
		}

		/** 搜索群组名字，对比昵称 */
		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchGroupName(
				String paramKey) {
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();
			if (!TextUtils.isEmpty(paramKey) && mGroupList != null) {
				paramKey = paramKey.toLowerCase();
				for (GroupInfo element : mGroupList) {
					if (isCancel) {
						return results;
					} else {
						int marchingField = 0;
						String name = element.nickName == null ? ""
								: element.nickName.toLowerCase();
						// The group nickname is lowercased like the key, so the comparison
						// ignores case.
						if (name.contains(paramKey)) {
							marchingField |= MARCHING_FIELD_GROUP_LIST;
						}
						if (marchingField > 0) {
							ContactSearchResultBean bean = new ContactSearchResultBean(
									element, marchingField);
							results.add(bean);
						}
					}
				}
			}
			return results;
		}

		/** 对比群成员昵称，结果类型为群成员 */
		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchGroupList(
				String paramKey) {
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();
			// Runs only when the member list was built, that is, when the group list loaded; it
			// lists each group that has a member whose nickname matches.
			if (!TextUtils.isEmpty(paramKey) && mGroupMemberList != null) {
				paramKey = paramKey.toLowerCase();
				// For each group, every member is scanned. The flag is set if any member whose
				// affiliation equals this group's jid has a nickname containing the key, so each
				// group appears at most once however many of its members match.
				for (GroupInfo element : mGroupList) {
					if (isCancel) {
						return results;
					} else {
						int marchingField = 0;
						for (GroupUser member : mGroupMemberList) {
							String name = member.nickName == null ? ""
									: member.nickName.toLowerCase();
							if (element.userName.equals(member.affiliation) && name.contains(paramKey)) {
								marchingField |= MARCHING_FIELD_GROUP_MEMBER_LIST;
							}
						}
						if (marchingField > 0) {
							ContactSearchResultBean bean = new ContactSearchResultBean(
									element, marchingField);
							results.add(bean);
						}
					}
				}
			}
			return results;
		}

		/** 群聊内容搜索：关键字为空时返回默认结果，否则返回 null */
		@SuppressLint("DefaultLocale")
		private ArrayList<ContactSearchResultBean> searchGroupChat(
				String paramKey) {
			ArrayList<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();
			if (TextUtils.isEmpty(paramKey)) {
				results.add(getDefaultResult());
			} else {
				paramKey = paramKey.toLowerCase();
				results = null;
			}
			return results;
		}

		/**
		 * Builds full pinyin. Characters up to code 128, and non-Chinese characters outside 0x4e00
		 * to 0x9fa5, are kept as they are. Each Chinese character becomes the first reading
		 * pinyin4j returns for it.
		 */
		private String toQuanPin(String hanZi) {
			char[] charArray = hanZi.toCharArray();
			StringBuilder sb = new StringBuilder();
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 128) { // 非ASCII字符
					if (charArray[i] < 0x4e00 || charArray[i] > 0x9fa5) {
						sb.append(charArray[i]);
					} else { // 汉字
						try {
							// 将汉字转换为全拼
							String[] pinyinList = PinyinHelper
									.toHanyuPinyinStringArray(charArray[i],
											defaultFormat);
							// A character for which no reading is returned adds nothing.
							if (pinyinList != null && pinyinList.length >= 1) {
								String quanpin = pinyinList[0];
								int size = quanpin.length();
								char lastChar = quanpin.charAt(size - 1);
								// With the default output format a reading ends in a tone digit,
								// as in "zhang1"; a last character from '1' through '8' is cut
								// off, giving "zhang".
								if (lastChar > '0' && lastChar < '9') {
									quanpin = quanpin.substring(0, size - 1);
								}
								sb.append(quanpin);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else { // ASCII字符
					sb.append(charArray[i]);
				}
			}
			return sb.toString();
		}

		/**
		 * Follows the same scan as toQuanPin, but each Chinese character adds only the first
		 * letter of its first reading, so 张三 gives "zs". A character with no reading throws inside
		 * the try and is skipped.
		 */
		private String toJianPin(String hanZi) {
			char[] charArray = hanZi.toCharArray();
			StringBuilder sb = new StringBuilder();
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 128) { // 非ASCII字符
					if (charArray[i] < 0x4e00 || charArray[i] > 0x9fa5) {
						sb.append(charArray[i]);
					} else { // 汉字
						try {
							String[] pinyinList = PinyinHelper
									.toHanyuPinyinStringArray(charArray[i],
											defaultFormat);
							sb.append(pinyinList[0].charAt(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else { // ASCII字符
					sb.append(charArray[i]);
				}
			}
			return sb.toString();
		}
	}

	/** 搜索结果项 */
	class ContactSearchResultBean {
		public String mAvatarUri;
		public String mUserName; // 可能是群聊
		public String mNameShown;
		public String mDetail;
		public int mItemType;
		public int msgId; // 聊天记录id
		public int msgIndex; // 消息所在位置

		// 默认结果
		public ContactSearchResultBean(String avatarUri, String userName,
				String nickName, String detail, int type) {
			mAvatarUri = avatarUri;
			mUserName = userName;
			// An empty display name falls back to the user name.
			mNameShown = TextUtils.isEmpty(nickName) ? mUserName : nickName;
			mDetail = detail;
			mItemType = type;
		}

		// 聊天内容
		public ContactSearchResultBean(com.rallano.bean.Message msg,
				int searchType, int index, String userName, String friendName,
				String avatarUri) {
			mAvatarUri = avatarUri;
			mUserName = userName;
			mNameShown = friendName;
			String detail = "会话：" + msg.body;
			mDetail = detail;
			mItemType = ContactSearchResultAdapter.ITEM_TYPE_DETAIL_CONVERSATION;
			msgId = msg.id;
			msgIndex = index;
		}

		/**
		 * A name-only match gives ITEM_TYPE_NAME. Any nickname, phone or company match switches to
		 * ITEM_TYPE_DETAIL and appends a labelled part to mDetail. For example, flags 0x0005 give
		 * a detail row reading 手机： followed by the mobile number.
		 */
		public ContactSearchResultBean(User imFriend, int searchType) {
			mAvatarUri = imFriend.imgUrl;
			mUserName = imFriend.jid;
			mNameShown = imFriend.getUserNameShown();
			mDetail = "";
			if ((searchType & MARCHING_FIELD_NAME) > 0) { // 名字
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_NAME;
			}
			if ((searchType & MARCHING_FIELD_NICK_REMARK) > 0) { // 昵称、备注
				mDetail += "姓名：" + imFriend.nickName + " ";
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_DETAIL;
			}
			if ((searchType & MARCHING_FIELD_PHONE) > 0) { // 手机
				mDetail += "手机：" + imFriend.mobile + " ";
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_DETAIL;
			}
			if ((searchType & MARCHING_FIELD_COMPANY) > 0) { // 公司
				mDetail += "公司：" + imFriend.company;
				mItemType = ContactSearchResultAdapter.ITEM_TYPE_DETAIL;
			}
			if (mDetail != null) {
				// Trims the space left after the last appended part.
				mDetail = mDetail.trim();
			}
		}

		/**
		 * Group rows have no avatar and use item type 1, which is ITEM_TYPE_DETAIL. The detail
		 * says whether the group matched by its own name or through a member.
		 */
		public ContactSearchResultBean(GroupInfo imFriend, int searchType) {
			mAvatarUri = "";
			mUserName = imFriend.userName;
			mNameShown = imFriend.nickName;
			mDetail = "";
			if ((searchType & MARCHING_FIELD_GROUP_LIST) > 0) { // 群组
				mDetail += "类型：群组";
				mItemType = 1;
			}
			if ((searchType & MARCHING_FIELD_GROUP_MEMBER_LIST) > 0) { // 群成员
				mDetail += "类型：群成员";
				mItemType = 1;
			}
			if (mDetail != null) {
				mDetail = mDetail.trim();
			}
		}
	}

	/**
	 * Draws every row from one layout, switching between a name-only view and a name-with-detail
	 * view according to the row's item type.
	 */
	class ContactSearchResultAdapter extends
			AbsCommonAdapter<ContactSearchResultBean> {

		public static final int ITEM_TYPE_NAME = 0;
		public static final int ITEM_TYPE_DETAIL = 1;
		public static final int ITEM_TYPE_DETAIL_CONVERSATION = 2;
		public static final int ITEM_TYPE_DEFUALT = -1;
		private Context mContext;

		public ContactSearchResultAdapter(Context context,
				List<ContactSearchResultBean> list) {
			super(list);
			this.mContext = context;
		}

		class ViewHolderDetail {
			public ImageView ivAvatar;
			public TextView tvName;
			public LinearLayout ll_detail;
			public TextView tvDetail;
			public TextView tvOnlyName;
			public int mItemType;

			public ViewHolderDetail() {

			}

		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactSearchResultBean bean = list.get(position);
			ViewHolderDetail viewHolder = null;
			// A recycled view is reused only if it carries a holder tag; otherwise the layout is
			// inflated and a holder attached to it.
			if (convertView == null || convertView.getTag() == null) {
				// 构造视图
				convertView = View.inflate(mContext,
						R.layout.item_search_name_phone, null);
				viewHolder = inflateTypeDetail(convertView);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolderDetail) convertView.getTag();
			if (viewHolder != null) {
				if (bean.mItemType == ITEM_TYPE_NAME) {
					// Only the text before the first "@" is shown, so "alice@host" appears as
					// "alice".
					viewHolder.tvOnlyName.setText(bean.mNameShown.split("@")[0]);
					PhotoUtils.fillPic(viewHolder.ivAvatar, bean.mAvatarUri,
							bean.mUserName, R.drawable.def_head_me);
					viewHolder.mItemType = bean.mItemType;
					viewHolder.tvOnlyName.setVisibility(View.VISIBLE);
					viewHolder.ll_detail.setVisibility(View.GONE);
				} else if (bean.mItemType == ITEM_TYPE_DETAIL
						|| bean.mItemType == ITEM_TYPE_DETAIL_CONVERSATION) {
					viewHolder.tvName.setText(bean.mNameShown.split("@")[0]);
					viewHolder.tvDetail.setText(bean.mDetail);
					PhotoUtils.fillPic(viewHolder.ivAvatar, bean.mAvatarUri,
							bean.mUserName, R.drawable.def_head_me);
					viewHolder.mItemType = bean.mItemType;
					viewHolder.tvOnlyName.setVisibility(View.GONE);
					viewHolder.ll_detail.setVisibility(View.VISIBLE);
				} else if (bean.mItemType == ITEM_TYPE_DEFUALT) {
					viewHolder.tvOnlyName.setText(bean.mNameShown);
					// The prompt row clears any avatar left over from the recycled view.
					viewHolder.ivAvatar.setImageDrawable(null);
					viewHolder.mItemType = bean.mItemType;
					viewHolder.tvOnlyName.setVisibility(View.VISIBLE);
					viewHolder.ll_detail.setVisibility(View.GONE);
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
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows added as headers or footers report id -1 through the list's wrapping adapter
			// and are ignored.
			if (id != -1) {
				// The prompt row is always last in the adapter list, so the last position opens
				// fuzzy search. The typed key is passed as "username" when there is one.
				if (position == mAdapter.getList().size() - 1) { // 最后一项：模糊搜索
					String key = etSearch.getText().toString();
					if (TextUtils.isEmpty(key)) { // 无关键字
						startActivity(new Intent(mActivity, FuzzySearchFgActivity.class));
					} else { // 带上关键字
						Intent searchContactsResultIntent = new Intent(mActivity, FuzzySearchFgActivity.class);
						searchContactsResultIntent.putExtra("username", key);
						startActivity(searchContactsResultIntent);
					}
				} else { //名片
					// Any other row, friend or group alike, opens VcardActivity with a User built
					// from the row's user name.
					String userName = mAdapter.getList().get(position).mUserName;
					User user = new User(userName);
					Intent intent = new Intent(mActivity, VcardActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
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
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
	}
}
