/*
 * Defines two presenter and view pairs for business search: one checks search history and hands
 * SearchHistory entries to its view, the other loads filter options, runs paged keyword searches
 * and delivers results as reload or load-more lists.
 */
package com.rallano.presenter.contract;

import android.content.Context;

import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.dao.entity.SearchHistory;

import java.util.List;

public interface ISearchBizContract {

    interface ISearchHistoryPresenter {
        void init();

        void checkHistory();

        /**
         * Returns history entries directly instead of through the view callback.
         */
        List<SearchHistory> mock();
    }

    interface ISearchHistoryUIPresenter {
        void initView();

        void searchHistoryCallback(List<SearchHistory> data);
    }


    interface ISearchBizFilterPresenter {
        public void loadAndInit(Context context, String code, String keyword);

        /**
         * The page number comes with each call, so the caller decides which page to fetch.
         */
        public void search(String keyword, int page);

        void filterChange(SearchOption.Option parentOption, String value, boolean isRegion, boolean isAdd);

        void release();
    }

    interface ISearchBizFilterUIPresenter {

        void initView();

        void onError();

        void onScopeChange(SearchOption scopeList);

        void filterChange(SearchOption.Option parentOption, String value, boolean isRegion, boolean isAdd);

        void loading();

        void errPage(String err);

        void loadMore(List<BizInfo> list);

        void reload(List<BizInfo> list);

        void stopRefresh();
    }
}
