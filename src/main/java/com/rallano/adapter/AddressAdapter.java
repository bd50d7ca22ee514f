/*
 * Shows users found by a fuzzy search as list rows, each with an avatar, a display line, the
 * account name and either an add button or a status label. The display line comes from `nameList`
 * at the same position as the result, so `nameList` must be at least as long as the result list.
 * Each bind attaches a fresh `OnItemClicked` to both the button and the label. A tap then either
 * sends a friend request for a stranger or shows a toast explaining the current status.
 */
package com.rallano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.bean.input.PipeFuzzySearch;
import com.rallano.bean.response.RspFuzzySearch;
import com.rallano.business.friends.AddOrDeleteFirendBusiness;
import com.rallano.business.friends.AgreeOrRejectAddBusiness;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 电话本适配器， 显示通过网络搜索到的用户
 */
public class AddressAdapter extends AbsCommonAdapter<RspFuzzySearch>{

	private Context mContext;
	/**
	 * Read by row position in parallel with `list`. The empty list assigned here is replaced by
	 * the constructor argument.
	 */
	private List<String> nameList = new ArrayList<>();
	private PipeFuzzySearch mInput;

	public AddressAdapter(Context context, List<RspFuzzySearch> list,
                          List<String> nameList) {
		super(list);
		mContext = context;
		this.nameList = nameList;
	}

	@SuppressLint("SetTextI18n")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RspFuzzySearch searchResult = list.get(position);
		ViewHolder viewHolder;
		// Inflating and injecting views happens only for a new row. A recycled row reuses the
		// `ViewHolder` stored in its tag, so every field set below must be set on each bind, or
		// old values from another row would show.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_phone_address, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The user name doubles as the key from which `PhotoUtils` builds the local avatar file
		// name.
		String jid = searchResult.mUserName;

		//显示头像
		viewHolder.headPortrait.setBackgroundResource(R.drawable.phone_address_head);
		// The default avatar is set just before this call so a recycled row never shows the
		// previous user's picture while the new one loads.
		setHeaderPic(viewHolder.headPortrait, searchResult.mAvatarUrl, jid);

		String title = searchResult.mUserName; //  title：采招宝或者昵称
		// Both lines fall back to the phone number when the value is null, empty or the
		// placeholder "无没". For example, a contact with no stored name shows its phone as the
		// information line.
		String information = nameList.get(position);// 信息：通讯录姓名、电话本昵称-》采招宝账户
		if (information == null || information.length() <= 0 || information.equals("无没")) {
			information = searchResult.mPhone;
		}
		if (title == null || title.length() <= 0 || title.equals("无没")) {
			title = searchResult.mPhone;
		}
		viewHolder.information.setText(information);
		viewHolder.nickName.setText("采招宝:" + title);

		// STATUS_STRANGER, STATUS_REQUESTED and STATUS_FRIEND show either the add button or the
		// status label, never both. Any other value leaves visibility as the recycled row had it.
		switch (searchResult.mStatus) { // 0-未邀请   1-邀请   2-好友
		case RspFuzzySearch.STATUS_STRANGER:
			viewHolder.btn.setVisibility(View.VISIBLE);
			viewHolder.whetherToInvite.setVisibility(View.GONE);
			break;
		case RspFuzzySearch.STATUS_REQUESTED:
			viewHolder.btn.setVisibility(View.GONE);
			viewHolder.whetherToInvite.setText(R.string.address_item_button_text_wehaveinvite);
			viewHolder.whetherToInvite.setVisibility(View.VISIBLE);
			break;
		case RspFuzzySearch.STATUS_FRIEND:
			viewHolder.btn.setVisibility(View.GONE);
			viewHolder.whetherToInvite.setText("已添加");
			viewHolder.whetherToInvite.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// A new listener is created on every bind so that a recycled button acts on this row's
		// result, not the one it was first bound to.
		OnItemClicked ic = new OnItemClicked();
		ic.setSearchResult(searchResult, viewHolder);
		viewHolder.btn.setOnClickListener(ic);
		viewHolder.whetherToInvite.setOnClickListener(ic);

		return convertView;
	}

