/*
 * Declares a single Dagger component serving both search screens. It draws on SearchHistoryModule
 * and SearchBizFilterModule and offers one inject overload per activity.
 */
package com.rallano.component;

import com.rallano.function.search.SearchBizFilterActivity;
import com.rallano.function.search.SearchHistoryActivity;
import com.rallano.presenter.module.SearchBizFilterModule;
import com.rallano.presenter.module.SearchHistoryModule;

import dagger.Component;

@Component(modules = {
        SearchHistoryModule.class,
        SearchBizFilterModule.class
})
public interface SearchBizComponent {

    // Overloads are chosen by the static argument type, so each activity receives only the members
    // its own injector fills.
    void inject(SearchHistoryActivity searchHistoryActivity);

    void inject(SearchBizFilterActivity searchBizFilterActivity);

}
