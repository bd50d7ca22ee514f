/*
 * A feedback form with a text box, a remaining-characters label, and a title bar with back and
 * submit controls. A TextWatcher enables submit only while the box has text and updates the label
 * near the 200-character limit. On submit, the text is checked for length and blankness, a
 * progress dialog is shown, the keyboard is hidden, and the text is sent through
 * SendFeedbackInterface. The fragment registers on the default EventBus between onCreate and
 * onDestroy. A FeedbackResultCallbackEvent closes the progress dialog and then either switches to
 * the success panel or shows the returned error message.
 */
package com.rallano.fragment.register;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.event.BaseEvent;
import com.rallano.event.FeedbackResultCallbackEvent;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.rallano.util.ImmUtil;
import com.rallano.xmpp.setting.SendFeedbackInterface;

import de.greenrobot.event.EventBus;

/**
 * 意见反馈
 */
public class FgSystemSettingAdvice extends Fragment{
	
	private View mParent;
	private FragmentActivity mActivity;
	
	private RelativeLayout mTitle;
	private TextView title_left_icon;
	private TextView title_text;
	private TextView title_right_icon;
	
	/**
	 * The layout resource that onCreateView inflates.
	 */
	private int mFragmentContainer = R.layout.layout_system_setting_advice;
	private EditText etAdvice;
	private TextView tvSum;
	private FrameLayout advice_fg;
	private RelativeLayout advice_success;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	public void onEventMainThread(BaseEvent event) {

		// Every BaseEvent arrives here on the main thread; only feedback results are acted on.
		if (event instanceof FeedbackResultCallbackEvent) {

			// 取消加载圈
			ProgressDlgUtil.stopProgressDlg();
			FeedbackResultCallbackEvent frce = (FeedbackResultCallbackEvent) event;
			if (frce.isSuccess) {
				adviceSuccess();
			} else {
				// The server-side error text is shown as received.
				T.showShort(getActivity(), frce.errorMsg);
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(mFragmentContainer, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		
		mActivity = getActivity();
		
		advice_fg = (FrameLayout) mParent.findViewById(R.id.fl_container);
		advice_success = (RelativeLayout) mParent.findViewById(R.id.advice_success);
		
		mTitle = (RelativeLayout) mParent.findViewById(R.id.titleView);
		title_left_icon = (TextView) mTitle.findViewById(R.id.title_left_icon);
		title_text = (TextView) mTitle.findViewById(R.id.title_text);
		title_right_icon = (TextView) mTitle.findViewById(R.id.title_right_icon);
		
		title_left_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					mActivity.finish();
				
			}
		});
		
		// etAdvice is assigned further down in this method; this listener reads it only at click
		// time, after onActivityCreated has finished.
		title_right_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The 200 limit is enforced here, not by the field, so 201 characters shows the
				// limit toast. Whitespace counts toward the length, but all-whitespace text fails
				// the trim check that follows.
				if(etAdvice.getText().length() <= 200){
					
					if(etAdvice.getText().toString().trim().length() == 0){
						T.showShort(getActivity(), "请输入有意义的内容");
						return;
					}
					
					// 加载圈展示
					ProgressDlgUtil.showProgressDlg("网络加载中……", getActivity(), false, 0);
					//隐藏软键盘
					ImmUtil.hideImm(mActivity, mParent);
					// The untrimmed text is sent; the reply comes back as
					// FeedbackResultCallbackEvent.
					new SendFeedbackInterface().sendFeedbackRequestExXI(etAdvice.getText().toString());
					
				}else{
					T.showShort(getActivity(), "不能超过200个字");
					return;
				}
				

				
			}
		});
		title_text.setText("意见反馈");
		title_right_icon.setText("提交");
		
		//提交按钮宽高自适应
		ViewGroup.LayoutParams layoutParams = title_right_icon.getLayoutParams();
		// Replaces the title bar's fixed size so the text "提交" fits the button.
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		title_right_icon.setLayoutParams(layoutParams);
		
		// Starts disabled; the watcher enables it once the box has any text.
		title_right_icon.setEnabled(false);
		
		etAdvice = (EditText) mParent.findViewById(R.id.et_advice);
		tvSum = (TextView) mParent.findViewById(R.id.tv_sum);
		
		TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s)){
					title_right_icon.setEnabled(true);
					// Remaining count equals 200 minus the current length; 195 characters gives 5,
					// and 205 gives -5.
					int length = 200-s.toString().length();
					
					controlTvSum(length);
				}else{
					title_right_icon.setEnabled(false);
				}
			}
		};
		
		etAdvice.addTextChangedListener(tw);
		
	}
	
	/**
	 * 控制剩余可输入字数的显示，超过200个字时标红
	 * 
	 * @param length 剩余可输入字数
	 */
	private void controlTvSum(int length) {
		// The label appears only when 10 or fewer characters remain, which means 190 or more
		// typed. For example, 150 typed leaves 50 remaining and the label is hidden. A negative
		// count such as -5 is drawn in the first color, which marks the overflow.
		if(length < 11){
			tvSum.setVisibility(View.VISIBLE);
			tvSum.setText(""+length);
			if(length < 0){
				tvSum.setTextColor(Color.parseColor("#FF3E3E"));
			}else{
				tvSum.setTextColor(Color.parseColor("#999999"));
			}
		}else{
			tvSum.setVisibility(View.GONE);
		}
	}
	
	private void adviceSuccess() {
		// 意见反馈成功后显示成功界面
		advice_fg.setVisibility(View.GONE);
		advice_success.setVisibility(View.VISIBLE);
		title_right_icon.setVisibility(View.GONE);
		title_text.setText("提交成功");
	}
}
