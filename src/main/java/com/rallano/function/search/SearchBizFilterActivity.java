/*
 * Shows business-opportunity search results, with filter popups and pull-to-refresh paging.
 * onCreate injects the presenter, reads the search text and scope from the intent, and calls
 * loadAndInit. The activity hands itself to the presenter as its UI side, and the contract methods
 * it implements (initView, onScopeChange, filterChange, reload, loadMore, errPage) are never
 * called from this class itself. pageNum is shared state: each new query, scope change or filter
 * change resets it to 1, and load-more increments it. Popups are kept per option type, and
 * currPopUp and the dark mask track the one that is open.
 */
package com.rallano.function.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.rallano.R;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.adapter.BizInfoListAdapter;
import com.rallano.apiservice.pojo.BizInfo;
import com.rallano.apiservice.pojo.SearchOption;
import com.rallano.base.AbsBaseActivity;
import com.rallano.component.DaggerSearchBizComponent;
import com.rallano.component.SearchBizComponent;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.presenter.SearchBizFilterPresenter;
import com.rallano.presenter.contract.ISearchBizContract;
import com.rallano.presenter.module.SearchBizFilterModule;
import com.rallano.presenter.module.SearchHistoryModule;
import com.rallano.util.EbNewUtils;
import com.rallano.view.FilterBizBar;
import com.rallano.view.SearchBizBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Description: 搜索商机activty
 */
