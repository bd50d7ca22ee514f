/*
 * Home screen that shows an ad pager, two counters and a grouped business list, all filled in by
 * an injected presenter. onCreate builds the Dagger component with this fragment as the UI side of
 * the contract and injects the presenter. The layout-level initView then binds views with
 * ButterKnife and calls presenter.init(). From then on the presenter drives the screen through the
 * contract callbacks: bindAdDate, bindStatisticsInfo and bindBizList fill in data, and
 * hideLoadingPage or errPage end a refresh. A pull-down asks the presenter for fresh data, and
 * list clicks open a web view or the filter search.
 */
package com.rallano.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.rallano.R;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.adapter.BidLinkPageAdPagerAdapter;
import com.rallano.adapter.BizInfoGroupListAdapter;
import com.rallano.apiservice.pojo.AdInfo;
import com.rallano.apiservice.pojo.StatisticsInfo;
import com.rallano.base.AbsBaseFragment;
import com.rallano.component.BidLinkComponent;
import com.rallano.component.DaggerBidLinkComponent;
import com.rallano.function.search.SearchBizFilterActivity;
import com.rallano.function.search.SearchFilterHelper;
import com.rallano.function.search.SearchHistoryActivity;
import com.rallano.presenter.BidLinkPresenter;
import com.rallano.presenter.contract.IBidLinkBizContract;
import com.rallano.presenter.module.BidLinkPresenterModule;
import com.rallano.util.EbNewUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * 首 页
 */
public class BidLinkFragment extends AbsBaseFragment implements IBidLinkBizContract.IUiPresenter , View.OnClickListener {
    /**
     * These views are bound by ButterKnife in initView(View, Bundle) and stay null before that
     * call.
     */
    @BindView(R.id.pull_to_refresh_container)
    XRefreshView xPullToRefreshView;
    @BindView(R.id.content_list)
    RecyclerView recyclerView;
    @BindView(R.id.search_need_click)
    TextView searchBar;

    @BindView(R.id.content_notice_page)
    LinearLayout contentNoticePage;
    @BindView(R.id.iv_notice_page_img)
    ImageView ivNoticeImg;
    @BindView(R.id.tv_notice_page_desc)
    TextView tvNoticeDesc;


    /**
     * Both adapters are created in initListViewHeader, so the data callbacks that use them are
     * valid only after initView() has run.
     */
    private BizInfoGroupListAdapter bizInfoGroupListAdapter;
    private BidLinkPageAdPagerAdapter adPageAdapter;
    private SearchFilterHelper searchFilterHelper;

    /**
     * Set in onCreate by the Dagger component through BidLinkFragment_MembersInjector.
     */
    @Inject
    BidLinkPresenter presenter;

