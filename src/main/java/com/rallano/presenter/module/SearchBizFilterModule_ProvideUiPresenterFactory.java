/*
 * Dagger factory that asks a SearchBizFilterModule for its filter view callback on each get() and
 * throws if the result is null, which is the case for a module made with the no-argument
 * constructor.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.ISearchBizContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchBizFilterModule_ProvideUiPresenterFactory
    implements Factory<ISearchBizContract.ISearchBizFilterUIPresenter> {
  private final SearchBizFilterModule module;

  public SearchBizFilterModule_ProvideUiPresenterFactory(
      SearchBizFilterModule module) {
    // Runs only when assertions are enabled; otherwise a null module surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public ISearchBizContract.ISearchBizFilterUIPresenter get() {
    return Preconditions.checkNotNull(
        module.provideUiPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISearchBizContract.ISearchBizFilterUIPresenter> create(
      SearchBizFilterModule module) {
    return new SearchBizFilterModule_ProvideUiPresenterFactory(module);
  }
}
