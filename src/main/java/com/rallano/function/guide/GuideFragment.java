/*
 * Shows three swipeable guide pages in a ViewPager with a circle indicator, and sends the user
 * onward from the button on the last page. The isToMainActivity argument set by GuideActivity
 * picks where that button leads. When true, it opens MainActivity and finishes this activity. When
 * false, it goes to the login screen through LoginActivity.clearActivityTaskAndOpenLoginActivity.
 * The view-contract methods for progress and toasts do nothing here.
 */
package com.rallano.function.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rallano.R;
import com.rallano.activity.MainActivity;
import com.rallano.base.AbsBaseFragment;
import com.rallano.function.login.LoginActivity;
import com.rallano.presenter.contract.IGuideContract;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class GuideFragment extends AbsBaseFragment implements IGuideContract.IView {
	@ViewInject(R.id.guide_viewPager)
	ViewPager guide_viewPager;
	@ViewInject(R.id.guide_circleIndicator)
	CircleIndicator guide_circleIndicator;
	private IGuideContract.IPresenter presenter;
	private boolean isToMainActivity=false;

	@Override
	public void setPresenter(IGuideContract.IPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_guide;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		ViewUtils.inject(this, view);
		// getArguments() must not be null; GuideActivity sets a bundle whenever it creates this
		// fragment.
		isToMainActivity=getArguments().getBoolean("isToMainActivity");
		List<View> viewList = new ArrayList<>();
		viewList.add(getLayoutInflater(savedInstanceState).inflate(R.layout.item_guide_page_one, null));
		viewList.add(getLayoutInflater(savedInstanceState).inflate(R.layout.item_guide_page_two, null));
		View item_guide_page_three = getLayoutInflater(savedInstanceState).inflate(R.layout.item_guide_page_three, null);
		// The enter button exists only in the third page's layout, so it is looked up on that
		// inflated view rather than on the fragment's own view.
		View enterBtn = item_guide_page_three.findViewById(R.id.guide_page_three_btn);
		viewList.add(item_guide_page_three);
		guide_viewPager.setAdapter(new GuidePagerAdapter(viewList));
		// The indicator is attached after setAdapter, so it sees the three pages.
		guide_circleIndicator.setViewPager(guide_viewPager);
		enterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isToMainActivity) {
					startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
				}else {
					LoginActivity.clearActivityTaskAndOpenLoginActivity();
				}
			}
		});

	}

	@Override
	public void showProgressDialog(String msg) {
		
	}

	@Override
	public void stopProgressDialog() {
		
	}

	@Override
	public void showShortToast(String msg) {
		
	}

}
