/*
 * Drives a three-step flow whose step fragments are declared in the layout. onCreate looks them up
 * by id and hides the second and third, and onNext and onPrevious move mFragmentIndex one step by
 * hiding the current fragment and showing its neighbour. A shared UiRegisterModuleInput, seeded
 * with the intent's phone number when one is given, is exposed to the fragments through
 * getInputBean.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.input.UiRegisterModuleInput;
import com.rallano.fragment.register.FgRegisterAuth;

@Deprecated
public class RegisterFgActivity_new extends AbsBaseActivity {
    private int mFragmentContainer = R.layout.activity_register_main_new;

    public static final int BACK_CLICKED = 0;
    public static final int NEXT_CLICKED = 1;

    public static final int INDEX_INFO = 0;
    public static final int INDEX_REGIST = 1;
    public static final int INDEX_LOGIN = 2;

    private int mFrom = -1;
    /**
     * Stays within INDEX_INFO..INDEX_LOGIN, because only onNext and onPrevious change it and each
     * checks its bound.
     */
    private int mFragmentIndex = INDEX_INFO;

    public static Fragment[] mFragments;
    private Fragment[] mOwnFragments;

    private FragmentManager mFragmentManager;
    private UiRegisterModuleInput mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mFragmentContainer);

        mFragmentManager = getSupportFragmentManager();
        mInput = new UiRegisterModuleInput();

        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        if (!TextUtils.isEmpty(phoneNumber)) {
            mInput.phoneNumber = phoneNumber;
        }

        // Static, and replaced on every onCreate, so it holds the fragments of the most recent
        // instance; cleared when that instance is destroyed.
        mOwnFragments = mFragments = new Fragment[3];
        mFragments[INDEX_INFO] = getSupportFragmentManager().findFragmentById(R.id.fragment_phone);
        mFragments[INDEX_REGIST] = getSupportFragmentManager().findFragmentById(R.id.fragment_auth);
        mFragments[INDEX_LOGIN] = getSupportFragmentManager().findFragmentById(R.id.fragment_password);

        mFragmentManager.beginTransaction().hide(mFragments[INDEX_REGIST]).hide(mFragments[INDEX_LOGIN]).commit();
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
        // The identity check stops an older instance, destroyed after a newer one was created,
        // from clearing the newer instance's array.
        if (mFragments == mOwnFragments) {
            mFragments = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * On the first step the screen closes. On a later step the previous fragment is shown and the
     * index drops by one.
     */
    public void onPrevious() {
        if (mFragmentIndex <= INDEX_LOGIN) {
            if (mFragmentIndex == INDEX_INFO) {
                finish();
            } else {
                mFragmentManager.beginTransaction().hide(mOwnFragments[mFragmentIndex])
                        .show(mOwnFragments[mFragmentIndex - 1]).commit();

                mFragmentIndex = mFragmentIndex - 1;
            }
        }
    }

    /**
     * On the last step further calls do nothing.
     */
    public void onNext() {
        if (mFragmentIndex < INDEX_LOGIN) {
            mFragmentManager.beginTransaction().hide(mOwnFragments[mFragmentIndex])
                    .show(mOwnFragments[mFragmentIndex + 1]).commit();
            mFragmentIndex = mFragmentIndex + 1;
        }
    }

    public void resetAcquireAuth() {
        ((FgRegisterAuth) mOwnFragments[INDEX_REGIST]).reseAcquireAuth();
    }


    public UiRegisterModuleInput getInputBean() {
        return mInput;
    }

    /**
     * Fragments must call getInputBean again to see the fresh instance; references they already
     * hold still point to the old bean.
     */
    public void resetInputBean() {
        mInput = new UiRegisterModuleInput();
    }
}
