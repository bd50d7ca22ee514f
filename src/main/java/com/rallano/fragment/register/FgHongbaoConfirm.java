/*
 * Shows a confirmation screen for one hongbao, found by the "hongbao-id" argument, together with
 * an amount string the caller passes as "hongbao-amount". onCreateView inflates the layout and
 * runs titleHandler, which stores title_text. onActivityCreated then reads the arguments, loads
 * the Hongbao and the current user's own detail, and calls contentHandler, which overwrites that
 * title. So titleHandler must run first. Type 0 shows the user's receive time, or a prompt if they
 * have none, and type 1 shows the send time and the hongbao's own amount.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.bean.Hongbao;
import com.rallano.bean.HongbaoDetail;
import com.rallano.util.ImmUtil;

import java.util.ArrayList;

/**
 * 收到红包时的界面，显示：
 * 0: 收粮
 * 1: 种麦子
 */
public class FgHongbaoConfirm extends Fragment {
	/**
	 * Null when there are no arguments; it is still passed to Hongbao.getHongbao unchanged.
	 */
	private String mHongbaoId;
	private Hongbao mHongbao;
	/**
	 * Looked up only when the detail list is non-empty, so otherwise it stays null, and type 0
	 * then shows the "not grabbed yet" prompt instead of a time.
	 */
	private HongbaoDetail mMyDetail;
	private ArrayList<HongbaoDetail> mDetailList;
	private View mParent;
	private TextView title_text;
	private FragmentActivity mActivity;
	/**
	 * Only type 0 uses this caller-supplied amount; type 1 shows mHongbao.mAmount instead.
	 */
	private String mAmount;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_hongbao_receive_confirm,
				container, false);

		titleHandler(view);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mHongbaoId = bundle.getString("hongbao-id");
			mAmount = bundle.getString("hongbao-amount");
		}

		// If no hongbao matches, contentHandler fills nothing and the screen keeps the layout
		// defaults and the "红包详细" title.
		mHongbao = Hongbao.getHongbao(mHongbaoId);
		if (mHongbao != null) {
			mDetailList = mHongbao.mDetailList;
			if (mDetailList != null && mDetailList.size() > 0) {
				// 找出自己
				mMyDetail = mHongbao.getMyDetail();
			}
		}

		contentHandler(mParent);
		// A tap anywhere on the root view hides the soft keyboard.
		mParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});
	}

	private void contentHandler(View parent) {
		if (mHongbao != null) {
			TextView tv_nick = (TextView) mParent.findViewById(R.id.tv_nick);
			TextView tv_date = (TextView) mParent.findViewById(R.id.tv_date);
			TextView tv_send_amount = (TextView) mParent
					.findViewById(R.id.tv_send_amount);
			TextView tv_send_amount_title = (TextView) mParent
					.findViewById(R.id.tv_send_amount_title);

			tv_nick.setText(mHongbao.getSenderNickname());

			// Set here only when non-empty; type 1 replaces it anyway with the hongbao's own
			// amount.
			if (!TextUtils.isEmpty(mAmount)) {
				tv_send_amount.setText(mAmount);
			}
			// Types other than 0 and 1 match no case, so only the nickname and the preset amount
			// are filled.
			switch (mHongbao.mType) {

			case 0:
				// 收粮
				title_text.setText("收粮详情");

				if (mMyDetail != null) {
					tv_date.setText("收粮时间：" + mMyDetail.getCreateTime(2));
					tv_send_amount.setText(mAmount);
				} else {
					tv_date.setText("收粮时间：你还没有抢吧，动手抢，要快！");
					tv_send_amount.setText(mAmount);
				}

				break;
			case 1:
				// 种麦子
				title_text.setText("种粮详情");
				tv_send_amount_title.setText("种植麦子");
				tv_date.setText("种粮时间：" + mHongbao.getCreatedTime(2));
				tv_send_amount.setText(mHongbao.mAmount);
				break;
			}

		}

	}

	private void titleHandler(View mainView) {
		TextView title_left_icon = (TextView) mainView
				.findViewById(R.id.title_left_icon);
		// Kept as a field because contentHandler later replaces the "红包详细" text with a title that
		// depends on the type.
		title_text = (TextView) mainView.findViewById(R.id.title_text);
		title_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mActivity is assigned in onActivityCreated, which runs before any click can
				// reach this listener.
				mActivity.finish();
			}
		});
		title_text.setText("红包详细");
	}

}
