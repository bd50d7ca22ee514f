/*
 * Loads the three parts of a listing screen (ad entries, statistics, and a grouped bid and
 * purchase list) through three independent RxJava chains started by requestRemoteDate. Each chain
 * wraps a Retrofit Call in Flowable.create and hands its result to the injected UI contract on the
 * Android main thread. init first sets up the views, then starts the requests, which run
 * concurrently with no order among their results. Each chain that completes calls stepDone; a
 * chain that ends in error reports errPage instead. The ad chain turns any request error into a
 * one-item list built from a bundled drawable.
 */
package com.rallano.presenter;

import android.util.Log;

import com.rallano.R;
import com.rallano.adapter.BizInfoGroupListAdapter;
import com.rallano.apiservice.EBApiResult;
import com.rallano.apiservice.EbNewApi;
import com.rallano.apiservice.EbNewService;
import com.rallano.apiservice.pojo.AdInfo;
import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.apiservice.pojo.StatisticsInfo;
import com.rallano.base.EbnewApplication;
import com.rallano.presenter.contract.IBidLinkBizContract;
import com.rallano.util.EbNewUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BidLinkPresenter implements IBidLinkBizContract.IBizPresenter {
    private static final String TAG = BidLinkPresenter.class.getSimpleName();
    private IBidLinkBizContract.IUiPresenter uiPresenter;
    /**
     * Retrofit service built once in the constructor and shared by every request this presenter
     * sends.
     */
    private EbNewApi ebNewApi;

    @Inject
    public BidLinkPresenter(IBidLinkBizContract.IUiPresenter uiPresenter) {
        this.uiPresenter = uiPresenter;
        ebNewApi = EbNewService.createRetrofitService(EbNewApi.class);
    }

    @Override
    public void init() {
        // Views are set up before any request starts, so the bind and errPage callbacks always
        // arrive after initView.
        uiPresenter.initView();
        requestRemoteDate();
    }

    @Override
    public void requestRemoteDate() {
        // Each call only subscribes and returns at once; the three results arrive in whatever
        // order the server answers.
        getAdInfo();
        getStatisticsInfo();
        getBidLinkListDate();
    }

    private void getAdInfo() {
        // Flowable.create turns the callback-based enqueue into a stream that emits the one
        // response body and then completes.
        Flowable.create(new FlowableOnSubscribe<EBApiResult<List<AdInfo>>>() {
            @Override
            public void subscribe(final FlowableEmitter<EBApiResult<List<AdInfo>>> e) throws Exception {
                Call<EBApiResult<List<AdInfo>>> call = ebNewApi.getADInfos();
                call.enqueue(new Callback<EBApiResult<List<AdInfo>>>() {
                    @Override
                    public void onResponse(Call<EBApiResult<List<AdInfo>>> call, Response<EBApiResult<List<AdInfo>>> response) {
                        // A subscriber that has already cancelled gets nothing; the Call is
                        // cancelled in either case.
                        if (!e.isCancelled()) {
                            // Retrofit leaves body() null for non-2xx statuses, and that case
                            // becomes an error so the fallback below takes over.
                            if (response.body() != null) {
                                e.onNext(response.body());
                                e.onComplete();
                            } else {
                                e.onError(new Throwable("response body ==null maybe 502"));
                            }
                        }
                        call.cancel();
                    }

                    @Override
                    public void onFailure(Call<EBApiResult<List<AdInfo>>> call, Throwable t) {
                        if (!e.isCancelled()) {
                            e.onError(t);
                        }
                        // Once onError has terminated the emitter, the following onComplete is
                        // ignored, so subscribers see only the error.
                        call.cancel();
                        e.onComplete();
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .onErrorResumeNext(new Function<Throwable, Publisher<? extends EBApiResult<List<AdInfo>>>>() {
                    @Override
                    public Publisher<? extends EBApiResult<List<AdInfo>>> apply(Throwable throwable) throws Exception {
                        EBApiResult<List<AdInfo>> listEBApiResult = new EBApiResult<List<AdInfo>>();
                        listEBApiResult.setResultCode(200);
                        listEBApiResult.setResultMessage("成功");
                        List<AdInfo> adInfos = new ArrayList<AdInfo>();
                        AdInfo adInfo = new AdInfo();
                        // The entry carries a drawable resource id instead of a remote image,
                        // flagged by setLocalRes(true), and is the only item, at index 0.
                        adInfo.setLocalRes(true);
                        adInfo.setLocalImgRes(R.drawable.ad_page_local);
                        adInfo.setAdLink("http://adpage.example/welcome/content.html");
                        adInfo.setIndex(0);
                        adInfos.add(adInfo);
                        listEBApiResult.setResultData(adInfos);
                        return Flowable.just(listEBApiResult);
                    }
                })
                .map(new Function<EBApiResult<List<AdInfo>>, List<AdInfo>>() {
                    @Override
                    public List<AdInfo> apply(EBApiResult<List<AdInfo>> result) throws Exception {
                        // Only the data is passed on; the result code and message are not checked,
                        // so a non-success code with data still reaches the UI.
                        return result.getResultData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "onError() called with: s = [" + throwable.getMessage() + "]");
                        uiPresenter.errPage(throwable.getMessage());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AdInfo>>() {
                    @Override
                    public void accept(List<AdInfo> adInfos) throws Exception {
                        uiPresenter.bindAdDate(adInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        uiPresenter.errPage(t.getMessage());
                    }
                }, new Action() {

                    @Override
                    public void run() throws Exception {
                        // Runs only on normal completion, never after an error.
                        stepDone();
                    }
                });
    }

    /**
     * Same request pattern as getAdInfo but with no fallback: a failed call or a null body reaches
     * errPage, and this chain then does not call stepDone.
     */
    private void getStatisticsInfo() {
        Flowable.create(new FlowableOnSubscribe<EBApiResult<StatisticsInfo>>() {
            @Override
            public void subscribe(final FlowableEmitter<EBApiResult<StatisticsInfo>> e) throws Exception {
                Call<EBApiResult<StatisticsInfo>> call = ebNewApi.getStatisticsInfo();
                call.enqueue(new Callback<EBApiResult<StatisticsInfo>>() {
                    @Override
                    public void onResponse(Call<EBApiResult<StatisticsInfo>> call, Response<EBApiResult<StatisticsInfo>> response) {
                        if (!e.isCancelled()) {
                            if (response.body() != null) {
                                e.onNext(response.body());
                                e.onComplete();
                            } else {
                                e.onError(new Throwable("response body ==null maybe 502"));
                            }
                        }
                        call.cancel();
                    }

                    @Override
                    public void onFailure(Call<EBApiResult<StatisticsInfo>> call, Throwable t) {
                        if (!e.isCancelled()) {
                            e.onError(t);
                        }
                        call.cancel();
                        e.onComplete();
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .map(new Function<EBApiResult<StatisticsInfo>, StatisticsInfo>() {
                    @Override
                    public StatisticsInfo apply(EBApiResult<StatisticsInfo> result) throws Exception {
                        return result.getResultData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only logs; the subscriber's error consumer below shows the error page.
                        Log.e(TAG, "onError() called with: s = [" + throwable.getMessage() + "]");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StatisticsInfo>() {
                    @Override
                    public void accept(StatisticsInfo result) throws Exception {
                        uiPresenter.bindStatisticsInfo(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        uiPresenter.errPage(t.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        stepDone();
                    }
                });
    }


    /**
     * Loads the bid list and the purchase list together and merges them into grouped list items.
     */
    private void getBidLinkListDate() {

        // The scope strings are passed unchanged to getNewBizInfo; neither request is sent until
        // zip is subscribed.
        final Flowable<List<BizInfo>> bidFlow = getEbApiResultFlowable("1");
        final Flowable<List<BizInfo>> purchaseFlow = getEbApiResultFlowable("2");
        // zip pairs one list from each source, and each source emits once, so the combiner runs at
        // most once; an error from either source ends the whole chain without a list.
        Flowable.zip(bidFlow, purchaseFlow, new BiFunction<List<BizInfo>, List<BizInfo>, List<BizInfoGroupListAdapter.Item>>() {
            @Override
            public List<BizInfoGroupListAdapter.Item> apply(List<BizInfo> bidResult, List<BizInfo> purResult) throws Exception {
                List<BizInfoGroupListAdapter.Item> bidList = new ArrayList<>();
                List<BizInfoGroupListAdapter.Item> purchaseList = new ArrayList<>();
                // Items are routed by each BizInfo's own scope, not by which request returned
                // them, so a scope-2 entry in the bid response still lands in the purchase group.
                processResult(bidResult, bidList, purchaseList);
                processResult(purResult, bidList, purchaseList);

                // Example: bid response [scope 1, scope 1, scope 2] and purchase response [scope
                // 2] give a header with scope "1", two bid items, a header with scope "2", then
                // two purchase items; an empty group gets no header.
                List<BizInfoGroupListAdapter.Item> result = new ArrayList<>();
                if (!EbNewUtils.isEmpty(bidList)) {
                    BizInfoGroupListAdapter.Item item = new BizInfoGroupListAdapter.Item();
                    // itemType 2 marks a group header with a title and scope string; entries use
                    // itemType 1 and carry a bizInfo.
                    item.itemType = 2;
                    item.groupName = EbnewApplication.getInstance().getResources().getString(R.string.new_bids);
                    item.scope = "1";
                    result.add(item);
                    result.addAll(bidList);
                }
                if (!EbNewUtils.isEmpty(purchaseList)) {
                    BizInfoGroupListAdapter.Item item = new BizInfoGroupListAdapter.Item();
                    item.itemType = 2;
                    item.groupName = EbnewApplication.getInstance().getResources().getString(R.string.new_purchase);
                    item.scope = "2";
                    result.add(item);
                    result.addAll(purchaseList);
                }

                return result;
            }

            private void processResult(List<BizInfo> purInfo, List<BizInfoGroupListAdapter.Item> bidList, List<BizInfoGroupListAdapter.Item> purchaseList) {
                for (BizInfo info : purInfo) {
                    BizInfoGroupListAdapter.Item item = new BizInfoGroupListAdapter.Item();
                    item.itemType = 1;
                    item.bizInfo = info;
                    // Entries whose scope is neither 1 nor 2 are left out of both groups.
                    if (info.getScope() == 1) {
                        bidList.add(item);
                    } else if (info.getScope() == 2) {
                        purchaseList.add(item);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "onError() called with: s = [" + throwable.getMessage() + "]");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BizInfoGroupListAdapter.Item>>() {
                    @Override
                    public void accept(List<BizInfoGroupListAdapter.Item> result) throws Exception {
                        uiPresenter.bindBizList(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        uiPresenter.errPage(t.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        stepDone();
                    }
                });
    }

    /**
     * Wraps getNewBizInfo for one scope string in a one-shot Flowable that yields only the result
     * data, for use as a zip source.
     */
    private Flowable<List<BizInfo>> getEbApiResultFlowable(final String scopePurchase) {
        return Flowable.create(new FlowableOnSubscribe<EBApiResult<List<BizInfo>>>() {
            @Override
            public void subscribe(final FlowableEmitter<EBApiResult<List<BizInfo>>> e) throws Exception {
                Call<EBApiResult<List<BizInfo>>> call = ebNewApi.getNewBizInfo(scopePurchase);
                call.enqueue(new Callback<EBApiResult<List<BizInfo>>>() {
                    @Override
                    public void onResponse(Call<EBApiResult<List<BizInfo>>> call, Response<EBApiResult<List<BizInfo>>> response) {
                        if (!e.isCancelled()) {
                            if (response.body() != null) {
                                e.onNext(response.body());
                                e.onComplete();
                            } else {
                                // tryOnError, unlike onError, drops the error when the downstream
                                // has already cancelled or terminated; this can happen when the
                                // other zip source has failed first.
                                e.tryOnError(new Throwable("response body ==null maybe 502"));
                            }
                        }
                        call.cancel();
                    }

                    @Override
                    public void onFailure(Call<EBApiResult<List<BizInfo>>> call, Throwable t) {
                        if (!e.isCancelled()) {
                            e.tryOnError(t);
                        }
                        call.cancel();
                        e.onComplete();
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                // Both answers reach zip one at a time on one thread, so once one failure has ended
                // the zip, the other answer is dropped instead of thrown as undeliverable.
                .observeOn(Schedulers.single())
                .map(new Function<EBApiResult<List<BizInfo>>, List<BizInfo>>() {
                    @Override
                    public List<BizInfo> apply(EBApiResult<List<BizInfo>> ebApiResult) throws Exception {
                        return ebApiResult.getResultData();
                    }
                });
    }

    /**
     * Each chain calls this when it completes, so hideLoadingPage can run up to three times per
     * refresh, first from whichever request finishes first.
     */
    private void stepDone() {
        uiPresenter.hideLoadingPage();
    }
}
