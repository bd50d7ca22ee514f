/*
 * Dagger module that supplies the search history view callback it was constructed with, returning
 * the same instance each time it is provided.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.ISearchBizContract;

import dagger.Module;
import dagger.Provides;

@Module
public class SearchHistoryModule {

    private ISearchBizContract.ISearchHistoryUIPresenter uiPresenter;

    public SearchHistoryModule(ISearchBizContract.ISearchHistoryUIPresenter uiPresenter) {
        this.uiPresenter = uiPresenter;
    }


    /**
     * Leaves uiPresenter null, so providing from a module built this way makes the factory's
     * not-null check throw.
     */
    public SearchHistoryModule() {
    }

    @Provides
    public ISearchBizContract.ISearchHistoryUIPresenter provideUiPresenter() {
        return uiPresenter;
    }

}
