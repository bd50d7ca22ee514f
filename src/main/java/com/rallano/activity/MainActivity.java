package com.rallano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsRootActivity;
import com.rallano.base.EbnewApplication;
import com.rallano.event.BaseEvent;
import com.rallano.event.UiLogoutEvent;
import com.rallano.fragment.main.BidLinkFragment;
import com.rallano.fragment.main.ContactsFragment;
import com.rallano.fragment.main.ConversationFragment;
import com.rallano.fragment.main.MeFragment;
import com.rallano.function.login.LoginActivity;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.view.model.MainTabsModel;
import com.rallano.xmpp.beforelogininterface.LoginOutInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页、消息、通讯录、我的四个tab。
 * Every tab fragment is added once in onCreate and then only shown or hidden, so a hidden
 * ConversationFragment still reports its red point; it and ContactsFragment reload in
 * onHiddenChanged when shown again.
 */
public class MainActivity extends AbsRootActivity {

    private LinearLayout main_tab_bar;

    private List<MainTabsModel> mTabs;
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private FragmentManager mFragmentManager;
    /**
     * flag of the tab now shown, one of the MainTabsModel _FRAGMENT constants
     */
    private int mCurrentFlag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFragmentManager = getSupportFragmentManager();
        main_tab_bar = (LinearLayout) findViewById(R.id.main_tab_bar);
        EventBus.getDefault().register(this);
        initTabs();
        switchTab(MainTabsModel.BID_LINK_FRAGMENT);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initTabs() {
        mTabs = new ArrayList<MainTabsModel>();
        mTabs.add(new MainTabsModel(BidLinkFragment.class, R.string.main_tab_bid_link,
                R.drawable.main_tab_icon, MainTabsModel.BID_LINK_FRAGMENT));
        mTabs.add(new MainTabsModel(ConversationFragment.class, R.string.main_tab_conversation,
                R.drawable.main_tab_icon, MainTabsModel.CONVERSION_FRAGMENT));
        mTabs.add(new MainTabsModel(ContactsFragment.class, R.string.main_tab_contact,
                R.drawable.main_tab_icon, MainTabsModel.CONTACT_FRAGMENT));
        mTabs.add(new MainTabsModel(MeFragment.class, R.string.main_tab_me,
                R.drawable.main_tab_icon, MainTabsModel.ME_FRAGMENT));

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (final MainTabsModel tab : mTabs) {
            View tabView = View.inflate(this, R.layout.item_main_tab, null);
            ((ImageView) tabView.findViewById(R.id.main_tab_icon)).setImageResource(tab.drawableResource);
            ((TextView) tabView.findViewById(R.id.main_tab_text)).setText(tab.descResource);
            tab.hasNumRed = (TextView) tabView.findViewById(R.id.main_tab_num_red);
            tab.noNumRed = (ImageView) tabView.findViewById(R.id.main_tab_red);
            tab.imgView = tabView;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab.flag);
                }
            });
            main_tab_bar.addView(tabView, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));

            // After a recreation the fragment manager already holds the fragments; they are
            // reused instead of being added a second time.
            Fragment fragment = mFragmentManager.findFragmentByTag(getTabTag(tab.flag));
            if (fragment == null) {
                fragment = Fragment.instantiate(this, tab.fragmentClass.getName(), tab.fragmentBundle);
                transaction.add(R.id.main_content, fragment, getTabTag(tab.flag));
            }
            transaction.hide(fragment);
            mFragments.put(tab.flag, fragment);
        }
        transaction.commit();
    }

    private String getTabTag(int flag) {
        return "main_tab_" + flag;
    }

    /**
     * 切换tab：显示选中的fragment，隐藏其他的
     */
    private void switchTab(int flag) {
        if (flag == mCurrentFlag) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (MainTabsModel tab : mTabs) {
            Fragment fragment = mFragments.get(tab.flag);
            boolean selected = tab.flag == flag;
            if (selected) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            tab.imgView.setSelected(selected);
            ((TextView) tab.imgView.findViewById(R.id.main_tab_text)).setTextColor(getResources()
                    .getColor(selected ? R.color.common_blue : R.color.color_666666));
        }
        transaction.commit();
        mCurrentFlag = flag;
    }

    /**
     * 设置tab上的红点
     *
     * @param tabIndex tab的flag，见MainTabsModel
     * @param count    -1 隐藏红点，0 只显示红点，大于0 显示数字
     */
    public void setRedPoint(int tabIndex, int count) {
        for (MainTabsModel tab : mTabs) {
            if (tab.flag != tabIndex) {
                continue;
            }
            if (count < 0) {
                tab.hasNumRed.setVisibility(View.GONE);
                tab.noNumRed.setVisibility(View.GONE);
            } else if (count == 0) {
                tab.hasNumRed.setVisibility(View.GONE);
                tab.noNumRed.setVisibility(View.VISIBLE);
            } else {
                tab.noNumRed.setVisibility(View.GONE);
                tab.hasNumRed.setVisibility(View.VISIBLE);
                // Same backgrounds and "99+" cap as the conversation rows.
                if (count > 99) {
                    tab.hasNumRed.setBackgroundResource(R.drawable.main_chat_history_red_bg_h);
                    tab.hasNumRed.setText("99+");
                } else if (count == 99) {
                    tab.hasNumRed.setBackgroundResource(R.drawable.main_chat_history_red_bg_m);
                    tab.hasNumRed.setText("99");
                } else {
                    tab.hasNumRed.setBackgroundResource(R.drawable.main_chat_history_red_bg);
                    tab.hasNumRed.setText(count + "");
                }
            }
        }
    }

    public void onEventMainThread(BaseEvent event) {
        if (event instanceof UiLogoutEvent) {
            logout();
        }
    }

    /**
     * 退出登录：IM登出，清除保存的密码（保留用户名），回到登录页
     */
    private void logout() {
        L.e("用户退出登录");
        new LoginOutInterface().loginOut();
        LoginSPInterface.INSTANCE.clearSPExceptUserName();
        // loginOut sets this only when the network is up; 1 means not logged in.
        EbnewApplication.getInstance().isLoginStatus = 1;
        LoginActivity.clearActivityTaskAndOpenLoginActivity();
    }

    @Override
    public void customizeOnBackPressed() {
        // 退出程序：关闭所有界面
        CommonUtils.closeAllActivity();
    }
}
