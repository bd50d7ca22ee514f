/*
 * Dagger module built with the reset-password view and the identity-check view, exposing each
 * through its own @Provides method and returning the stored instance unchanged on every call.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.IForgetPwdContract;

import dagger.Module;
import dagger.Provides;

@Module
public class ForgetPwdPresenterModule {

    private IForgetPwdContract.IResetPwdView resetPwdUI;
    private IForgetPwdContract.ICheckIdentityView verifyIdentityUI;

    public ForgetPwdPresenterModule(IForgetPwdContract.IResetPwdView resetPwdUI,
                                    IForgetPwdContract.ICheckIdentityView verifyIdentityUI) {
        this.resetPwdUI = resetPwdUI;
        this.verifyIdentityUI = verifyIdentityUI;
    }


    @Provides
    public IForgetPwdContract.IResetPwdView getResetPwdUI() {
        return resetPwdUI;
    }

    @Provides
    public IForgetPwdContract.ICheckIdentityView getVerifyIdentityUI() {
        return verifyIdentityUI;
    }

}
