/*
 * Supplies SearchBizHistoryPresenter instances for Dagger injection. Each get() passes the UI
 * presenter from the provider into a new SearchBizHistoryPresenter, and create() is a static
 * shortcut for the constructor.
 */
package com.rallano.presenter;

import com.rallano.presenter.contract.ISearchBizContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchBizHistoryPresenter_Factory implements Factory<SearchBizHistoryPresenter> {
  private final Provider<ISearchBizContract.ISearchHistoryUIPresenter> uiPresenterProvider;

  public SearchBizHistoryPresenter_Factory(
      Provider<ISearchBizContract.ISearchHistoryUIPresenter> uiPresenterProvider) {  
    // This assert only runs when Java assertions are enabled; otherwise a null provider fails
    // later, in get().
    assert uiPresenterProvider != null;
    this.uiPresenterProvider = uiPresenterProvider;
  }

  @Override
  public SearchBizHistoryPresenter get() {  
    return new SearchBizHistoryPresenter(uiPresenterProvider.get());
  }

  public static Factory<SearchBizHistoryPresenter> create(
      Provider<ISearchBizContract.ISearchHistoryUIPresenter> uiPresenterProvider) {  
    return new SearchBizHistoryPresenter_Factory(uiPresenterProvider);
  }
}
