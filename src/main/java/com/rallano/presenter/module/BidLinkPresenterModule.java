/*
 * Dagger module that keeps the view callback given at construction and provides that same instance
 * wherever the component needs an IUiPresenter.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.IBidLinkBizContract;

import dagger.Module;
import dagger.Provides;

@Module
public class BidLinkPresenterModule {

    private IBidLinkBizContract.IUiPresenter uiPresenter;

    public BidLinkPresenterModule(IBidLinkBizContract.IUiPresenter uiPresenter) {
        this.uiPresenter = uiPresenter;
    }

    @Provides
    public IBidLinkBizContract.IUiPresenter provideUiPresenter() {
        return uiPresenter;
    }

}
