/*
 * Edits the remark name of the contact in the public user field, which must be set before the view
 * is created because onActivityCreated reads it. The field starts with the user's shown name and
 * accepts at most 16 characters that pass InputTypeFilters. Confirming writes the trimmed text to
 * the Roster remarkName and the Vcard data0 columns for that jid, posts a RemarkNameChangedEvent
 * and finishes the host. The fragment is registered on the default EventBus from onCreate to
 * onDestroy, and both title buttons hide the keyboard before closing.
 */
package com.rallano.fragment.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.rallano.R;
import com.rallano.activity.FgActivitySingle;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.User;
import com.rallano.event.BaseEvent;
import com.rallano.event.RemarkNameChangedEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.util.ImmUtil;
import com.rallano.view.TitleView;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

/**
 * 更改备注名
 */
public class FgVcardRemark extends Fragment {

	private View mParent;
	private FragmentActivity mActivity;

	private String mErrorString;
	public User user;

	private EditText etNick;

	private TitleView mTitle;
	private int mFragmentContainer = R.layout.layout_vcard_remark;
	private RelativeLayout rlParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus 2 throws on register if the class has no onEvent method, so onEventMainThread
		// below is needed.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	/**
	 * Receives BaseEvent posts on the main thread and does nothing with them.
	 */
	public void onEventMainThread(BaseEvent event) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(mFragmentContainer, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mParent = getView();
		mActivity = getActivity();

		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				ImmUtil.hideImm(mActivity, mParent);
				((FgActivitySingle) mActivity).finish();
			}
		});
		mTitle.setRightButton(new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				ImmUtil.hideImm(mActivity, mParent);
				String remark = etNick.getText().toString().trim();
				if (TextUtils.isEmpty(remark)) {
					remark = "";
				}
				// An empty field still saves, storing an empty remark.
				saveRemark(remark);
				((FgActivitySingle) mActivity).finish();
			}

		});

		rlParent = (RelativeLayout) mParent.findViewById(R.id.rl_parent);
		rlParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);

			}
		});
		TextWatcher tw = new TextWatcher() {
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
			}
		};

		etNick = (EditText) mParent.findViewById(R.id.et_nick);
		// Filters run in array order, so characters are checked before the 16-character cap trims
		// what remains.
		InputFilter[] filters = new InputFilter[] { new InputTypeFilters(),
				new InputFilter.LengthFilter(16) };
		etNick.setFilters(filters);
		etNick.addTextChangedListener(tw);
		// setText also passes through the filters. A shown name containing, say, a dot leaves the
		// field empty, and a 20-letter name shows only its first 16 letters.
		etNick.setText(user.getUserNameShown());
		etNick.setSelection(etNick.getText().toString().length());
	}

	private void saveRemark(String remark) {
		// Both updates bind their values as parameters keyed by jid; a jid with no matching row
		// changes nothing and raises no error.
		SqlInfo sqlInfo = new SqlInfo(
				"UPDATE Roster SET remarkName=? WHERE jid == ?", remark,
				user.jid);
		SqlInfo sqlInfoVcard = new SqlInfo(
				"UPDATE Vcard SET data0=? WHERE jid == ?", remark, user.jid);
		// If the Roster update throws, the Vcard update and the event are skipped; if only the
		// Vcard update throws, Roster keeps the new remark and no event is posted.
		try {
			CommonDBUtils.getDbUtils().execNonQuery(sqlInfo);
			CommonDBUtils.getDbUtils().execNonQuery(sqlInfoVcard);
			RemarkNameChangedEvent event = new RemarkNameChangedEvent(
					user.jid, remark);
			EventBus.getDefault().post(event);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	// Accepts only letters, digits, '_', '-' and spaces; a trailing space of a longer chunk is dropped.
	class InputTypeFilters implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// One rejected character discards the whole inserted chunk, so pasting "a.b" inserts
			// nothing. Letters here include non-Latin ones such as Chinese characters.
			for (int i = start; i < end; i++) {
				if (!Character.isLetterOrDigit(source.charAt(i))
						&& !Character.toString(source.charAt(i)).equals("_")
						&& !Character.toString(source.charAt(i)).equals("-")
						&& !Character.toString(source.charAt(i)).equals(" ")) {
					return "";
				}
			}
			int len = source.length();
			if (len > 1 && source.charAt(len - 1) == ' ') {
				// For example, "ab " inserts "ab", while a single typed space is kept.
				return source.subSequence(0, len - 1);
			}
			// Returning null tells the framework to keep the source unchanged.
			return null;
		}
	}

	@SuppressLint("DefaultLocale")
	private boolean validation() {
		boolean valid = false;
		Context context = EbnewApplication.getInstance();
		if (!CommonUtils.isNetWorkConnected(context)) {
			mErrorString = "网络中断，请连接网络";
		} else {
			String nickName = etNick.getText().toString().trim();
			if (TextUtils.isEmpty(nickName) || nickName.length() < 1) {
				mErrorString = "请输入昵称。";
			} else {
				nickName.toLowerCase();
				valid = true;
			}
		}
		return valid;
	}
}
