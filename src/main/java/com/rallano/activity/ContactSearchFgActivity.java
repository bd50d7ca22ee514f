/*
 * Hosts and shows the contact search result fragment that the layout declares. The fragment is
 * published in the static mFragments array. onDestroy clears that array only while it still
 * belongs to this instance, so an array set up by a newer instance is left alone.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;

public class ContactSearchFgActivity extends AbsBaseActivity {

    private FragmentManager mFragmentManager;
    // 显示的fragment
    public static Fragment[] mFragments;
    public static final int INDEX_INFO = 0;
    public static final int INDEX_REGIST = 1;
    public static final int INDEX_LOGIN = 2;
    public static final int BACK_CLICKED = 0;
    public static final int NEXT_CLICKED = 1;

    private int mFragmentContainerContact;

    {
        // Instance initializer: the layout is chosen before onCreate runs.
        mFragmentContainerContact = R.layout.activity_conversation_search_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注意必要的代码顺序
        setContentView(mFragmentContainerContact);
        mFragmentManager = getSupportFragmentManager();

        // Nothing is added here; the fragment comes from the layout set above, which is why
        // setContentView must come first.
        mFragments = new Fragment[1];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_result);

        mFragmentManager.beginTransaction().show(mFragments[0]).commit();

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the static array while it still holds this instance's fragments.
        if (mFragments != null && mFragments[0] != null && mFragments[0].getActivity() == this) {
            mFragments = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish still closes the screen even when the default handling only popped a fragment
        // back stack entry.
        finish();
    }

    public void onPrevious() {

    }

    public void onNext() {

    }

}
