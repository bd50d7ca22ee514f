package com.rallano.function.guide;

import com.rallano.presenter.contract.IGuideContract;

public class GuidePresenter implements IGuideContract.IPresenter {
	private IGuideContract.IView guideVIew;

	public GuidePresenter(IGuideContract.IView view) {
		this.guideVIew = view;
		guideVIew.setPresenter(this);
	}

	@Override
	public void start() {

	}

}
