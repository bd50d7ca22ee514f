/*
 * Dagger factory that asks a LoginPresenterModule for its login view on each get() and throws if
 * the module returns null, so a module built with null fails at injection.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.ILoginContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoginPresenterModule_ProvideLoginPresenterViewFactory
    implements Factory<ILoginContract.IView> {
  private final LoginPresenterModule module;

  public LoginPresenterModule_ProvideLoginPresenterViewFactory(
      LoginPresenterModule module) {
    // Runs only when assertions are enabled; otherwise a null module surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public ILoginContract.IView get() {
    return Preconditions.checkNotNull(
        module.provideLoginPresenterView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ILoginContract.IView> create(
      LoginPresenterModule module) {
    return new LoginPresenterModule_ProvideLoginPresenterViewFactory(module);
  }
}
