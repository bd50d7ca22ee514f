/*
 * Fills SearchHistoryActivity's searchBizHistoryPresenter field from a Provider. Each injection
 * calls get() on that provider, so whether instances are shared depends on the provider.
 */
package com.rallano.function.search;

import com.rallano.presenter.SearchBizHistoryPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchHistoryActivity_MembersInjector implements MembersInjector<SearchHistoryActivity> {
  private final Provider<SearchBizHistoryPresenter> searchBizHistoryPresenterProvider;

  public SearchHistoryActivity_MembersInjector(
      Provider<SearchBizHistoryPresenter> searchBizHistoryPresenterProvider) {
    // This check runs only when assertions are enabled. Otherwise a null provider fails later,
    // inside injectMembers.
    assert searchBizHistoryPresenterProvider != null;
    this.searchBizHistoryPresenterProvider = searchBizHistoryPresenterProvider;
  }

  public static MembersInjector<SearchHistoryActivity> create(
      Provider<SearchBizHistoryPresenter> searchBizHistoryPresenterProvider) {
    return new SearchHistoryActivity_MembersInjector(searchBizHistoryPresenterProvider);
  }

  @Override
  public void injectMembers(SearchHistoryActivity instance) {
    // A null activity is rejected here, but the static variant below has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.searchBizHistoryPresenter = searchBizHistoryPresenterProvider.get();
  }

  /**
   * Sets the same field as injectMembers, but with a provider passed in on each call.
   */
  public static void injectSearchBizHistoryPresenter(
      SearchHistoryActivity instance,
      Provider<SearchBizHistoryPresenter> searchBizHistoryPresenterProvider) {
    instance.searchBizHistoryPresenter = searchBizHistoryPresenterProvider.get();
  }
}
