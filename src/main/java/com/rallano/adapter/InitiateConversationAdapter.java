/*
 * Binds the contact list used to pick conversation members, where each row shows an avatar, a
 * nickname, a three-state check icon and a section header. Rows whose isShow is 2 hide their
 * header and make the row above them show a divider. getSections rebuilds the header texts and
 * their start positions from rows whose isShow is 1. getPositionForSection and
 * getSectionForPosition read those start positions, so getSections must run before either lookup,
 * because flags is null until then. Filtering is handed to the SearchFilter given to the
 * constructor.
 */
package com.rallano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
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

public class InitiateConversationAdapter extends AbsSidebarAdapter<User> {
	private Context context;
	private Sidebar sidebar;
	// 搜索框列表
	private SearchFilter<User> searchFilter;
	// 标题
	private ArrayList<String> headers;
	// 标记位置
	private ArrayList<Integer> flags;

	/**
	 * Users in checkUserList are drawn as checked; users in currentCheckUsers are drawn with a
	 * second check drawable; membership is tested with contains, so it depends on User equality.
	 */
	private List<User> checkUserList;
	private List<User> currentCheckUsers;

	public InitiateConversationAdapter(List<User> list,
			List<User> checkUserList, List<User> currentCheckUsers,
			SearchFilter<User> searchFilter, Context context, Sidebar sidebar) {
		super(list);
		this.searchFilter = searchFilter;
		this.context = context;
		this.sidebar = sidebar;
		this.checkUserList = checkUserList;
		this.currentCheckUsers = currentCheckUsers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_contacts, null);
			ViewHolder viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}

		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.contacts_item_check_iv.setVisibility(View.VISIBLE);
		viewHolder.contacts_item_catalog.setVisibility(View.VISIBLE);

		final User user = list.get(position);
		// checkUserList is tested first, so a user in both lists gets the
		// initiate_conversation_checked drawable.
		if (checkUserList.contains(user)) {
			viewHolder.contacts_item_check_iv
					.setBackgroundResource(R.drawable.initiate_conversation_checked);
		} else {
			if (currentCheckUsers.contains(user)) {
				viewHolder.contacts_item_check_iv
						.setBackgroundResource(R.drawable.initiate_conversation_check);
			} else {
				viewHolder.contacts_item_check_iv
						.setBackgroundResource(R.drawable.initiate_conversation_uncheck);
			}
		}

		if (user.isShow == 2) { // 如果是群聊item
			viewHolder.contacts_item_catalog.setVisibility(View.GONE);
		} else {
			viewHolder.contacts_item_catalog.setText(user.header);
		}
		// 判断如果存在下个条目为群聊item，当前普通item就显示一条分割线
		int size = list.size();
		// Reset on every bind because a recycled convertView may still show the divider from an
		// earlier row.
		viewHolder.iv_listView_divider.setVisibility(View.GONE);
		// The bounds check keeps the last row from reading past the end of the list; the last row
		// never gets a divider.
		if (position + 1 < size) {
			if (list.get(position + 1).isShow == 2) {
				viewHolder.iv_listView_divider.setVisibility(View.VISIBLE);
			}
		}
		PhotoUtils.fillPic(viewHolder.contacts_item_avatar_iv, user.imgUrl,
				user.jid, R.drawable.def_head_me);
		viewHolder.contacts_item_nick.setText(user.getUserNameShown());
		return convertView;

	}

	@Override
	public int getPositionForSection(int section) {
		// Section indexes come from getSections; an index outside flags makes ArrayList.get throw
		// IndexOutOfBoundsException.
		return this.flags.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Keeps the last header whose start is at or before the position, e.g. flags [0, 3, 7] and
		// position 5 give section 1; a position before the first header gives 0.
		int section = 0;
		for (int i = 0; i < this.flags.size(); i++) {
			if (this.flags.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		if (this.headers == null) {
			this.headers = new ArrayList<String>();
		} else {
			this.headers.clear();
		}
		if (this.flags == null) {
			this.flags = new ArrayList<Integer>();
		} else {
			this.flags.clear();
		}
		for (int i = 0; i < this.list.size(); i++) {
			if (this.list.get(i).isShow == 1) {
				this.flags.add(i);
				// An empty header is replaced with "#" on the User itself, so getView also shows
				// "#" for that row afterwards.
				if (TextUtils.isEmpty(this.list.get(i).header)) {
					this.list.get(i).header = "#";
				}
				this.headers.add(this.list.get(i).header);
			}
		}
		return this.headers.toArray();
	}

	@Override
	public Filter getFilter() {
		return this.searchFilter;
	}

	class ViewHolder {
		@ViewInject(R.id.contacts_item_avatar_iv)
		ImageView contacts_item_avatar_iv;
		@ViewInject(R.id.contacts_item_catalog)
		TextView contacts_item_catalog;
		@ViewInject(R.id.contacts_item_nick)
		TextView contacts_item_nick;
		@ViewInject(R.id.contacts_item_check_iv)
		ImageView contacts_item_check_iv;
		@ViewInject(R.id.iv_listView_divider)
		ImageView iv_listView_divider;
	}

}