public class SearchBizFilterActivity extends AbsBaseActivity implements ISearchBizContract.ISearchBizFilterUIPresenter,
        PopupWindow.OnDismissListener, BizInfoListAdapter.OnClickListener {
    /**
     * A reload returning 7 items ends paging because 7 is below 10. In loadMore, once pageNum
     * reaches 101, paging also ends even when 10 items came back.
     */
    private static final int MAX_PAGE_INDEX = 100;
    private static final int MAX_PAGE_SIZE = 10;

    @BindView(R.id.search_biz_bar)
    SearchBizBar searchBar;
    @BindView(R.id.ll_filter_biz_bar)
    FilterBizBar filterBar;
    @BindView(R.id.pull_to_refresh_container)
    XRefreshView xPullToRefreshView;
    @BindView(R.id.content_list)
    RecyclerView rvResultList;
    @BindView(R.id.pop_up_mask)
    View blackMask;
    @Inject
    SearchBizFilterPresenter presenter;

    /**
     * Popups keyed by option type and filled once in initOptionPopup. Only options whose factory
     * call returned a popup get an entry.
     */
    private Map<Integer, PopupWindow> allPopUpWindows = new HashMap<>();
    private static final String SEARCH_TEXT = "search_text";
    private static final String CURR_SCOPE = "curr_scope";
    private String searchStr;
    private String currScope;
    private SearchFilterHelper searchFilterHelper;
    /**
     * The popup opened last. Clicking another option or tapping the mask closes it. It is not
     * cleared on dismiss.
     */
    private PopupWindow currPopUp;
    private BizInfoListAdapter infoListAdapter;
    /**
     * The 1-based page of the latest search request.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bid_filter);
        ButterKnife.bind(this);
        SearchBizComponent searchBizComponent = DaggerSearchBizComponent.builder()
                .searchHistoryModule(new SearchHistoryModule())
                .searchBizFilterModule(new SearchBizFilterModule(this))
                .build();
        // Injection has to come before the presenter is used below. The module receives this
        // activity as its UI side.
        searchBizComponent.inject(this);
        searchFilterHelper = new SearchFilterHelper();
        searchStr = getIntent().getStringExtra(SEARCH_TEXT);
        currScope = getIntent().getStringExtra(CURR_SCOPE);
        // Runs after searchStr and currScope are read from the intent, because both are passed in.
        presenter.loadAndInit(this, currScope, searchStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void initView() {
        // initTitleBar reads presenter.getCurrOption and initOptionPopup reads
        // presenter.getAllOptions, so the presenter's options must already be loaded when initView
        // runs.
        initTitleBar();
        initRvList();
        initOptionPopup();
    }

    @Override
    public void onScopeChange(SearchOption currSearchOption) {
        filterBar.initView(currSearchOption);
        // A scope change restarts at page 1 and keeps the current searchStr.
        pageNum = 1;
        presenter.search(searchStr, pageNum);
    }

    @Override
    public void onError() {
        finish();
    }

    /**
     * 筛选框发生变化时应该进行的操作
     *
     * @param filterApi    发生变化的筛选项
     * @param showText     需要展示的文字
     * @param isSelect     是否选中
     * @param needLoadData 是否需要重新加载数据
     */
    @Override
    public void filterChange(SearchOption.Option filterApi, String showText, boolean isSelect,
                             boolean needLoadData) {
        filterBar.doChange(filterApi, showText, isSelect);
        if (needLoadData) {
            pageNum = 1;
            presenter.search(searchStr, pageNum);
        }
    }

    @Override
    public void onDismiss() {
        blackMask.setVisibility(View.GONE);
        filterBar.resetSelectImg();
    }

    @Override
    public void loading() {
        ProgressDlgUtil.showProgressDlg("请稍等", this, false);
    }

    @Override
    public void errPage(String msg) {
        // On error, load-more stops and the empty view is shown. The msg argument is not
        // displayed.
        xPullToRefreshView.stopLoadMore();
        xPullToRefreshView.enableEmptyView(true);
    }

    @Override
    public void stopRefresh() {
        ProgressDlgUtil.stopProgressDlg();
        xPullToRefreshView.stopRefresh();
    }

    @Override
    public void reload(List<BizInfo> result) {
        // The empty view follows the result. A short page (fewer than 10 items) turns off further
        // loading, and a full page turns it back on after an earlier completion.
        xPullToRefreshView.enableEmptyView(EbNewUtils.isEmpty(result));
        if (result.size() < MAX_PAGE_SIZE) {
            xPullToRefreshView.setLoadComplete(true);
        } else {
            xPullToRefreshView.setLoadComplete(false);
        }
        infoListAdapter.reload(result);
    }

    @Override
    public void loadMore(List<BizInfo> result) {
        xPullToRefreshView.stopLoadMore();
        // For example, page 3 with 10 items keeps paging and page 3 with 6 items ends it.
        // Completion is only set here; reload is what clears it.
        if (result.size() < MAX_PAGE_SIZE || pageNum > MAX_PAGE_INDEX) {
            xPullToRefreshView.setLoadComplete(true);
        }
        infoListAdapter.loadMore(result);
    }

    @Override
    public void onItemClick(BizInfo info) {
        // The helper turns the item into a URL, which opens in the web-view activity.
        String url = searchFilterHelper.appendUrl(info);
        BizmateWebViewActivity.launch(this, url);
    }

    private void initTitleBar() {
        filterBar.initView(presenter.getCurrOption());
        searchBar.editable(false);
        searchBar.setScope(currScope);
        searchBar.setCurrText(searchStr);
        searchBar.setOnSearchListener(new SearchBizBar.IOnSearchListener() {
            @Override
            public void onSearchClick(String search, String searchType) {
                searchStr = search;
                pageNum = 1;
                presenter.search(searchStr, pageNum);
            }

            @Override
            public void onScopeChange(String newScope) {
                presenter.searchScopeChange(newScope);
            }

            @Override
            public void cancelSearch() {
                finish();
            }
        });
        filterBar.setClickItemListener(new FilterBizBar.IClickItemListener() {
            @Override
            public void onItemClick(int optionType) {
                // Toggles the clicked option's popup. A different popup that is open gets
                // dismissed first. The clicked popup is then hidden if it is showing, or shown
                // below the filter bar with the mask.
                PopupWindow currPW = allPopUpWindows.get(optionType);
                if (currPopUp != null && currPW != currPopUp) {
                    currPopUp.dismiss();
                }
                if (currPW.isShowing()) {
                    currPW.dismiss();
                } else {
                    // onDismiss hides the mask again, because every popup uses it as its dismiss
                    // listener.
                    blackMask.setVisibility(View.VISIBLE);
                    currPW.showAsDropDown(filterBar);
                    currPopUp = currPW;
                }
            }
        });
        blackMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currPopUp != null) {
                    currPopUp.dismiss();
                }
            }
        });
    }

    private void initRvList() {
        rvResultList.setHasFixedSize(true);
        infoListAdapter = new BizInfoListAdapter(this);
        infoListAdapter.setCustomLoadMoreView(new XRefreshViewFooter(this));
        rvResultList.setLayoutManager(new LinearLayoutManager(this));
        rvResultList.setAdapter(infoListAdapter);

        xPullToRefreshView.setPinnedTime(1000);
        xPullToRefreshView.setMoveForHorizontal(true);
        // 设置上拉加载更多功能
        xPullToRefreshView.setPullLoadEnable(true);
        // 关闭自动加载更多
        xPullToRefreshView.setAutoLoadMore(false);
        //显示空白页
        xPullToRefreshView.setEmptyView(R.layout.activity_search_bid_empty_view);
        xPullToRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh already in progress is stopped before the reload starts.
                if (xPullToRefreshView.mPullRefreshing == true) {
                    xPullToRefreshView.stopRefresh();
                }
                reloadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                loadMoreData();
            }
        });
    }

    private void loadMoreData() {
        pageNum++;
        // Load-more and reload take the query from searchBar.getText(). The other search calls use
        // searchStr.
        presenter.search(searchBar.getText(), pageNum);
    }

    private void reloadData() {
        pageNum = 1;
        infoListAdapter.clearBack();
        presenter.search(searchBar.getText(), pageNum);
    }

    public void initOptionPopup() {
        List<SearchOption.Option> allOptions = presenter.getAllOptions();
        // A separate helper instance builds the popups. The activity's own searchFilterHelper is
        // used only for building URLs.
        SearchFilterHelper factory = new SearchFilterHelper();
        for (SearchOption.Option option : allOptions) {
            PopupWindow popUpWindow = factory.createPopUpWindow(this, option, presenter);
            if (popUpWindow != null) {
                allPopUpWindows.put(option.getOptionType(), popUpWindow);
                // Each popup shares the activity's onDismiss, which hides the mask and resets the
                // bar's selection image.
                popUpWindow.setOnDismissListener(this);
            }
        }
    }

    public static void launch(String searchText, String currScope, Context context) {
        // A missing scope throws a RuntimeException before any intent is built. searchText may be
        // null.
        if (TextUtils.isEmpty(currScope)) {
            throw new RuntimeException("currScope必须填写");
        }
        Intent intent = new Intent(context, SearchBizFilterActivity.class);
        intent.putExtra(SEARCH_TEXT, searchText);
        intent.putExtra(CURR_SCOPE, currScope);
        context.startActivity(intent);
    }
}
