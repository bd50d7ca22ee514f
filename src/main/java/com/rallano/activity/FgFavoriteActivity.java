package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.Favorite;
import com.rallano.event.BaseEvent;
import com.rallano.fragment.register.FgFavoriteMain;
import com.rallano.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 我的收藏：全部、文字、语音、图片四个列表（FgFavoriteMain，参数"type"）。
 * The activity holds the favorites read from the database; the lists take theirs from
 * getFavorites and reload on FavoriteDataUpdataEvent.
 */
public class FgFavoriteActivity extends AbsBaseActivity {

    /**
     * 收藏数据有变化，各列表重新取数据
     */
    public static class FavoriteDataUpdataEvent extends BaseEvent {
    }

    private static final int[] TYPES = {Favorite.TYPE_ALL, Favorite.TYPE_TEXT, Favorite.TYPE_VOICE,
            Favorite.TYPE_IMAGE};
    private static final int[] TAB_IDS = {R.id.favorite_tab_all, R.id.favorite_tab_text,
            R.id.favorite_tab_voice, R.id.favorite_tab_image};

    private FragmentManager mFragmentManager;
    private Fragment[] mFragments = new Fragment[TYPES.length];
    private TextView[] mTabs = new TextView[TYPES.length];
    private int mCurrentIndex = -1;

    // 全部收藏，按收藏时间倒序
    private ArrayList<Favorite> mFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_main);
        // Read before the lists are added, since each list asks for its data when it is created.
        loadFavorites();

        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle("收藏");

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < TYPES.length; i++) {
            final int index = i;
            mTabs[i] = (TextView) findViewById(TAB_IDS[i]);
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(index);
                }
            });
            // After a recreation the restored lists are reused instead of being added again.
            mFragments[i] = mFragmentManager.findFragmentByTag(getTabTag(i));
            if (mFragments[i] == null) {
                mFragments[i] = new FgFavoriteMain();
                Bundle bundle = new Bundle();
                bundle.putInt("type", TYPES[i]);
                mFragments[i].setArguments(bundle);
                transaction.add(R.id.favorite_container, mFragments[i], getTabTag(i));
            }
            transaction.hide(mFragments[i]);
        }
        transaction.commit();
        switchTab(0);
    }

    /**
     * Back from a favorite's detail page, where it may have been deleted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshFavorites();
    }

    private String getTabTag(int index) {
        return "favorite_" + TYPES[index];
    }

    private void switchTab(int index) {
        if (index == mCurrentIndex) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < TYPES.length; i++) {
            boolean selected = i == index;
            if (selected) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            mTabs[i].setTextColor(getResources().getColor(selected ? R.color.common_blue : R.color.color_666666));
        }
        transaction.commit();
        // A list's own delete changes only that list, so the others are brought up to date here.
        if (mCurrentIndex != -1) {
            refreshFavorites();
        }
        mCurrentIndex = index;
    }

    private void loadFavorites() {
        mFavorites = Favorite.getFavorites();
        // null while the favorite table does not exist yet
        if (mFavorites == null) {
            mFavorites = new ArrayList<Favorite>();
        }
    }

    private void refreshFavorites() {
        loadFavorites();
        EventBus.getDefault().post(new FavoriteDataUpdataEvent());
    }

    /**
     * 按类型取收藏
     *
     * @param type Favorite.TYPE_ALL / TYPE_TEXT / TYPE_VOICE / TYPE_IMAGE
     * @return a new list; the caller may change it
     */
    public ArrayList<Favorite> getFavorites(int type) {
        ArrayList<Favorite> favorites = new ArrayList<Favorite>();
        for (Favorite favorite : mFavorites) {
            if (type == Favorite.TYPE_ALL || favorite.type == type) {
                favorites.add(favorite);
            }
        }
        return favorites;
    }
}
