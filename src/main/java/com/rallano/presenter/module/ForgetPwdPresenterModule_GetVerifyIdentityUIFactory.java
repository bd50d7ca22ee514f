/*
 * Dagger factory that asks a ForgetPwdPresenterModule for its identity-check view on each get()
 * and throws if the module returns null, so a missing view fails at injection time.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.IForgetPwdContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ForgetPwdPresenterModule_GetVerifyIdentityUIFactory
    implements Factory<IForgetPwdContract.ICheckIdentityView> {
  private final ForgetPwdPresenterModule module;

  public ForgetPwdPresenterModule_GetVerifyIdentityUIFactory(
      ForgetPwdPresenterModule module) {
    // Runs only when assertions are enabled; otherwise a null module shows up as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public IForgetPwdContract.ICheckIdentityView get() {
    return Preconditions.checkNotNull(
        module.getVerifyIdentityUI(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IForgetPwdContract.ICheckIdentityView> create(
      ForgetPwdPresenterModule module) {
    return new ForgetPwdPresenterModule_GetVerifyIdentityUIFactory(module);
  }
}
