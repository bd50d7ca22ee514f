/*
 * Supplies LoginPresenter instances for Dagger injection. Each get() takes a view from the
 * provider and builds a new presenter, and create() wraps the constructor.
 */
package com.rallano.presenter;

import com.rallano.presenter.contract.ILoginContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final Provider<ILoginContract.IView> loginViewProvider;

  public LoginPresenter_Factory(Provider<ILoginContract.IView> loginViewProvider) {  
    // This assert only runs when Java assertions are enabled.
    assert loginViewProvider != null;
    this.loginViewProvider = loginViewProvider;
  }

  @Override
  public LoginPresenter get() {  
    return new LoginPresenter(loginViewProvider.get());
  }

  public static Factory<LoginPresenter> create(Provider<ILoginContract.IView> loginViewProvider) {  
    return new LoginPresenter_Factory(loginViewProvider);
  }
}
