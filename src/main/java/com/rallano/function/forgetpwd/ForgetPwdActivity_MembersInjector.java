/*
 * Dagger members injector for ForgetPwdActivity. It fills the activity's presenter field from the
 * given provider, and the component's inject call reaches that field through injectMembers.
 */
package com.rallano.function.forgetpwd;

import com.rallano.presenter.ForgetPwdPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgetPwdActivity_MembersInjector implements MembersInjector<ForgetPwdActivity> {
  private final Provider<ForgetPwdPresenter> forgetPwdPresenterProvider;

  public ForgetPwdActivity_MembersInjector(Provider<ForgetPwdPresenter> forgetPwdPresenterProvider) {
    assert forgetPwdPresenterProvider != null;
    this.forgetPwdPresenterProvider = forgetPwdPresenterProvider;
  }

  public static MembersInjector<ForgetPwdActivity> create(Provider<ForgetPwdPresenter> forgetPwdPresenterProvider) {
    return new ForgetPwdActivity_MembersInjector(forgetPwdPresenterProvider);
  }

  @Override
  public void injectMembers(ForgetPwdActivity instance) {
    // A null activity is rejected with a NullPointerException. The static injectForgetPwdPresenter
    // below does the same assignment without this check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.forgetPwdPresenter = forgetPwdPresenterProvider.get();
  }

  public static void injectForgetPwdPresenter(ForgetPwdActivity instance, Provider<ForgetPwdPresenter> forgetPwdPresenterProvider) {
    instance.forgetPwdPresenter = forgetPwdPresenterProvider.get();
  }
}
