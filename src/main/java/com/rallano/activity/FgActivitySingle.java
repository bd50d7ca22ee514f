/*
 * Hosts one fragment chosen by the int extra named by ParamName: feedback, about, settings, or a
 * contact remark page that also receives a User from the "user" extra. The chosen fragment goes
 * into R.id.fragment_container unless the fragment manager has already restored one there.
 * getInputBean hands fragments the UiSystemSettingModuleInput created in onCreate.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.User;
import com.rallano.bean.input.UiSystemSettingModuleInput;
import com.rallano.fragment.register.FgSystemSetting;
import com.rallano.fragment.register.FgSystemSettingAbout;
import com.rallano.fragment.register.FgSystemSettingAdvice;
import com.rallano.fragment.register.FgVcardRemark;

/**
 *
 * 利用Activity加载Fragment的形式
 * 实现 具体跳转至Fragment
 * 的功能
 */
public class FgActivitySingle extends AbsBaseActivity {
	private FragmentManager fragmentManager;
	
	private Fragment mMainFragment;
	private int mFragmentContainer = R.layout.activity_system_setting_main;
	private UiSystemSettingModuleInput mInput;
	//跳转至Fragment的功能ID
	private int mFragmentID = -1;

	//反馈编号:系统设置-意见反馈的跳转动作
	public static final int ID_Feedback = 1;
	//关于编号:系统设置-关于的跳转动作
	public static final int ID_About = 2;
	//系统设置编号:我的-设置的跳转动作
	public static final int ID_Setting = 3;
	//联系人备注
	public static final int ID_VCARD_REMARK = 4;
	//参数字段名称
	public static final String ParamName = "FragmentID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mFragmentContainer);
		mInput = getPrivateInfo();
		// An absent or unknown ID leaves subFragment null, so nothing is added and the container
		// stays empty.
		mFragmentID = getIntent().getIntExtra(ParamName, -1);
		Fragment subFragment = null;
		switch (mFragmentID) {
			case ID_Feedback: {
				subFragment = new FgSystemSettingAdvice();
			}
			break;
			case ID_About: {
				subFragment = new FgSystemSettingAbout();
			}
			break;
			case ID_Setting: {
				subFragment = new FgSystemSetting();
			}
			break;
			case ID_VCARD_REMARK: {	//联系人备注
				subFragment = new FgVcardRemark();
				// Read only for the remark page and set on the fragment's field before the
				// fragment is attached.
				User user = getIntent().getParcelableExtra("user");
				((FgVcardRemark)subFragment).user = user;
			}
			break;
		}
		if(subFragment != null){
			mMainFragment = subFragment;
			//加载主fragment
	        fragmentManager = getSupportFragmentManager();
	        Fragment restored = fragmentManager.findFragmentById(R.id.fragment_container);
	        if (restored != null) {
	        	// Recreated activity: reuse the fragment restored by the fragment manager.
	        	mMainFragment = restored;
	        	// A new FgVcardRemark is still built on restore, only to carry the user from the
	        	// current intent onto the restored fragment.
	        	if (restored instanceof FgVcardRemark) {
	        		((FgVcardRemark)restored).user = ((FgVcardRemark)subFragment).user;
	        	}
	        } else {
	        // Adding only when nothing was restored keeps a second copy from stacking in the
	        // container after recreation.
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.add(R.id.fragment_container, mMainFragment,"");
	        fragmentTransaction.show(mMainFragment);
	        fragmentTransaction.commit();
	        }
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public UiSystemSettingModuleInput getInputBean() {
        return mInput;
    }
    
	/**
	 * Returns a new empty input on each call. onCreate calls it once, so getInputBean keeps
	 * returning that same instance.
	 */
	private UiSystemSettingModuleInput getPrivateInfo() {
		UiSystemSettingModuleInput info = new UiSystemSettingModuleInput();
		return info;
	}

}
