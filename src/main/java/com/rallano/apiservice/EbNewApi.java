/*
 * Declares the Retrofit GET endpoints for ads, live statistics, newest bids and filtered bid
 * search, each returning a Call whose body is wrapped in EBApiResult. Only getNewBizInfo takes a
 * single named query parameter. The filtered search takes a whole map of query parameters, so the
 * key constants below define the parameter names the server receives.
 */
package com.rallano.apiservice;

import com.rallano.apiservice.pojo.AdInfo;
import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.apiservice.pojo.StatisticsInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface EbNewApi {
    String PARAMS_KEY_SORTTYPE = "sortType";
    String PARAMS_KEY_FUNDSOURCECODES = "fundSourceCodes";
    String PARAMS_KEY_BIDMODEL = "bidModel";
    String PARAMS_KEY_SEARCHVALUE = "searchValue";
    String PARAMS_KEY_INDUSTRY = "industry";
    String PARAMS_KEY_AREA = "area";
    String PARAMS_KEY_PUBLISHEDTIME = "publishedTime";
    String PARAMS_KEY_PAGE_SIZE = "pageSize";
    String PARAMS_KEY_PAGE_NUM = "pageNum";
    String PARAMS_KEY_SCOPE = "scope";
    String PARAMS_KEY_INFOTYPE = "infoType";
    /**
     * 获取广告
     */
    @GET("mobile/top/FindAdvertisingPosition")
    Call<EBApiResult<List<AdInfo>>> getADInfos();

    /**
     * 获取统计信息
     */
    @GET("mobile/search/findLiveTrading")
    Call<EBApiResult<StatisticsInfo>> getStatisticsInfo();

    /**
     * 最新商机
     */
    @GET("mobile/search/findNewBid")
    Call<EBApiResult<List<BizInfo>>> getNewBizInfo(@Query(PARAMS_KEY_SCOPE) String scope);

    /**
     * 过滤搜索
     */
    @GET("mobile/search/searchBid")
    Call<EBApiResult<List<BizInfo>>> getFilterSearchResult(@QueryMap Map<String, String> options);
}
