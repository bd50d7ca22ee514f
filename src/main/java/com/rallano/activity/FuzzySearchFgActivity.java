/*
 * Hosts a two-page fuzzy search made of the layout's type page (index 0) and result page (index
 * 1), with one shown at a time. onNext and onPrevious move mFragmentIndex within 0..1 by hiding
 * the current page and showing its neighbour. Going back from page 0 finishes the activity. The
 * "username" extra and the shared PipeFuzzySearch are exposed to the fragments through getters.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.input.PipeFuzzySearch;

/**
 * 模糊查找
 * @Description 模糊搜索的容器Activity，内部Fragment作为实际的搜索容器而添加
 * 			<br/>1.由内部Fragment的到输入的内容<br/>
 * 
 */
public class FuzzySearchFgActivity extends AbsBaseActivity {

	private FragmentManager mFragmentManager;
	private int mFragmentContainer = R.layout.activity_fuzzy_search_main;
	private PipeFuzzySearch mInput;	//起始界面的Input服务

    private int mFragmentIndex = 0;	//当前显示的Fragment下标
    private String mInputFromOutside;
    
    public static Fragment[] mFragments;
    private Fragment[] mPageFragments;	//本实例自己的Fragment
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mFragmentContainer);
        mInputFromOutside = getIntent().getStringExtra("username");
		mInput = new PipeFuzzySearch();
        mFragmentManager = getSupportFragmentManager();
        // The static field lets fragments reach the pages. The per-instance field keeps this
        // activity's own pages after another instance overwrites the static one.
        mFragments = mPageFragments = new Fragment[3];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_type);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_result);
        
        // Starts on the type page, matching mFragmentIndex 0.
        mFragmentManager.beginTransaction().hide(mFragments[1]).commit();
    }



	public PipeFuzzySearch getInputBean() {
		return mInput;
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Points the static array back at this instance's pages whenever the activity returns to
        // the foreground.
        mFragments = mPageFragments;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    public String getInputFromOutside(){
    	return mInputFromOutside;
    }
    
    /**
     * 上一页操作
     */
    public void onPrevious() {
        // For example, at index 1 it hides the result page, shows the type page and drops to 0. At
        // 0 it finishes.
        if (mFragmentIndex <= 1) {
            if (mFragmentIndex == 0) {
                finish();
            } else {
                mFragmentManager.beginTransaction().hide(mPageFragments[mFragmentIndex]).
                        show(mPageFragments[mFragmentIndex - 1]).commit();
                mFragmentIndex -= 1;
            }
        }
    }

    /**
     * 后一页面操作
     */
    public void onNext() {
        // Only moves from 0 to 1; at 1 the call does nothing.
        if (mFragmentIndex < 1) {
            mFragmentManager.beginTransaction().hide(mPageFragments[mFragmentIndex]).
                    show(mPageFragments[mFragmentIndex + 1]).commit();
            mFragmentIndex += 1;
        }
    }
}
