/*
 * Presenter for the guide screen. It registers itself with its view when constructed, and start
 * does nothing.
 */
package com.rallano.function.guide;

import com.rallano.presenter.contract.IGuideContract;

public class GuidePresenter implements IGuideContract.IPresenter {
	private IGuideContract.IView guideView;

	public GuidePresenter(IGuideContract.IView view) {
		this.guideView = view;
		guideView.setPresenter(this);
	}

	@Override
	public void start() {

	}

}
