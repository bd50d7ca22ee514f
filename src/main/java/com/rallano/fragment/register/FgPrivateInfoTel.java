package com.rallano.fragment.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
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
import com.rallano.util.EditTextInputFilterMaximum;
import com.rallano.util.ImmUtil;
import com.rallano.view.TitleView;

/**
 * 修改个人信息中的座机电话
 */
public class FgPrivateInfoTel extends Fragment{

	// 根布局
    private View mParent;
    // 上下文
    private FragmentActivity mActivity;
	//标题栏
	private TitleView mTitle;
	 /** 展示内容布局*/
    private int mFragmentContainer = R.layout.layout_private_info_tel;
    //修改属性数据集
    private UiPrivateSettingModuleInput mInput;
    //座机电话编辑框
    private EditText etTel;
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
        // Setup happens here because both getView() and the host activity are available. The host
        // must be PrivateInfoSettingFgActivity, or the casts throw ClassCastException.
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
				// The keyboard is hidden on both outcomes, before the toast or the confirm call.
				ImmUtil.hideImm(mActivity,mParent);
				if(validation()){
					// 通过验证，获取用户改变的个人信息
					mInput.tel = etTel.getText().toString().trim();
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
		
		etTel = (EditText) mParent.findViewById(R.id.et_tel);
		EditTextInputFilterMaximum inputFilter = new EditTextInputFilterMaximum();
		inputFilter.setMaxChars(20);
		etTel.setFilters(new InputFilter[] { inputFilter });
		etTel.setText(mInput.tel);
		
    }
    
    /**
	 * 功能：验证输入内容是否合法
	 */
	private boolean validation() {
		// 检测是否有网络
		if (!CommonUtils.isNetWorkConnected(EbnewApplication.getInstance())) {
			mErrorString = "网络中断，请连接网络";
			return false;
		}
		return true;
	}

}
