/*
 * Shows the phone number held in the activity's shared input bean, asks the server for a
 * verification code, and checks the typed code before handing control back to the activity's
 * onNext. Tapping the code button sends the request and starts a one-second Handler countdown that
 * keeps the button disabled. A RegisterAuthEvent from EventBus then either stores the returned
 * code and jid in the bean or stops the countdown. reseAcquireAuth and the failure path return the
 * button to its idle label, colour and enabled state. They also reset the counter.
 */
package com.rallano.fragment.register;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.ResetPwFgActivity_new;
import com.rallano.bean.input.UiRegisterModuleInput;
import com.rallano.event.BaseEvent;
import com.rallano.event.RegisterAuthEvent;
import com.rallano.otherutils.L;
import com.rallano.otherutils.T;
import com.rallano.util.DataValidation;
import com.rallano.util.DataValidation.ValidateAuthCode;
import com.rallano.util.ImmUtil;
import com.rallano.view.ClearEditTextWithValidation;
import com.rallano.view.ClearEditTextWithValidation.TextWatcherCallBack;
import com.rallano.view.TitleView;
import com.rallano.view.TitleView.OnLeftButtonClickListener;
import com.rallano.xmpp.beforelogininterface.RegisterNumberInterface;

import de.greenrobot.event.EventBus;

