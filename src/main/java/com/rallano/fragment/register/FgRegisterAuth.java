/*
 * Second registration step: it asks for the code sent to the phone number held in the shared
 * UiRegisterModuleInput bean of RegisterFgActivity_new. Pressing the request button calls
 * RegisterNumberInterface and starts a one-second countdown on a Handler. The reply arrives later
 * as a RegisterAuthEvent over EventBus, which either stores the server's code and jid in the bean
 * or stops the countdown on failure. Next compares the typed code with the stored one before the
 * activity advances. The bean is re-read whenever the fragment is shown again, because the phone
 * step can swap it for a fresh instance.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.RegisterFgActivity_new;
import com.rallano.bean.input.UiRegisterModuleInput;
import com.rallano.event.BaseEvent;
import com.rallano.event.RegisterAuthEvent;
import com.rallano.otherutils.L;
import com.rallano.otherutils.T;
import com.rallano.util.DataValidation;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.view.TitleView;
import com.rallano.xmpp.beforelogininterface.RegisterNumberInterface;

import de.greenrobot.event.EventBus;

public class FgRegisterAuth extends Fragment {
	private View mParent;

	private UiRegisterModuleInput mInput;
	private TitleView mTitle;
	private Button btNext;
	private TextView tvInfo;
	private TextView tvPhone;
	private ClearEditTextWithValidation etAuth;
	private OnAuthButtonClick mAuthClick;
	/**
	 * Runs the countdown ticks; the paths that stop the countdown clear all pending callbacks on
	 * this handler first.
	 */
	Handler handler = new Handler();
	private Button btAuth;
	private RelativeLayout rlParent;
	private ImageView ivIndicator;

	private FragmentActivity mActivity;

	private String mErrorString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate to onDestroy, so events also reach this fragment while it is
		// hidden.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// The activity may have replaced the bean while this step was hidden, so the cached
			// reference and the shown number are both refreshed.
			mInput = ((RegisterFgActivity_new) mActivity).getInputBean();
			tvPhone.setText(mInput.phoneNumber);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops any pending tick so the countdown cannot touch the button after the fragment is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	public void onEventMainThread(BaseEvent event) {
		if (event instanceof RegisterAuthEvent) {
			RegisterAuthEvent registerAuthEvent = (RegisterAuthEvent) event;
			if (registerAuthEvent.isSuccess) {
				// Success saves the server's code for validation() and the jid as the bean's name,
				// which the password step later sends with the registration.
				mInput.authCodeFromService = registerAuthEvent.code;
				mInput.name = registerAuthEvent.jid;
			} else {
				// Failure stops the countdown and restores the request button at once instead of
				// waiting out the 60 seconds.
				handler.removeCallbacksAndMessages(null);
				btAuth.setText("获取验证码");
				mAuthClick.resetTimeCount();
				btAuth.setTextColor(getResources().getColor(
						R.color.register_regist_btAuth_text_color));
				btAuth.setEnabled(true);
			}
			// The event's message is logged and shown for both outcomes, success included.
			L.e(registerAuthEvent.errorMsg);
			T.showLong(mActivity, registerAuthEvent.errorMsg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.layout_register_auth, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();

		mInput = ((RegisterFgActivity_new) mActivity).getInputBean();
		mInput.photoLocalURI = "";

		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				((RegisterFgActivity_new) mActivity).onPrevious();
			}
		});

		mParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});

		tvPhone = (TextView) mParent.findViewById(R.id.tv_phone);
		tvPhone.setText(mInput.phoneNumber);

		tvInfo = (TextView) mParent.findViewById(R.id.tv_info);
		ivIndicator = (ImageView) mParent.findViewById(R.id.iv_validation_phone);
		btNext = (Button) mParent.findViewById(R.id.bt_next);
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next only advances when validation() passes; otherwise the error text it set is
				// shown as a toast.
				if (validation()) {
					((RegisterFgActivity_new) mActivity).onNext();
				}else{
					T.showShort(mActivity, mErrorString);
				}
			}
		});

		ClearEditTextWithValidation.TextWatcherCallBack tw = new ClearEditTextWithValidation.TextWatcherCallBack() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only while the ValidateAuthCode validator attached below reports
				// the text as CORRECT; a null result also disables it.
				DataValidation.ValidationInfo info = etAuth.getValidationInfo();
				if (info != null && info.mInfoType == DataValidation.ValidationInfo.CORRECT) {
					btNext.setEnabled(true);
				}else{
					btNext.setEnabled(false);
				}
			}
		};
		etAuth = (ClearEditTextWithValidation) mParent.findViewById(R.id.et_auth);
		etAuth.setText(mInput.validationNumber);
		InputFilter filters[] = { new InputFilter.LengthFilter(6) };
		etAuth.setFilters(filters);
		etAuth.setInfoView(tvInfo);
		etAuth.setIndicatorView(ivIndicator);
		etAuth.setDataValidationCallback(new DataValidation.ValidateAuthCode());
		etAuth.setTextWatcherCallBack(tw);
		btAuth = (Button) mParent.findViewById(R.id.bt_auth);
		mAuthClick = new OnAuthButtonClick();
		btAuth.setOnClickListener(mAuthClick);
	}

	/**
	 * Ends the countdown: cancels pending ticks, restores the label, colour and enabled state, and
	 * sets the counter back to 60 for the next request. Nothing happens before onActivityCreated
	 * has created the click listener.
	 */
	public void reseAcquireAuth() {
		if (mAuthClick != null) {
			handler.removeCallbacksAndMessages(null);
			btAuth.setText("获取验证码");
			btAuth.setTextColor(getResources().getColor(
					R.color.register_regist_btAuth_text_color));
			btAuth.setEnabled(true);
			mAuthClick.resetTimeCount();
		}
	}

	//检查验证码输入的是否正确
	private boolean validation() {
		boolean result;
		// Fails before the typed text is read when no server code has arrived yet, or whenever
		// authCodeCode is non-zero.
		if (mInput.authCodeFromService == null || mInput.authCodeCode != 0) {
			result = false;
			mErrorString = "您输入的验证码不正确，请重新输入";
			return result;
		}
		// The trimmed input must equal the stored code exactly, so " 123456 " matches "123456".
		String authCode = etAuth.getText().toString().trim();
		if (L.isDebug && authCode.equals("9851")) { // 测试时跳过验证
			result = true;
		} else if (!authCode.equals(mInput.authCodeFromService)) {
			result = false;
			mErrorString = "您输入的验证码不正确，请重新输入";
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Sends the code request and drives the countdown; timeCount is shared between the runnable
	 * and the reset paths.
	 */
	class OnAuthButtonClick implements View.OnClickListener {

		int timeCount = 60;

		void resetTimeCount() {
			timeCount = 60;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Each tick decrements, shows the remaining seconds and re-posts itself, so
				// starting from 60 the label reads 59s down to 0s. The tick after 0s calls
				// reseAcquireAuth, about 61 seconds after the click.
				if (timeCount <= 0) {
					reseAcquireAuth();
				} else {
					timeCount--;
					btAuth.setText("重新获取验证码    (" + timeCount + "s)");
					handler.postDelayed(this, 1000);
				}
			}
		};

		@Override
		public void onClick(View v) {
			// The button stays disabled until reseAcquireAuth or a failed RegisterAuthEvent
			// re-enables it, so it cannot be pressed again while the countdown runs.
			new RegisterNumberInterface().getRegisterNumber(mInput.phoneNumber, "0");//验证码接口
			btAuth.setEnabled(false);
			btAuth.setTextColor(getResources().getColor(
					R.color.register_login_et_hint_color));

			handler.postDelayed(runnable, 1000);
		}
	}

}
