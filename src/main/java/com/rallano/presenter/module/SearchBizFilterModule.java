/*
 * Dagger module that supplies the search filter view callback it was constructed with, returning
 * the same instance each time it is provided.
 */
package com.rallano.presenter.module;

import com.rallano.presenter.contract.ISearchBizContract;

import dagger.Module;
import dagger.Provides;

@Module
public class SearchBizFilterModule {

    private ISearchBizContract.ISearchBizFilterUIPresenter uiPresenter;

    public SearchBizFilterModule(ISearchBizContract.ISearchBizFilterUIPresenter uiPresenter) {
        this.uiPresenter = uiPresenter;
    }


    /**
     * Leaves uiPresenter null, so providing from a module built this way makes the factory's
     * not-null check throw.
     */
    public SearchBizFilterModule() {
    }

    @Provides
    public ISearchBizContract.ISearchBizFilterUIPresenter provideUiPresenter() {
        return uiPresenter;
    }

}
