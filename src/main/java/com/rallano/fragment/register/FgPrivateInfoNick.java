/*
 * Lets the user edit their nickname in the personal info. Once the host activity exists, the
 * fragment takes the shared input bean from it, wires the title buttons, puts a character filter
 * and a 16-character cap on the field, and fills it from the bean. The right button runs
 * validation; on success it stores the trimmed nickname in the bean and calls the host's
 * onConfirmClick. Otherwise it shows the message validation left in mErrorString.
 */
package com.rallano.fragment.register;

import android.annotation.SuppressLint;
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
import com.rallano.activity.PrivateInfoSettingFgActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.input.UiPrivateSettingModuleInput;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.T;
import com.rallano.util.ImmUtil;
import com.rallano.view.TitleView;

/**
 * 修改个人信息中的昵称
 */
public class FgPrivateInfoNick extends Fragment{

	// 根布局
    private View mParent;
    // 上下文
    private FragmentActivity mActivity;
	//标题栏
	private TitleView mTitle;
	 /** 展示内容布局*/
    private int mFragmentContainer = R.layout.layout_private_info_nick;
    //修改属性数据集
    private UiPrivateSettingModuleInput mInput;
    //昵称编辑框
    private EditText etNick;
    //错误提示
    private String mErrorString;
    private RelativeLayout rlParent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
  /**
     * 功能: 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mFragmentContainer, container, false);
        return view;
    }
    
    /**
     * 功能: Activity创建工作结束后执行代码
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParent = getView();//如果Fragment有界面,这里有界面数据
        mActivity = getActivity();
        //从acitivity获取被修改的数据集
        mInput = ((PrivateInfoSettingFgActivity)mActivity).getInputBean();
        //实例化标题栏对象
        mTitle = (TitleView) mParent.findViewById(R.id.titleView);
        // 设置左边按钮事件
		mTitle.setLeftButton(new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				ImmUtil.hideImm(mActivity,mParent);
				((PrivateInfoSettingFgActivity)mActivity).onCancelClick();
			}
		});
		// 设置右边按钮事件
		mTitle.setRightButton(new TitleView.OnRightButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				ImmUtil.hideImm(mActivity,mParent);
				if(validation()){
					// 通过验证，获取用户改变的个人信息
					mInput.nickName = etNick.getText().toString().trim();
					((PrivateInfoSettingFgActivity)mActivity).onConfirmClick();
				}else{
					T.showShort(mActivity, mErrorString);
				}
				
			}
		});
		
		rlParent = (RelativeLayout) mParent.findViewById(R.id.rl_parent);
		rlParent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImmUtil.hideImm(mActivity, v);
			}
		});
		
		/** 昵称输入框监听*/
        TextWatcher tw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
        };
        
        etNick = (EditText) mParent.findViewById(R.id.et_nick);
        InputFilter[] filters = {new InputTypeFilters(), new InputFilter.LengthFilter(16)};
        // The custom filter runs before the length cap, and setText below runs these filters too.
        // A stored nickname with a disallowed character is therefore shown empty, and one longer
        // than 16 characters is cut to 16.
        etNick.setFilters(filters);
        etNick.addTextChangedListener(tw);
        etNick.setText(mInput.nickName);
    }
    
    /**
	 * 功能：验证输入内容是否合法
	 */
	@SuppressLint("DefaultLocale") 
	private boolean validation() {
		// 检测是否有网络
		if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			mErrorString = "网络中断，请连接网络";
			return false;
		}

		// 昵称是否输入格式校验
		String nickName = etNick.getText().toString().trim();
		// The checks run in order and stop at the first failure: network, empty after trimming,
		// length, then a match with the user name.
		if (TextUtils.isEmpty(nickName)) {
			mErrorString = "请输入用户名。";
			return false;
		}
		// 昵称输入长度校验
		if (nickName.length() < 2) {
			mErrorString = "用户名长度为2到16位,请重新输入。";
			return false;
		}
		// 昵称和用户名不能一样，不区分大小写,用户名取@之前的部分
		String mNickName = nickName.toLowerCase();
		// mInput.name must be non-null. It is lowercased and cut at the first "@". For example,
		// with the name "Tom", the nickname "TOM" lowercases to "tom", equals the name part and is
		// rejected.
		String name = (mInput.name).toLowerCase();
		String[] userName = name.split("@");
		String mUserName = userName[0];
		if (mNickName.equals(mUserName)) {
			mErrorString = "昵称和用户名不能一样，请重新输入。";
			return false;
		}
		return true;
	}
	
	// 只允许输入 数字 + 字母 + 下划线 + 中划线 + 空格,并去掉末尾的空格
    class InputTypeFilters implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // If any character in the inserted range is not a letter, digit, underscore, hyphen or
            // space, the whole insertion is rejected by returning an empty string.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-") && !Character.toString(source.charAt(i)).equals(" ")) {
                    return "";
                }
            }
            int length = source.length();
            if(length > 0){
            	// Only one trailing space is dropped: "ab " becomes "ab", "ab  " becomes "ab ",
            	// and a single typed space is kept.
            	if( length > 1 && source.charAt(length-1) ==' ' ){
            		source = source.subSequence(0, length-1);
            	}else{
            		// Returning null tells Android to accept the source unchanged, so a single
            		// character, or text that does not end in a space, is kept as typed.
            		source = null;
            	}
            }else{
            	// An empty source, as in a deletion, is also accepted unchanged.
            	source = null;
            }
            return source;
        }
    }

}
