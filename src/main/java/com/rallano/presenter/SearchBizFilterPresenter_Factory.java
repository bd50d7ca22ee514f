/*
 * Supplies SearchBizFilterPresenter instances for Dagger injection. Each get() builds a new
 * presenter around the UI presenter taken from the provider, and create() wraps the constructor.
 */
package com.rallano.presenter;

import com.rallano.presenter.contract.ISearchBizContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchBizFilterPresenter_Factory implements Factory<SearchBizFilterPresenter> {
  private final Provider<ISearchBizContract.ISearchBizFilterUIPresenter> uiPresenterProvider;

  public SearchBizFilterPresenter_Factory(Provider<ISearchBizContract.ISearchBizFilterUIPresenter> uiPresenterProvider) {  
    // This assert only runs when Java assertions are enabled, so a null provider may not be caught
    // here.
    assert uiPresenterProvider != null;
    this.uiPresenterProvider = uiPresenterProvider;
  }

  @Override
  public SearchBizFilterPresenter get() {  
    return new SearchBizFilterPresenter(uiPresenterProvider.get());
  }

  public static Factory<SearchBizFilterPresenter> create(Provider<ISearchBizContract.ISearchBizFilterUIPresenter> uiPresenterProvider) {  
    return new SearchBizFilterPresenter_Factory(uiPresenterProvider);
  }
}
