/*
 * Shows the activity_hongbao_main layout and publishes its fragment_hongbao_list fragment through
 * the static mFragments array, where other code can reach it. onCreate fills slot INDEX_INFO from
 * the support FragmentManager after setContentView has inflated the layout. onDestroy clears the
 * array only while its fragment is still attached to this instance, so a newer instance's array
 * survives. Back press runs the default handling, then finish.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallano.base.AbsBaseActivity;
import com.rallano.R;
import com.rallano.bean.input.UiRegisterModuleInput;

public class FgActivityHongbao extends AbsBaseActivity {
    public static final int INDEX_INFO = 0;
    public static final int INDEX_REGIST = 1;
    public static final int INDEX_LOGIN = 2;

    public static final int BACK_CLICKED = 0;
    public static final int NEXT_CLICKED = 1;

    private FragmentManager mFragmentManager;
    private int mFragmentContainer = R.layout.activity_hongbao_main;
    private int mFrom = -1;
    private int mFragmentIndex = INDEX_INFO;
    public static Fragment[] mFragments;
    private UiRegisterModuleInput mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mFragmentContainer);
        mFragmentManager = getSupportFragmentManager();

        // The array has length 1, so INDEX_INFO (0) is the only index that fits.
        mFragments = new Fragment[1];
        // Must follow setContentView, because the fragment comes from that layout; a null result
        // is stored as is.
        mFragments[INDEX_INFO] = getSupportFragmentManager().findFragmentById(R.id.fragment_hongbao_list);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.commit();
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
        finish();
    }

}