public class FgResetPwAuth extends Fragment {
	private View mParent;
	private TitleView mTitle;
	private RelativeLayout rlParent;
	private UiRegisterModuleInput mInput;
	private FragmentActivity mActivity;
	private TextView tvPhone;
	private TextView tvInfo;
	private Button btNext;
	private ClearEditTextWithValidation etAuth;
	private ImageView ivIndicator;
	private Button btAuth;
	private OnAuthButtonClick mAuthClick;
	/**
	 * Drives the countdown ticks; every reset path and onDestroy clear its queue so no pending
	 * tick keeps running.
	 */
	Handler handler = new Handler();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so events keep arriving while the fragment
		// exists, even while it is hidden.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Re-reads the bean on each show because the activity can replace it (the phone step
			// calls resetInputBean), then refreshes the displayed number.
			mInput = ((ResetPwFgActivity_new) mActivity).getInputBean();
			tvPhone.setText(mInput.phoneNumber);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops any queued countdown tick so the runnable does not update btAuth after the
		// fragment is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * EventBus calls this on the main thread for posted BaseEvents; only RegisterAuthEvent is
	 * handled. Success stores the server code and jid for validation() and the later steps, and
	 * the countdown keeps running. Failure stops the countdown so the user can ask again at once.
	 * In both cases errorMsg is logged and shown as a long toast.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof RegisterAuthEvent) {
			RegisterAuthEvent registerAuthEvent = (RegisterAuthEvent) event;
			if(registerAuthEvent.isSuccess){
				mInput.authCodeFromService = registerAuthEvent.code;
				mInput.name=registerAuthEvent.jid;
			}else{
				handler.removeCallbacksAndMessages(null);
				btAuth.setText("获取验证码");
				mAuthClick.resetTimeCount();
				btAuth.setTextColor(getResources().getColor(R.color.register_regist_btAuth_text_color));
				btAuth.setEnabled(true);
			}
			L.e(registerAuthEvent.errorMsg);
			T.showLong(mActivity, registerAuthEvent.errorMsg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_register_auth, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mParent = getView();
		mActivity = getActivity();
		// The bean belongs to the activity and is shared by all steps, so fields written here are
		// read by the other fragments.
		mInput = ((ResetPwFgActivity_new) mActivity).getInputBean();
		mInput.photoLocalURI="";
		mTitle = (TitleView) mParent.findViewById(R.id.titleView);
		mTitle.setLeftButton(new OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				((ResetPwFgActivity_new) mActivity).onPrevious();
			}
		});
        mParent.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                ImmUtil.hideImm(mActivity, v);
            }
        });

		tvPhone = (TextView) mParent.findViewById(R.id.tv_phone);
		tvPhone.setText(mInput.phoneNumber);
		tvInfo = (TextView) mParent.findViewById(R.id.tv_info);
		ivIndicator = (ImageView) mParent
				.findViewById(R.id.iv_validation_phone);
		btNext = (Button) mParent.findViewById(R.id.bt_next);
		btNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed check leaves the user on this step and shows the message that
				// validation() set.
				if(validation())
				   ((ResetPwFgActivity_new) mActivity).onNext();
				else
				T.showShort(mActivity, mErrorString);
			}
		});

		/** 输入框监听，每次附改变是否可以点下一步 */
		TextWatcherCallBack tw = new TextWatcherCallBack() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Next is enabled only while the validator reports CORRECT; a null result counts
				// as invalid.
				DataValidation.ValidationInfo info = etAuth
						.getValidationInfo();
				if (info != null) {
					if (info.mInfoType == DataValidation.ValidationInfo.CORRECT) {
						btNext.setEnabled(true);
					} else {
						btNext.setEnabled(false);
					}
				} else {
					btNext.setEnabled(false);
				}
			}
		};

		etAuth = (ClearEditTextWithValidation) mParent
				.findViewById(R.id.et_auth);
		// Prefills any code already kept in the bean. The length filter then caps input at six
		// characters.
		etAuth.setText(mInput.validationNumber);
		InputFilter[] filters = { new LengthFilter(6) };
		etAuth.setFilters(filters);
		etAuth.setInfoView(tvInfo);
		etAuth.setIndicatorView(ivIndicator);
		etAuth.setDataValidationCallback(new ValidateAuthCode());
		etAuth.setTextWatcherCallBack(tw);

		btAuth = (Button) mParent.findViewById(R.id.bt_auth);
		mAuthClick = new OnAuthButtonClick();
		btAuth.setOnClickListener(mAuthClick);
	}

	/**
	 * 重置获取验证码按钮,用于更改手机号码返回时刷新。
	 */
	public void reseAcquireAuth(){
		// mAuthClick is set only at the end of onActivityCreated, after btAuth is bound. The guard
		// makes a call that comes before that a no-op instead of touching unbound views.
		if(mAuthClick!=null){
		handler.removeCallbacksAndMessages(null);
		btAuth.setText("获取验证码");
		btAuth.setTextColor(getResources().getColor(R.color.register_regist_btAuth_text_color));
		btAuth.setEnabled(true);
		mAuthClick.resetTimeCount();
		}
	}
	/** 验证码校验失败时的提示 */
	private String mErrorString;

	private boolean validation() {
		boolean result = true;
		// Fails with the error text when no code has arrived from the server yet, or when
		// authCodeCode is not zero.
		if (mInput.authCodeFromService == null
				|| mInput.authCodeCode != 0) {
			mErrorString = "您输入的验证码不正确，请重新输入";
			result = false;
		} else {
			String authCode = etAuth.getText().toString().trim();
			if (L.isDebug) {
				if (authCode.equals("9851")) {
					return true;
				}
			}
			// Exact, case-sensitive match against the trimmed input, so " 123456 " passes when the
			// server code is "123456".
			if (!authCode.equals(mInput.authCodeFromService)) {
				mErrorString = "您输入的验证码不正确，请重新输入";
				result = false;
			}

		}
		return result;
	}

	/**
	 * Click handler and countdown share timeCount, which starts at 60 and is set back to 60 only
	 * by resetTimeCount.
	 */
	class OnAuthButtonClick implements OnClickListener {
		int timeCount = 60;
		void resetTimeCount(){
			this.timeCount = 60;
		}
		@Override
		public void onClick(View v) {
			// The button is disabled right after the request, so no second request can be sent
			// until a reset enables it again.
			new RegisterNumberInterface().getRegisterNumber(
					mInput.phoneNumber, "1");
			btAuth.setEnabled(false);
			btAuth.setTextColor(getResources().getColor(R.color.register_login_et_hint_color));
			// The first tick runs one second after the click; each tick posts the next.
			handler.postDelayed(runnable, 1000);
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Trace from 60: the first tick shows 59s, and the sixtieth shows 0s. The
				// sixty-first tick finds 0 and calls reseAcquireAuth, which clears the queue,
				// enables the button and restores 60.
				if (OnAuthButtonClick.this.timeCount <= 0) {
					reseAcquireAuth();
				} else{
				OnAuthButtonClick.this.timeCount--;
				btAuth.setText("重新获取验证码    ("+OnAuthButtonClick.this.timeCount+"s)");
				handler.postDelayed(this, 1000);
				}
			}
		};
	}

}
