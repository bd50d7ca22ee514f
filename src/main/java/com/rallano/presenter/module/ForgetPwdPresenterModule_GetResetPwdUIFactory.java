/*
 * Dagger factory that asks a ForgetPwdPresenterModule for its reset-password view on each get()
 * and throws if the module returns null instead of passing null on.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.IForgetPwdContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ForgetPwdPresenterModule_GetResetPwdUIFactory
    implements Factory<IForgetPwdContract.IResetPwdView> {
  private final ForgetPwdPresenterModule module;

  public ForgetPwdPresenterModule_GetResetPwdUIFactory(
      ForgetPwdPresenterModule module) {
    // Runs only when assertions are enabled; otherwise a null module shows up as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public IForgetPwdContract.IResetPwdView get() {
    return Preconditions.checkNotNull(
        module.getResetPwdUI(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IForgetPwdContract.IResetPwdView> create(
      ForgetPwdPresenterModule module) {
    return new ForgetPwdPresenterModule_GetResetPwdUIFactory(module);
  }
}