	@SuppressWarnings("unused")
    private String getContent(RspFuzzySearch bean) {
		String title, content, result = "";

		if (bean.mUserName.length() > 13) {
			title = bean.mUserName.substring(0, 10) + "...";
		} else if(TextUtils.isEmpty(bean.mUserName)) {
			title = bean.mPhone;
		}else{
			title = bean.mUserName;
		}
		if (bean.mCompany.length() > 13) {
			content = bean.mCompany.substring(0, 10) + "...";
		} else {
			content = bean.mCompany;
		}
		switch (mInput.mSearchType) {
			case 0:
				result = title;
				break;
			case 1:
				result = title;
				break;
			case 2:
				result = title;
				break;
			default:
				break;
		}
		return result;
	}

	private void setHeaderPic(ImageView ivHeader, String uri, String jid) {
		if (uri != null && uri.startsWith("/storage")) {
			String file = PhotoUtils.getHeaderFileFullName("", jid);
			ivHeader.setBackgroundDrawable(PhotoUtils.getRoundPhoto(file, R.drawable.phone_address_head, 8f));
		}else if (uri != null && uri.startsWith("http://")) {
			PhotoUtils.fillPic(ivHeader, uri, jid, R.drawable.phone_address_head);
		}else if (TextUtils.isEmpty(uri)) {
			String mFileName = PhotoUtils.getHeaderFileFullName("", jid);
			File f = new File(mFileName);
			if (f.exists()) {
				ivHeader.setBackgroundDrawable(PhotoUtils.getRoundPhoto(mFileName, R.drawable.phone_address_head, 8f));
			}else {
				ivHeader.setBackgroundResource(R.drawable.phone_address_head);
			}
		}else {
			ivHeader.setBackgroundResource(R.drawable.phone_address_head);
		}
	}

	class ViewHolder {
		@ViewInject(R.id.iv_address_adapter_head)
		ImageView headPortrait;
		@ViewInject(R.id.tv_address_adapter_information)
		TextView information;
		@ViewInject(R.id.tv_address_adapter_nickname)
		TextView nickName;
		@ViewInject(R.id.btn_address_adapter)
		Button btn;
		@ViewInject(R.id.tv_item_we_have_invite)
		TextView whetherToInvite;
	}

	class OnItemClicked implements View.OnClickListener {

		private RspFuzzySearch mSearchResult;
		private ViewHolder mViewHolder;
		/**
		 * Resolved from the search result on the first add and then reused. Repeated taps on the
		 * same listener therefore act on the same `User` object.
		 */
		private User user = null;

		public void setSearchResult(RspFuzzySearch searchResult, ViewHolder viewHolder) {
			mSearchResult = searchResult;
			mViewHolder = viewHolder;
		}
		@Override
		public void onClick(View view) {
            operate(view, mSearchResult, mViewHolder);
		}

		/**
		 * Only STATUS_STRANGER sends a request. The other statuses just show a toast.
		 */
		private void operate(View view, RspFuzzySearch searchResult, ViewHolder viewHolder) {
			switch (searchResult.mStatus) {
			case RspFuzzySearch.STATUS_STRANGER: // 添加
				addUser(searchResult);
				break;
			case RspFuzzySearch.STATUS_REQUESTED: // 显示提示信息
				T.showLong(mContext, "您的请求已发送， 等待对方验证中……");
				break;
			case RspFuzzySearch.STATUS_FRIEND:
                T.showLong(mContext, "您已经添加了对方，无法再次添加");
                break;
			default:
                T.showShort(mContext, "44444444444444:");
				break;
			}
		}

		/**
		 * If this user is in the application's `waitList` (matched through `User.equals`), their
		 * pending request is first accepted and the unsettled count lowered. The add request is
		 * sent in every case.
		 */
		private void addUser(RspFuzzySearch searchResult) {
			if (this.user == null) {
				this.user = searchResult.getUser();
			}
			ProgressDlgUtil.showProgressDlg("添加请求发送中……", mContext,false,10000L);
			if (EbnewApplication.getInstance().waitList.contains(this.user)) {
				AgreeOrRejectAddBusiness business = new AgreeOrRejectAddBusiness(
						this.user.jid, true);
				business.sendRequest();
				EbnewApplication.getInstance().decreaseUnsettledUser(this.user);
			}
			AddOrDeleteFirendBusiness business = new AddOrDeleteFirendBusiness(this.user.jid, true);
			business.sendRequest();
		}

	}
}
