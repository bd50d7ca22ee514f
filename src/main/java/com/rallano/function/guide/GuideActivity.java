/*
 * Hosts the guide screen. It reuses the GuideFragment already in fragment_guide, or creates one
 * carrying the isToMainActivity intent extra, puts it in the container, and then binds a new
 * GuidePresenter to it.
 */
package com.rallano.function.guide;

import android.os.Bundle;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;

public class GuideActivity extends AbsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		GuideFragment  allFriendsFragment = (GuideFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_guide);
		if (allFriendsFragment == null) {
			allFriendsFragment=new GuideFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isToMainActivity", getIntent().getBooleanExtra("isToMainActivity", false));
			allFriendsFragment.setArguments(bundle);
			
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_guide,allFriendsFragment).commit();
		// The presenter's constructor calls setPresenter on the fragment, so this activity keeps
		// no reference to it.
		new GuidePresenter(allFriendsFragment);
	}

}
