/*
 * Shows one saved favorite by choosing among three layout-declared fragments for text, image and
 * voice. The favorite is loaded from the "id" intent extra and exposed through getFavorite. The
 * static mFragments array lets other code reach the fragments. All three start visible, and
 * onCreate hides the ones that do not match the favorite's type.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.Favorite;

public class FavoriteDetailActivity extends AbsBaseActivity {

    private FragmentManager mFragmentManager;
    private int mFragmentContainer = R.layout.activity_favorite_detail_main;
    private Favorite mFavorite;

    public final static int BACK_CLICKED = 0;
    public final static int NEXT_CLICKED = 1;

    public static Fragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mFragmentContainer);
        mFragmentManager = getSupportFragmentManager();
        // -1 is both the default and a sentinel: without the extra, mFavorite stays null and no
        // fragment is hidden.
        int id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            mFavorite = Favorite.getFavoriteById(id);
        }

        // Assigned to the shared static field, so the most recently created instance's fragments
        // replace any earlier ones.
        mFragments = new Fragment[3];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_text);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_image);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_voice);

        if (mFavorite != null) {
            // Each case hides two fragments. TYPE_TEXT leaves index 0 shown, TYPE_VOICE leaves
            // index 2, and TYPE_IMAGE leaves index 1. Any other type hides nothing.
            switch (mFavorite.type) {
                case Favorite.TYPE_TEXT: {
                    mFragmentManager.beginTransaction().hide(mFragments[1]).hide(mFragments[2]).commit();
                }
                break;
                case Favorite.TYPE_VOICE: {
                    mFragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).commit();
                }
                break;
                case Favorite.TYPE_IMAGE: {
                    mFragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[2]).commit();
                }
                break;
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
        // finish() after the default back handling ends the activity even when that handling only
        // pops a fragment back-stack entry.
        super.onBackPressed();
        finish();
    }

    public Favorite getFavorite(){
        return mFavorite;
    }
}
