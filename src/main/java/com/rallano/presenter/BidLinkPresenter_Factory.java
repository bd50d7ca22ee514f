/*
 * Dagger Factory that builds a new BidLinkPresenter on every get(), passing in the UI contract
 * that the injected Provider returns at that moment.
 */
package com.rallano.presenter;

import com.rallano.presenter.contract.IBidLinkBizContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BidLinkPresenter_Factory implements Factory<BidLinkPresenter> {
    private final Provider<IBidLinkBizContract.IUiPresenter> uiPresenterProvider;

    /**
     * The assert rejects a null provider only when Java assertions are enabled; otherwise a null
     * provider fails at the first get().
     */
    public BidLinkPresenter_Factory(Provider<IBidLinkBizContract.IUiPresenter> uiPresenterProvider) {
        assert uiPresenterProvider != null;
        this.uiPresenterProvider = uiPresenterProvider;
    }

    @Override
    public BidLinkPresenter get() {
        return new BidLinkPresenter(uiPresenterProvider.get());
    }

    public static Factory<BidLinkPresenter> create(Provider<IBidLinkBizContract.IUiPresenter> uiPresenterProvider) {
        return new BidLinkPresenter_Factory(uiPresenterProvider);
    }
}
