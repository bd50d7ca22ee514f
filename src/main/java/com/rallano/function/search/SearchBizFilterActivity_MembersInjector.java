/*
 * Sets the activity's presenter field from a Provider, either through injectMembers on an instance
 * or through the static injectPresenter helper.
 */
package com.rallano.function.search;

import com.rallano.presenter.SearchBizFilterPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchBizFilterActivity_MembersInjector implements MembersInjector<SearchBizFilterActivity> {
  private final Provider<SearchBizFilterPresenter> presenterProvider;

  public SearchBizFilterActivity_MembersInjector(Provider<SearchBizFilterPresenter> presenterProvider) {
    // The assert runs only when assertions are enabled, so a null provider can otherwise pass
    // until get is called.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchBizFilterActivity> create(Provider<SearchBizFilterPresenter> presenterProvider) {
    return new SearchBizFilterActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchBizFilterActivity instance) {
    // A null activity is rejected with NullPointerException. injectPresenter performs no such
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(SearchBizFilterActivity instance, Provider<SearchBizFilterPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
