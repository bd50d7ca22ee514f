/*
 * Settings screen that hosts a main settings fragment and stacks sub pages over it in one
 * container. onCreate adds FgSystemSetting under the tag main, unless the fragment manager already
 * restored it. onSettingItemClick builds a sub page from an item id, and switchFragment adds it
 * over the main fragment on the back stack, passing the id as the from argument. Confirm, cancel
 * and back all pop that stack, and back finishes the activity once only the main entry remains.
 */
package com.rallano.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.input.UiSystemSettingModuleInput;
import com.rallano.fragment.register.FgSystemSetting;
import com.rallano.fragment.register.FgSystemSettingAbout;
import com.rallano.fragment.register.FgSystemSettingAdvice;
import com.rallano.fragment.register.FgSystemSettingPassword;

public class SystemSettingFgActivity extends AbsBaseActivity {
 
	/**
	 * Item ids passed as the from argument; sSetting marks the main page itself, and sChatRecord
	 * opens nothing in onSettingItemClick.
	 */
	public    static final int sSetting     = -1;
	
	public    static final int sChatRecord  = 0;
	
	public    static final int sAdvice  = 1;
	
	public    static final int sAbout  = 2;
	
	public    static final int sEditPW  = 3;

    // Fragment Container
    private int mFragmentContainer   = R.layout.activity_system_setting_main;
    public String password;
    private UiSystemSettingModuleInput mInput;

    // Fragments
    private FragmentManager fragmentManager;
    private Fragment mMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mFragmentContainer);
        mInput = getPrivateInfo();
        fragmentManager = getSupportFragmentManager();
        // Looking up by tag first avoids adding a second main fragment when the activity is
        // recreated with its fragments restored.
        mMainFragment = fragmentManager.findFragmentByTag("main");
        if (mMainFragment == null) {
            mMainFragment = new FgSystemSetting();
            switchFragment(mMainFragment, "main" , sSetting);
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
     * switch container fragment
     * @param fragment slave container fragment
     */
    @SuppressLint("CommitTransaction")
	private void switchFragment(Fragment fragment, String tag, int from) {

        setFragmentParam(fragment, from);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment, tag);

        // The main page is put on the back stack as well, so the stack holds one entry per page;
        // onBackPressed relies on that count.
        fragmentTransaction.addToBackStack(tag);

        // The main fragment is hidden, not removed, so popping a sub page shows it again with its
        // state intact.
        fragmentTransaction.hide(mMainFragment).show(fragment);
        
        fragmentTransaction.commit();
    }
    
    /**
     * Every page gets a new arguments Bundle holding only from.
     */
    private void setFragmentParam(Fragment fragment, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
    }
    
    /**
     * Returns a new, empty input bean each time; getInputBean exposes it.
     */
    private UiSystemSettingModuleInput getPrivateInfo() {
        UiSystemSettingModuleInput returnOutput = new UiSystemSettingModuleInput();
        
        return returnOutput;
    }

    /**
     * Opens the sub page for the clicked setting item.
     * @param from id of the clicked item
     */
    public void onSettingItemClick(int from){
        Fragment fragment = null;
        String tag = "";
        switch (from) {
        case sChatRecord:/*聊天记录*/
            break;

        case sAdvice:/*意见建议*/
            fragment = new FgSystemSettingAdvice();
            break;

        case sAbout:/*关于我们*/
            fragment = new FgSystemSettingAbout();
            break;
            
        case sEditPW:/*修改密码*/
            fragment = new FgSystemSettingPassword();
            break;
            
        default:
            break;
        }
        
        // sChatRecord and unknown ids leave fragment null, so nothing is added; sub pages are
        // added with an empty tag.
        if (fragment != null){
            switchFragment(fragment,tag,from);
        }
    }
    
    public void onConfirmClick() {
        fragmentManager.popBackStack();
    }

    public void onCancelClick() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the main page is on the stack, so the activity finishes instead
        // of popping it. Example: main plus About gives 2, so back pops About.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