    // home page list header
    private TextView tvTodayStatistics;
    /**
     * These header views sit inside the list header rather than the fragment layout, so they are
     * looked up by hand instead of bound.
     */
    private TextView tvDealtStatistics;
    private ViewPager adViewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module receives this fragment so the presenter it provides can call back into it;
        // injection has to finish here, before initView uses the presenter.
        BidLinkComponent bidLinkComponent = DaggerBidLinkComponent.builder()
                .bidLinkPresenterModule(new BidLinkPresenterModule(this))
                .build();
        bidLinkComponent.inject(this);
        searchFilterHelper = new SearchFilterHelper();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_bid_link;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Binding comes before presenter.init() because the presenter's callbacks touch the bound
        // views.
        ButterKnife.bind(this, view);
        presenter.init();
    }

    /**
     * Contract method that prepares the refresh view, the list and its header; it dereferences
     * bound views, so it is only valid after binding.
     */
    @Override
    public void initView() {
        ivNoticeImg.setImageResource(R.mipmap.ic_launcher);

        xPullToRefreshView.setPullLoadEnable(true);
        xPullToRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-up also reaches this callback, with isPullDown false, and is ignored
                // here.
                if (isPullDown) {
                    presenter.requestRemoteDate();
                }
            }
        });

        // use this setting below improves performance if you know that changes in content
        // do not change the size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Besides the header, this creates the adapters that bindAdDate and bindBizList use, so it
        // must run before any data arrives.
        initListViewHeader();
    }

    private void initListViewHeader() {
        // Passing a new FrameLayout as root makes the inflater apply the header layout's params
        // and attach the header to it, so the returned view is that FrameLayout and the lookups
        // below search inside it.
        View headerView = View.inflate(getActivity(), R.layout.bid_link_list_header, new FrameLayout(getActivity()));

        adViewPager = (ViewPager) headerView.findViewById(R.id.ad_page);
        tvTodayStatistics = (TextView) headerView.findViewById(R.id.today_statistics);
        tvDealtStatistics = (TextView) headerView.findViewById(R.id.dealt_statistics);


        adPageAdapter = new BidLinkPageAdPagerAdapter(getActivity());
        adViewPager.setAdapter(adPageAdapter);



        // Item clicks open a web page whose URL searchFilterHelper builds from the item's bizInfo;
        // group clicks open the filter search for the group's scope.
        bizInfoGroupListAdapter  = new BizInfoGroupListAdapter(new BizInfoGroupListAdapter.OnClickListener() {
            @Override
            public void onItemClick(BizInfoGroupListAdapter.Item item) {
                String url = searchFilterHelper.appendUrl(item.bizInfo);
                BizmateWebViewActivity.launch(getActivity(), url);
            }

            @Override
            public void onGroupClick(BizInfoGroupListAdapter.Item item) {
                SearchBizFilterActivity.launch(null,item.scope, getActivity());
            }
        });
        bizInfoGroupListAdapter.setHeaderView(headerView, recyclerView);

        recyclerView.setAdapter(bizInfoGroupListAdapter);

        String todayBase = getResources().getString(R.string.today_biz);
        String liveBase = getResources().getString(R.string.total_biz);
        // Text size is 15 scaled pixels converted to pixels; for example, a scaledDensity of 3.0
        // gives 45.
        int textSize = (int) (getResources().getDisplayMetrics().scaledDensity * 15);
        // Placeholder "0" in the same color and size that bindStatisticsInfo later uses for the
        // real counts.
        String colorText = EbNewUtils.getHtmlText("#444444", "0", true, textSize);
        // The colored snippet fills the format slot of each resource string, and Html.fromHtml
        // then renders its markup.
        String todayStr = String.format(todayBase, colorText);
        String deltStr = String.format(liveBase, colorText);

        tvTodayStatistics.setText(Html.fromHtml(todayStr));
        tvDealtStatistics.setText(Html.fromHtml(deltStr));
    }

    @Override
    @OnClick({R.id.search_need_click})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_need_click:
                // No preset keyword is passed to the search history screen.
                String key = null;
                SearchHistoryActivity.launch(getActivity(), key);
                break;
        }
    }


    @Override
    public void onLoading() {
    }

    @Override
    public void bindAdDate(List<AdInfo> result) {
        adPageAdapter.setData(result);

        // Setting the adapter again makes the ViewPager rebuild its pages; notifyDataSetChanged
        // alone does not replace pages it has already created while the adapter reports their
        // positions as unchanged.
        adViewPager.setAdapter(adPageAdapter);
        adPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindStatisticsInfo(StatisticsInfo result) {
        // Same formatting as the header setup, but each real count gets its own colored snippet;
        // for example, a today count of 12 becomes the snippet for "12" inside the today string.
        String todayBase = getResources().getString(R.string.today_biz);
        String liveBase = getResources().getString(R.string.total_biz);
        int textSize = (int) (getResources().getDisplayMetrics().scaledDensity * 15);

        // Concatenating with "" turns each count into a string, whatever its numeric type.
        String todayText = "" + result.getTodayCount();
        String dealtText = "" + result.getDealtCount();

        String colorText = EbNewUtils.getHtmlText("#444444", todayText, true, textSize);
        String todayStr = String.format(todayBase, colorText);
        colorText = EbNewUtils.getHtmlText("#444444", dealtText, true, textSize);
        String deltStr = String.format(liveBase, colorText);

        tvTodayStatistics.setText(Html.fromHtml(todayStr));
        tvDealtStatistics.setText(Html.fromHtml(deltStr));
    }

    @Override
    public void bindBizList(List<BizInfoGroupListAdapter.Item> result) {
        bizInfoGroupListAdapter.setData(result);
        bizInfoGroupListAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoadingPage() {
        // Hides the notice page and ends the pull-to-refresh animation, so a load must end here or
        // in errPage for the indicator to stop.
        contentNoticePage.setVisibility(View.GONE);
        xPullToRefreshView.stopRefresh();
    }

    @Override
    public void errPage(String msg) {
        // Shows the notice page with the error image and a fixed text, and stops the refresh
        // indicator so that another pull can start.
        ivNoticeImg.setImageResource(R.drawable.image_error_download);
        tvNoticeDesc.setText("cuo wu le");
        contentNoticePage.setVisibility(View.VISIBLE);
        xPullToRefreshView.stopRefresh();
    }
}
