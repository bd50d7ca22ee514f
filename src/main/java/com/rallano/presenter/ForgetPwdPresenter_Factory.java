/*
 * Dagger Factory that creates a new ForgetPwdPresenter on every get(), taking the reset view and
 * the identity-check view from their Providers at that moment. Because the presenter constructor
 * registers itself with both views, each get() also rebinds those views to the new instance.
 */
package com.rallano.presenter;

import com.rallano.presenter.contract.IForgetPwdContract;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * describe:ForgetPwdPresenter构建工厂
 */

public final class ForgetPwdPresenter_Factory implements Factory<ForgetPwdPresenter> {
    private final Provider<IForgetPwdContract.IResetPwdView> resetPwdUIProvider;
    private final Provider<IForgetPwdContract.ICheckIdentityView> verifyIdentityUIProvider;

    /**
     * Each assert rejects a null provider only when Java assertions are enabled.
     */
    public ForgetPwdPresenter_Factory(Provider<IForgetPwdContract.IResetPwdView> resetPwdUIProvider,
                                      Provider<IForgetPwdContract.ICheckIdentityView> verifyIdentityUIProvider) {
        assert resetPwdUIProvider != null;
        this.resetPwdUIProvider = resetPwdUIProvider;
        assert verifyIdentityUIProvider != null;
        this.verifyIdentityUIProvider = verifyIdentityUIProvider;
    }

    @Override
    public ForgetPwdPresenter get() {
        return new ForgetPwdPresenter(resetPwdUIProvider.get(), verifyIdentityUIProvider.get());
    }

    /**
     * Static entry point that wraps the two providers in a new factory; nothing is cached, so
     * every get() yields a separate presenter with its own countdown state.
     */
    public static Factory<ForgetPwdPresenter> create(Provider<IForgetPwdContract.IResetPwdView> resetPwdUIProvider,
                                                     Provider<IForgetPwdContract.ICheckIdentityView> verifyIdentityUIProvider) {
        return new ForgetPwdPresenter_Factory(resetPwdUIProvider, verifyIdentityUIProvider);
    }
}
