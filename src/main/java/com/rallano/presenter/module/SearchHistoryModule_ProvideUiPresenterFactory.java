/*
 * Dagger factory that asks a SearchHistoryModule for its history view callback on each get() and
 * throws if the result is null, as it is for a module made with the no-argument constructor.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.ISearchBizContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchHistoryModule_ProvideUiPresenterFactory
    implements Factory<ISearchBizContract.ISearchHistoryUIPresenter> {
  private final SearchHistoryModule module;

  public SearchHistoryModule_ProvideUiPresenterFactory(
      SearchHistoryModule module) {
    // Runs only when assertions are enabled; otherwise a null module surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public ISearchBizContract.ISearchHistoryUIPresenter get() {
    return Preconditions.checkNotNull(
        module.provideUiPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISearchBizContract.ISearchHistoryUIPresenter> create(
      SearchHistoryModule module) {
    return new SearchHistoryModule_ProvideUiPresenterFactory(module);
  }
}
