package com.rallano.function.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.component.DaggerSearchBizComponent;
import com.rallano.component.SearchBizComponent;
import com.rallano.dao.entity.SearchHistory;
import com.rallano.presenter.SearchBizHistoryPresenter;
import com.rallano.presenter.contract.ISearchBizContract;
import com.rallano.presenter.module.SearchBizFilterModule;
import com.rallano.presenter.module.SearchHistoryModule;
import com.rallano.view.SearchBizBar;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Description: 搜索历史activity，输入搜索或点历史记录都进入SearchBizFilterActivity
 */
public class SearchHistoryActivity extends AbsBaseActivity implements ISearchBizContract.ISearchHistoryUIPresenter {

    @BindView(R.id.search_history_list)
    RecyclerView recyclerView;
    @BindView(R.id.search_biz_bar)
    SearchBizBar searchBizBar;
    @BindView(R.id.cancel)
    TextView tvCancel;
    @Inject
    SearchBizHistoryPresenter searchBizHistoryPresenter;

    private static final String SEARCH_TEXT = "search_text";
    /**
     * 默认搜索招标，"1"招标 "2"采购
     */
    private String currScope = "1";
    private SearchHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
        ButterKnife.bind(this);
        SearchBizComponent searchBizComponent = DaggerSearchBizComponent.builder()
                .searchHistoryModule(new SearchHistoryModule(this))
                .searchBizFilterModule(new SearchBizFilterModule())
                .build();
        searchBizComponent.inject(this);
        // init calls back initView; checkHistory needs the DAO that init sets afterwards.
        searchBizHistoryPresenter.init();
        searchBizHistoryPresenter.checkHistory();
    }

    @Override
    public void initView() {
        historyAdapter = new SearchHistoryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(historyAdapter);

        searchBizBar.editable(true);
        searchBizBar.setScope(currScope);
        searchBizBar.setCurrText(getIntent().getStringExtra(SEARCH_TEXT));
        searchBizBar.setOnSearchListener(new SearchBizBar.IOnSearchListener() {
            @Override
            public void onSearchClick(String searchText, String scope) {
                search(searchText, scope);
            }

            @Override
            public void cancelSearch() {
                finish();
            }

            @Override
            public void onScopeChange(String scope) {
                currScope = scope;
            }
        });
    }

    @Override
    public void searchHistoryCallback(List<SearchHistory> data) {
        historyAdapter.setData(data);
    }

    @OnClick(R.id.cancel)
    void onClick(View v) {
        finish();
    }

    /**
     * The filter screen saves the search into the history and, when its bar is tapped, opens
     * this screen again, so this one closes.
     */
    private void search(String searchText, String scope) {
        SearchBizFilterActivity.launch(searchText, scope, this);
        finish();
    }

    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchHistoryActivity.class);
        intent.putExtra(SEARCH_TEXT, keyword);
        context.startActivity(intent);
    }

    /**
     * 搜索历史列表，最新的在前
     */
    private class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryVHolder> {

        private List<SearchHistory> histories = new ArrayList<>();

        public void setData(List<SearchHistory> data) {
            histories.clear();
            if (data != null) {
                histories.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public HistoryVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryVHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_history, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryVHolder holder, int position) {
            final SearchHistory history = histories.get(position);
            holder.tvHistory.setText(history.getSearchHistory());
            holder.tvScope.setText("1".equals(history.getSearchScope()) ? R.string.bids : R.string.purchase);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(history.getSearchHistory(), history.getSearchScope());
                }
            });
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }

        class HistoryVHolder extends RecyclerView.ViewHolder {
            TextView tvHistory;
            TextView tvScope;

            HistoryVHolder(View itemView) {
                super(itemView);
                tvHistory = (TextView) itemView.findViewById(R.id.tv_search_history);
                tvScope = (TextView) itemView.findViewById(R.id.tv_search_scope);
            }
        }
    }
}
