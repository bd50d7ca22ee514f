/*
 * Assembles LoginComponent. The view from LoginPresenterModule feeds the LoginPresenter factory,
 * and that factory's provider feeds the LoginActivity members injector. A module must be given to
 * the Builder before build. After that, inject can be called for each LoginActivity instance to
 * fill its injected members.
 */
package com.rallano.component;

import com.rallano.function.login.LoginActivity;
import com.rallano.function.login.LoginActivity_MembersInjector;
import com.rallano.presenter.LoginPresenter;
import com.rallano.presenter.LoginPresenter_Factory;
import com.rallano.presenter.contract.ILoginContract;
import com.rallano.presenter.module.LoginPresenterModule;
import com.rallano.presenter.module.LoginPresenterModule_ProvideLoginPresenterViewFactory;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLoginComponent implements LoginComponent {
  private Provider<ILoginContract.IView> provideLoginPresenterViewProvider;

  private Provider<LoginPresenter> loginPresenterProvider;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private DaggerLoginComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Created first because the presenter factory below takes this provider. The module reference
    // is taken from the builder once, here.
    this.provideLoginPresenterViewProvider =
        LoginPresenterModule_ProvideLoginPresenterViewFactory.create(builder.loginPresenterModule);

    this.loginPresenterProvider = LoginPresenter_Factory.create(provideLoginPresenterViewProvider);

    this.loginActivityMembersInjector =
        LoginActivity_MembersInjector.create(loginPresenterProvider);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    // Delegates to the injector set up in initialize. The constructor runs initialize, so this
    // field is always set by the time inject can be called.
    loginActivityMembersInjector.injectMembers(loginActivity);
  }

  public static final class Builder {
    private LoginPresenterModule loginPresenterModule;

    private Builder() {}

    public LoginComponent build() {
      // This module has no fallback instance, so build fails with the module's class name in the
      // message if it was never supplied.
      if (loginPresenterModule == null) {
        throw new IllegalStateException(
            LoginPresenterModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerLoginComponent(this);
    }

    public Builder loginPresenterModule(LoginPresenterModule loginPresenterModule) {
      // Rejects null immediately, so the later check in build only covers a module that was never
      // set.
      this.loginPresenterModule = Preconditions.checkNotNull(loginPresenterModule);
      return this;
    }
  }
}
