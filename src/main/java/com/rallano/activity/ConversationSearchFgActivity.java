/*
 * Hosts the search result fragment declared in the layout, switched into conversation mode.
 * onCreate sets the layout, looks up the fragment, sets its mFromConversation flag and shows it.
 * The static mFragments array exposes the fragment, and onDestroy clears it only while it still
 * belongs to this instance.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.fragment.register.FgConversationSearchResult;

public class ConversationSearchFgActivity extends AbsBaseActivity {

    private FragmentManager mFragmentManager;
    // 显示的fragment
    public static Fragment[] mFragments;
    public static final int INDEX_INFO = 0;
    public static final int INDEX_REGIST = 1;
    public static final int INDEX_LOGIN = 2;
    public static final int BACK_CLICKED = 0;
    public static final int NEXT_CLICKED = 1;

    // 当前
    private int mFragmentIndex;
    private int mFragmentContainer;

    {
        mFragmentContainer = R.layout.activity_conversation_search_main;
        // Instance initializer: the layout and the index are set before onCreate runs.
        mFragmentIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注意必要的代码顺序
        setContentView(mFragmentContainer);
        mFragmentManager = getSupportFragmentManager();

        // The lookup only works after setContentView has inflated the layout holding
        // R.id.fragment_result.
        mFragments = new Fragment[1];
        // The cast below throws ClassCastException unless the layout's fragment is an
        // FgConversationSearchResult; the flag is set before the show transaction.
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_result);
        ((FgConversationSearchResult)mFragments[0]).mFromConversation = true;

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
