/*
 * Hosts the profile editing flow as fragments stacked in one container. onCreate builds two
 * separate input beans from the current user, one to edit and one kept as the starting point, then
 * pushes the main settings fragment under the tag "main". Child fragments call back into the click
 * methods, which push or pop back-stack entries and ask the main fragment to refresh.
 * onBackPressed saves the vcard and resyncs mInput before popping. mMainFragment is cast to
 * FgPrivateInfoSetting in several places, so the main fragment must be of that type.
 */
package com.rallano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.bean.Vcard;
import com.rallano.bean.input.UiPrivateSettingModuleInput;
import com.rallano.fragment.register.FgPrivateInfoCity;
import com.rallano.fragment.register.FgPrivateInfoCompany;
import com.rallano.fragment.register.FgPrivateInfoEmail;
import com.rallano.fragment.register.FgPrivateInfoGender;
import com.rallano.fragment.register.FgPrivateInfoNick;
import com.rallano.fragment.register.FgPrivateInfoRegion;
import com.rallano.fragment.register.FgPrivateInfoSetting;
import com.rallano.fragment.register.FgPrivateInfoTel;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.util.RegionUtil;

import java.util.List;

public class PrivateInfoSettingFgActivity extends AbsBaseActivity {

    /**
     * These codes choose which editor onSettingItemClick opens, and they are handed to that
     * fragment as its "from" argument.
     */
    public static final int sFromSetting = 0;
    public static final int sFromNick = 1;
    public static final int sFromCompany = 2;
    public static final int sFromGender = 3;
    public static final int sFromRegion = 4;
    public static final int sFromTel = 5;
    public static final int sFromEmail = 6;

    private int mFragmentContainer = R.layout.activity_private_info_main;
    private UiPrivateSettingModuleInput mInput;
    private UiPrivateSettingModuleInput mInputOrigin;

    private Fragment mMainFragment;

    public RegionUtil mRegionUtil;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mFragmentContainer);

        // Each call constructs a new bean, so mInput and mInputOrigin are distinct instances.
        mInput = getPrivateInfo();
        mInputOrigin = getPrivateInfo();

        Fragment subFragment = new FgPrivateInfoSetting();
        // mMainFragment must be set before switchFragment, which hides it. For this first push it
        // hides and then shows the same fragment, so the main fragment ends up visible.
        mMainFragment = subFragment;
        fragmentManager = getSupportFragmentManager();
        // This adds the first back-stack entry, so the count is 1 while only the main screen is
        // up; onBackPressed relies on that.
        switchFragment(subFragment, "main", sFromSetting);

        mRegionUtil = RegionUtil.getInstance();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public UiPrivateSettingModuleInput getInputBean() {
        return mInput;
    }

    public UiPrivateSettingModuleInput getInputBeanOrigin() {
        return mInputOrigin;
    }

    /**
     * Returns early when the topmost fragment already has the same tag, so a repeated tap does not
     * stack the same editor twice. Otherwise the fragment is added with its tag and a back-stack
     * entry of the same name, and it replaces the main fragment on screen.
     */
    private void switchFragment(Fragment fragment, String tag, int from) {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            int size = fragmentList.size();
            Fragment topFragment = fragmentList.get(size - 1);
            if (topFragment != null && topFragment.getTag().equals(tag)) {
                return;
            }
        }

        // The "from" code lets the new fragment know which item opened it.
        setFragmentParam(fragment, from);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.hide(mMainFragment).show(fragment);
        fragmentTransaction.commit();
    }

    private void setFragmentParam(Fragment fragment, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
    }

    /**
     * Prefers the user held in memory by the application and falls back to a database lookup by
     * the current user jid.
     */
    private UiPrivateSettingModuleInput getPrivateInfo() {

        String userName = EbnewApplication.getInstance().getCurrUserJid();

        Vcard user = null;
        user = EbnewApplication.getInstance().myUser;

        if (user == null) {
            user = CommonDBUtils.getUsersByName(userName);
        }

        UiPrivateSettingModuleInput info = new UiPrivateSettingModuleInput(user);
        return info;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the fragment tagged "main", which is cast to
        // FgPrivateInfoSetting.
        Fragment fragment = fragmentManager.findFragmentByTag("main");
        if (fragment != null) {
            ((FgPrivateInfoSetting) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Maps an item code to a new editor fragment and tag. sFromSetting and any unlisted code leave
     * subFragment null, so nothing is pushed.
     */
    public void onSettingItemClick(int from) {
        Fragment subFragment = null;
        String tag = "";
        switch (from) {
            case sFromSetting:
                break;
            case sFromNick:
                subFragment = new FgPrivateInfoNick();
                tag = "nick";
                break;
            case sFromCompany:
                subFragment = new FgPrivateInfoCompany();
                tag = "company";
                break;
            case sFromGender:
                subFragment = new FgPrivateInfoGender();
                tag = "gender";
                break;
            case sFromRegion:
                subFragment = new FgPrivateInfoRegion();
                tag = "region";
                break;
            case sFromTel:
                subFragment = new FgPrivateInfoTel();
                tag = "tel";
                break;
            case sFromEmail:
                subFragment = new FgPrivateInfoEmail();
                tag = "email";
                break;
        }

        if (subFragment != null) {
            switchFragment(subFragment, tag, from);
        }
    }

    /**
     * Pops the editor and then refreshes the main fragment so it shows the edited value.
     * onCancelClick pops without refreshing.
     */
    public void onConfirmClick() {
        fragmentManager.popBackStack();
        ((FgPrivateInfoSetting) mMainFragment).updateUI();
    }

    public void onCancelClick() {
        fragmentManager.popBackStack();
    }

    /**
     * Opens the city list for the region at this index on top of the region fragment, which is
     * hidden but kept. The city entry gets an empty tag, so switchFragment's duplicate check never
     * applies to it.
     */
    public void onRegionItemClick(int position) {
        Fragment tempFragment = fragmentManager.findFragmentByTag("region");
        Fragment subFragment;
        subFragment = new FgPrivateInfoCity();
        String tag = "";

        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        subFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, subFragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.hide(tempFragment).show(subFragment);
        fragmentTransaction.commit();
    }

    //第二层地址被点击的时候
    public void onCityItemClick(int position) {
        //地址的选择成功，要从最后一个fragment退出就不能直接，就要调用了上面所以要调用两次
        fragmentManager.popBackStack();
        fragmentManager.popBackStack();
        ((FgPrivateInfoSetting) mMainFragment).updateUI();
    }

    /**
     * Saves the vcard through the main fragment and reloads mInput from the application's user
     * before navigating. With more than one back-stack entry an editor is open, so the default
     * back handling pops it. Otherwise only the main fragment remains, and the activity finishes
     * instead of popping it.
     */
    @Override
    public void onBackPressed() {
        ((FgPrivateInfoSetting) mMainFragment).updateVCardInfo();
        Vcard user = EbnewApplication.getInstance().myUser;
        mInput.refreshUser(user);
        if (fragmentManager.getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
