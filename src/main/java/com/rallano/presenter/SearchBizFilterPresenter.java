/*
 * Backs the business-search filter screen by loading filter options, tracking the chosen scope and
 * its selections, and running paged searches. loadAndInit() builds one SearchOption for bids
 * (scope "1") and one for purchases (scope "2") from a bundled JSON asset when SearchMediator
 * holds none, stores them there, then picks the current scope and initializes the view. search()
 * turns the current selections into request fields through SearchFilterHelper, records the query
 * in search history, and sends a Retrofit call wrapped in a Flowable, with results delivered to
 * the UI presenter on the main thread. Selections are kept as select flags on the option items and
 * groups, and scope changes and release() clear them. loadAndInit() must run first, because the
 * other methods read searchOptions and currSearchOption.
 */
package com.rallano.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rallano.R;
import com.rallano.apiservice.EBApiResult;
import com.rallano.apiservice.EbNewApi;
import com.rallano.apiservice.EbNewService;
import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.base.EbnewApplication;
import com.rallano.dao.entity.SearchHistory;
import com.rallano.dao.gen.SearchHistoryDao;
import com.rallano.function.search.SearchFilterHelper;
import com.rallano.function.search.SearchMediator;
import com.rallano.manager.DbManager;
import com.rallano.presenter.contract.ISearchBizContract;
import com.rallano.util.EbNewUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchBizFilterPresenter implements ISearchBizContract.ISearchBizFilterPresenter {

    /**
     * Asset file read by loadAndInit when the mediator has no options yet.
     */
    private static final String configFileName = "searchoptions2.json";

    private SearchMediator searchMediator;
    /**
     * Holds two entries after loadAndInit: index 0 for scope "1" and index 1 for scope "2".
     */
    private List<SearchOption> searchOptions;
    /**
     * The scope whose options feed search requests. It is null when loadAndInit was given a scope
     * value that matches no entry.
     */
    private SearchOption currSearchOption;

    private ISearchBizContract.ISearchBizFilterUIPresenter uiPresenter;
    private final EbNewApi ebNewApi;
    private final SearchFilterHelper searchFilterHelper;
    /**
     * The subscription of the latest search request. search() disposes it before starting a new
     * one.
     */
    private Disposable subscribe;
    private String searchStr;

    @Inject
    public SearchBizFilterPresenter(ISearchBizContract.ISearchBizFilterUIPresenter uiPresenter) {
        this.uiPresenter = uiPresenter;
        ebNewApi = EbNewService.createRetrofitService(EbNewApi.class);
        searchFilterHelper = new SearchFilterHelper();
    }

    @Override
    public void loadAndInit(Context context, String currScope, String searchStr) {
        this.searchStr = searchStr;
        try {
            searchMediator = SearchMediator.get();
            // Options are parsed from the asset only when the mediator has none; otherwise the
            // stored list is reused.
            if (EbNewUtils.isEmpty(searchMediator.getContent())) {
                InputStream inputStream = context.getAssets().open(configFileName);
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                // The anonymous TypeToken subclass carries the generic List<Option> type to Gson,
                // which erasure would otherwise hide.
                Type type = new TypeToken<List<SearchOption.Option>>() {
                }.getType();
                List<SearchOption.Option> options;
                try {
                    options = gson.fromJson(reader, type);
                } finally {
                    reader.close();
                }
                searchOptions = new ArrayList<>();
                SearchOption bidSearchOption = new SearchOption();
                SearchOption purchaseOption = new SearchOption();
                // type 4 belongs to bids only, type 5 to purchases only, the rest to both
                for (SearchOption.Option option : options) {
                    if (option.getOptionType() == 4) {
                        bidSearchOption.getOptions().add(option);
                    } else if (option.getOptionType() == 5) {
                        purchaseOption.getOptions().add(option);
                    } else {
                        bidSearchOption.getOptions().add(option);
                        purchaseOption.getOptions().add(option);
                    }
                }
                // These scope values are what getCurrOption, searchScopeChange and getAllOptions
                // match against.
                bidSearchOption.setScopeValue("1");
                bidSearchOption.setScopeDesc(EbnewApplication.getInstance().getResources().getString(R.string.bids));
                purchaseOption.setScopeValue("2");
                purchaseOption.setScopeDesc(EbnewApplication.getInstance().getResources().getString(R.string.purchase));

                searchOptions.add(bidSearchOption);
                searchOptions.add(purchaseOption);
                searchMediator.setContent(searchOptions);
            } else {
                searchOptions = searchMediator.getContent();
            }
            // If currScope matches neither "1" nor "2", currSearchOption is left null, but
            // initView() still runs.
            currSearchOption = getCurrOption(currScope);
            uiPresenter.initView();
        } catch (Exception e) {
            e.printStackTrace();
            uiPresenter.onError();
        }
    }

    @Override
    public void release() {
        // Clears every select flag under currSearchOption, so the next screen starts without
        // selections for that scope.
        resetCurrOption();
    }

    @Override
    public void search(String intentSearch, final int pageNum) {
        searchStr = intentSearch;
        // The loading state shows only for a first page (pageNum 1 or lower), not while paging.
        if (pageNum <= 1)
            uiPresenter.loading();
        // saveSearchHistory reads the "searchValue" and "scope" keys from this map, so it depends
        // on prepareParams filling them.
        Map<String, String> fieldMap = searchFilterHelper.prepareParams(intentSearch, pageNum, currSearchOption);
        // History is written on the calling thread before the request starts, whether or not the
        // request later succeeds.
        saveSearchHistory(fieldMap);
        Flowable<List<BizInfo>> flow = getBizInfoResultFlowable(fieldMap);
        // Disposing the earlier request keeps a late reply for an older query or page from
        // reaching the UI.
        if (subscribe != null)
            subscribe.dispose();
        subscribe = flow.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BizInfo>>() {
                               @Override
                               public void accept(List<BizInfo> bizInfos) throws Exception {
                                   uiPresenter.stopRefresh();
                                   Log.e("accept",""+bizInfos.size());
                                   // Page 1 replaces the list; any other page number appends. For
                                   // example, pageNum 2 goes to loadMore().
                                   if (pageNum == 1)
                                       uiPresenter.reload(bizInfos);
                                   else
                                       uiPresenter.loadMore(bizInfos);

                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("Throwable",""+throwable);
                                uiPresenter.stopRefresh();
                                // The error page shows the throwable's message; for a reply with
                                // no body this is the message created in getBizInfoResultFlowable.
                                uiPresenter.errPage(throwable.getMessage());
                            }
                        },
                        new Action() {
                            @Override
                            public void run() throws Exception {
                            }
                        }
                );


    }

    /**
     * Keeps one row per query text and scope pair. A new pair is inserted; a repeated pair only
     * gets its timestamp refreshed, which moves it up in the time-ordered history.
     */
    private void saveSearchHistory(Map<String, String> fieldMap) {
        String searchStr = fieldMap.get("searchValue");
        String searchScope = fieldMap.get("scope");
        // Nothing is stored when either the text or the scope is empty.
        if (!TextUtils.isEmpty(searchStr) && !TextUtils.isEmpty(searchScope)) {
            SearchHistoryDao searchHistoryDao = DbManager.getInstances().getDaoSession().getSearchHistoryDao();
            SearchHistory unique = searchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.SearchHistory.eq(searchStr),
                    SearchHistoryDao.Properties.SearchScope.eq(searchScope)).build().unique();
            if (unique == null) {
                SearchHistory searchHistory = new SearchHistory();
                searchHistory.setSearchScope(fieldMap.get("scope"));
                searchHistory.setSearchTimeMills(System.currentTimeMillis());
                searchHistory.setSearchHistory(searchStr);
                searchHistoryDao.insert(searchHistory);
            } else {
                unique.setSearchTimeMills(System.currentTimeMillis());
                searchHistoryDao.update(unique);
            }
        }

    }


    /**
     * Forwards the change unaltered; this presenter keeps no state for it.
     */
    @Override
    public void filterChange(SearchOption.Option option, String key, boolean multSelect, boolean moreInfo) {
        uiPresenter.filterChange(option, key, multSelect, moreInfo);
    }


    /**
     * Assigns the match to currSearchOption as well as returning it. It returns null when the list
     * is empty or no scope value equals currScope.
     */
    private SearchOption getCurrOption(String currScope) {

        if (!EbNewUtils.isEmpty(searchOptions)) {
            for (SearchOption searchOption : searchOptions) {
                if (searchOption.getScopeValue().equals(currScope)) {
                    currSearchOption = searchOption;
                    return searchOption;
                }
            }
        }
        return null;
    }

    public void searchScopeChange(String scope) {
        if (TextUtils.isEmpty(scope)) return;
        // Requires currSearchOption to be set. Choosing the current scope again returns early so
        // its selections are kept, and an unknown scope changes nothing.
        if (scope.equals(currSearchOption.getScopeValue()))
            return;
        for (SearchOption searchOption : searchOptions) {
            if (searchOption.getScopeValue().equals(scope)) {
                currSearchOption = searchOption;
                // The new scope's flags are cleared first, so selectDefault leaves exactly the
                // first entries selected and nothing from an earlier visit remains.
                resetCurrOption();
                selectDefault(currSearchOption);
                uiPresenter.onScopeChange(currSearchOption);
                return;
            }
        }

    }


    /**
     * Marks default choices by option type. Type 1 selects the first item, types 4 and 5 select
     * the first item of every group, and type 3 selects only the first item of the first group.
     * Other types are left unselected. Each list it indexes must be non-empty.
     */
    private void selectDefault(SearchOption searchOption) {
        List<SearchOption.Option> options = searchOption.getOptions();
        for (SearchOption.Option option : options) {
            switch (option.getOptionType()) {
                case 1:
                    List<SearchOption.Item> items = option.getItems();
                    items.get(0).setSelect(true);
                    break;
                case 4:
                case 5:
                    List<SearchOption.Group> groups = option.getGroups();
                    for (SearchOption.Group group : groups) {
                        group.getItems().get(0).setSelect(true);
                    }
                    break;
                case 3:
                    List<SearchOption.Group> groups1 = option.getGroups();
                    groups1.get(0).getItems().get(0).setSelect(true);
                    break;
            }
        }
    }

    public SearchOption getCurrOption() {
        return currSearchOption;
    }


    /**
     * Merges both scopes without duplicates. Options shared by both scopes come from scope "1",
     * plus the type 5 options that only scope "2" holds. For example, JSON options of types 1, 4
     * and 5 give bids {1, 4} and purchases {1, 5}, so the result is 1, 4 and 5, each once.
     */
    public List<SearchOption.Option> getAllOptions() {
        List<SearchOption.Option> result = new ArrayList<>();
        for (SearchOption searchOption : searchOptions) {
            List<SearchOption.Option> options = searchOption.getOptions();
            if (searchOption.getScopeValue().equals("1")) {
                result.addAll(options);
            } else if (searchOption.getScopeValue().equals("2")) {
                for (SearchOption.Option option : options) {
                    if (option.getOptionType() == 5) {
                        result.add(option);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Only currSearchOption is cleared; the other scope's flags stay as they were.
     */
    private void resetCurrOption() {
        for (SearchOption.Option option : currSearchOption.getOptions()) {
            if (!EbNewUtils.isEmpty(option.getItems())) {
                resetItems(option.getItems());
            }
            if (!EbNewUtils.isEmpty(option.getGroups())) {
                resetGroups(option.getGroups());
            }
        }
    }


    /**
     * Clears the group's own flag as well as its items' flags.
     */
    private void resetGroups(List<SearchOption.Group> groups) {
        for (SearchOption.Group group : groups) {
            group.setSelect(false);
            if (!EbNewUtils.isEmpty(group.getItems())) {
                resetItems(group.getItems());
            }
        }
    }

    private void resetItems(List<SearchOption.Item> items) {
        for (SearchOption.Item item : items) {
            item.setSelect(false);
        }
    }


    /**
     * Wraps the asynchronous Retrofit call in a Flowable: each subscription enqueues one request,
     * and the map step unwraps getResultData(). With LATEST backpressure only the newest
     * unconsumed item is kept.
     */
    private Flowable<List<BizInfo>> getBizInfoResultFlowable(final Map<String, String> fieldMap) {
        return Flowable.create(new FlowableOnSubscribe<EBApiResult<List<BizInfo>>>() {
            @Override
            public void subscribe(final FlowableEmitter<EBApiResult<List<BizInfo>>> e) throws Exception {
                final Call<EBApiResult<List<BizInfo>>> call = ebNewApi.getFilterSearchResult(fieldMap);
                call.enqueue(new Callback<EBApiResult<List<BizInfo>>>() {

                    @Override
                    public void onResponse(Call<EBApiResult<List<BizInfo>>> call, Response<EBApiResult<List<BizInfo>>> response) {
                        // Nothing is emitted once the subscriber has cancelled. A response with no
                        // body becomes an error instead of an item.
                        if (!e.isCancelled()) {
                            if(response.body()!=null){
                                e.onNext(response.body());
                            }else {
                                e.onError(new Throwable("请求错误"));
                            }

                        }
                        call.cancel();
                    }

                    @Override
                    public void onFailure(Call<EBApiResult<List<BizInfo>>> call, Throwable t) {
                        if (!e.isCancelled()) {
                            e.onError(t);
                        }
                        call.cancel();
                        e.onComplete();
                    }
                });
            }
        }, BackpressureStrategy.LATEST)
                .map(new Function<EBApiResult<List<BizInfo>>, List<BizInfo>>() {
                    @Override
                    public List<BizInfo> apply(EBApiResult<List<BizInfo>> ebApiResult) throws Exception {
                        // A null resultData becomes an error in the stream, because RxJava 2 does
                        // not allow null items.
                        return ebApiResult.getResultData();
                    }
                });
    }
}
