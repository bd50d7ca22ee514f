/*
 * Pairs a presenter that starts up and fetches remote data with a view callback interface that
 * shows loading and error states and receives ad, statistics and grouped list data to display.
 */
package com.rallano.presenter.contract;

import com.rallano.adapter.BizInfoGroupListAdapter;
import com.rallano.apiservice.pojo.AdInfo;
import com.rallano.apiservice.pojo.StatisticsInfo;

import java.util.List;

public interface IBidLinkBizContract {

    interface IBizPresenter {
        void init();

        void requestRemoteDate();
    }

    interface IUiPresenter {
        void initView();

        void onLoading();

        void errPage(String msg);

        void hideLoadingPage();

        void bindAdDate(List<AdInfo> data);

        void bindStatisticsInfo(StatisticsInfo data);

        void bindBizList(List<BizInfoGroupListAdapter.Item> data);

    }
}
