/*
 * Provides recent search history to the history UI. init() sets up the view and fetches the
 * SearchHistory DAO from DbManager. checkHistory() reads the newest entries, and mock() fills the
 * table with sample rows. Both use the DAO, so init() must be called first.
 */
package com.rallano.presenter;

import com.rallano.dao.entity.SearchHistory;
import com.rallano.dao.gen.SearchHistoryDao;
import com.rallano.manager.DbManager;
import com.rallano.presenter.contract.ISearchBizContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

public class SearchBizHistoryPresenter implements ISearchBizContract.ISearchHistoryPresenter {

    /**
     * Maximum number of rows checkHistory passes to the UI.
     */
    private static final int LOAD_SEARCH_HISTORY_LIMIT = 10;
    private ISearchBizContract.ISearchHistoryUIPresenter uiPresenter;
    private boolean mockDate = false;
    private SearchHistoryDao searchHistoryDao;

    @Inject
    public SearchBizHistoryPresenter(ISearchBizContract.ISearchHistoryUIPresenter uiPresenters) {
        this.uiPresenter = uiPresenters;
    }


    @Override
    public void init() {
        uiPresenter.initView();
        searchHistoryDao = DbManager.getInstances().getDaoSession().getSearchHistoryDao();
    }


    /**
     * Inserts 20 rows in one transaction, each with numbered text, the current time and a randomly
     * chosen scope of "1" or "2", and returns them.
     */
    @Override
    public List<SearchHistory> mock() {
        List<SearchHistory> searchHistories = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setSearchHistory("测试数据 "+i);
            searchHistory.setSearchTimeMills(System.currentTimeMillis());
            Random random = new Random();
            if(random.nextBoolean()){
                searchHistory.setSearchScope("1");
            }else {
                searchHistory.setSearchScope("2");
            }
            searchHistories.add(searchHistory);
        }
        searchHistoryDao.insertInTx(searchHistories);
        return searchHistories;
    }

    @Override
    public void checkHistory() {
        // Sorts by SearchTimeMills descending, so the most recently searched or re-searched
        // queries come first, capped at 10.
        List<SearchHistory> searchHistories =searchHistoryDao.queryBuilder().orderDesc(SearchHistoryDao.Properties.SearchTimeMills).limit(LOAD_SEARCH_HISTORY_LIMIT).build().list();
        uiPresenter.searchHistoryCallback(searchHistories);
    }


}
