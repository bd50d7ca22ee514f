/*
 * Dagger module that keeps the login view given at construction and provides that same instance
 * for every ILoginContract.IView request.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.ILoginContract;

import dagger.Module;
import dagger.Provides;

@Module
public class LoginPresenterModule {

    private ILoginContract.IView loginView;

    public LoginPresenterModule(ILoginContract.IView loginView) {
        this.loginView = loginView;
    }

    @Provides
    public ILoginContract.IView provideLoginPresenterView() {
        return loginView;
    }

}
