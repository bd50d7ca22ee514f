/*
 * Dagger factory that asks a BidLinkPresenterModule for its view callback on each get() and throws
 * if the result is null, so a module built with null fails at injection.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.IBidLinkBizContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BidLinkPresenterModule_ProvideUiPresenterFactory
    implements Factory<IBidLinkBizContract.IUiPresenter> {
  private final BidLinkPresenterModule module;

  public BidLinkPresenterModule_ProvideUiPresenterFactory(
      BidLinkPresenterModule module) {
    // Runs only when assertions are enabled; otherwise a null module surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public IBidLinkBizContract.IUiPresenter get() {
    return Preconditions.checkNotNull(
        module.provideUiPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IBidLinkBizContract.IUiPresenter> create(
      BidLinkPresenterModule module) {
    return new BidLinkPresenterModule_ProvideUiPresenterFactory(module);
  }
}
