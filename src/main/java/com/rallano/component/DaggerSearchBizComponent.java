/*
 * Assembles SearchBizComponent from two independent chains. SearchHistoryModule supplies the
 * history UI presenter to the SearchBizHistoryPresenter factory and then to
 * SearchHistoryActivity's injector. SearchBizFilterModule does the same for
 * SearchBizFilterPresenter and SearchBizFilterActivity. Both modules are optional on the Builder,
 * because build creates a default instance for any module left unset. As a result, create() yields
 * a ready component with no setup, and each inject overload fills only its matching activity.
 */
package com.rallano.component;

import com.rallano.function.search.SearchBizFilterActivity;
import com.rallano.function.search.SearchBizFilterActivity_MembersInjector;
import com.rallano.function.search.SearchHistoryActivity;
import com.rallano.function.search.SearchHistoryActivity_MembersInjector;
import com.rallano.presenter.SearchBizFilterPresenter;
import com.rallano.presenter.SearchBizFilterPresenter_Factory;
import com.rallano.presenter.SearchBizHistoryPresenter;
import com.rallano.presenter.SearchBizHistoryPresenter_Factory;
import com.rallano.presenter.contract.ISearchBizContract;
import com.rallano.presenter.module.SearchBizFilterModule;
import com.rallano.presenter.module.SearchBizFilterModule_ProvideUiPresenterFactory;
import com.rallano.presenter.module.SearchHistoryModule;
import com.rallano.presenter.module.SearchHistoryModule_ProvideUiPresenterFactory;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSearchBizComponent implements SearchBizComponent {
  private Provider<ISearchBizContract.ISearchHistoryUIPresenter> searchHistoryUiPresenterProvider;

  private Provider<SearchBizHistoryPresenter> searchBizHistoryPresenterProvider;

  private MembersInjector<SearchHistoryActivity> searchHistoryActivityMembersInjector;

  private Provider<ISearchBizContract.ISearchBizFilterUIPresenter> searchBizFilterUiPresenterProvider;

  private Provider<SearchBizFilterPresenter> searchBizFilterPresenterProvider;

  private MembersInjector<SearchBizFilterActivity> searchBizFilterActivityMembersInjector;

  private DaggerSearchBizComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A shortcut for builder().build(). It works with no arguments only because build supplies both
   * modules itself.
   */
  public static SearchBizComponent create() {
    return builder().build();
  }

  private void initialize(final Builder builder) {

    // The history chain is built in order: module provider, then presenter factory, then activity
    // injector. Each takes the field assigned just before it.
    this.searchHistoryUiPresenterProvider =
        SearchHistoryModule_ProvideUiPresenterFactory.create(builder.searchHistoryModule);

    this.searchBizHistoryPresenterProvider =
        SearchBizHistoryPresenter_Factory.create(searchHistoryUiPresenterProvider);

    this.searchHistoryActivityMembersInjector =
        SearchHistoryActivity_MembersInjector.create(searchBizHistoryPresenterProvider);

    // The filter chain repeats the same three steps from its own module and shares no provider
    // with the history chain.
    this.searchBizFilterUiPresenterProvider =
        SearchBizFilterModule_ProvideUiPresenterFactory.create(builder.searchBizFilterModule);

    this.searchBizFilterPresenterProvider =
        SearchBizFilterPresenter_Factory.create(searchBizFilterUiPresenterProvider);

    this.searchBizFilterActivityMembersInjector =
        SearchBizFilterActivity_MembersInjector.create(searchBizFilterPresenterProvider);
  }

  @Override
  public void inject(SearchHistoryActivity searchHistoryActivity) {
    searchHistoryActivityMembersInjector.injectMembers(searchHistoryActivity);
  }

  @Override
  public void inject(SearchBizFilterActivity searchBizFilterActivity) {
    searchBizFilterActivityMembersInjector.injectMembers(searchBizFilterActivity);
  }

  public static final class Builder {
    private SearchHistoryModule searchHistoryModule;

    private SearchBizFilterModule searchBizFilterModule;

    private Builder() {}

    public SearchBizComponent build() {
      // Any missing module is filled with a new instance from its no-argument constructor, so
      // build never throws here, unlike builders whose module is required.
      if (searchHistoryModule == null) {
        this.searchHistoryModule = new SearchHistoryModule();
      }
      if (searchBizFilterModule == null) {
        this.searchBizFilterModule = new SearchBizFilterModule();
      }
      return new DaggerSearchBizComponent(this);
    }

    /**
     * Setting a module replaces the default that build would otherwise create. Null is rejected at
     * once.
     */
    public Builder searchHistoryModule(SearchHistoryModule searchHistoryModule) {
      this.searchHistoryModule = Preconditions.checkNotNull(searchHistoryModule);
      return this;
    }

    public Builder searchBizFilterModule(SearchBizFilterModule searchBizFilterModule) {
      this.searchBizFilterModule = Preconditions.checkNotNull(searchBizFilterModule);
      return this;
    }
  }
}
