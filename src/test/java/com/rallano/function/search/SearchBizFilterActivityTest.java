package com.rallano.function.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.rallano.R;
import com.rallano.dao.entity.SearchHistory;
import com.rallano.host.EbNewServer;
import com.rallano.host.Host;
import com.rallano.host.WebServer;
import com.rallano.manager.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching opportunities from the search history screen, with filters, paging and scopes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchBizFilterActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** From the home tab's search bar: the history screen, where the word is typed and searched. */
    static Activity search(String word) throws Exception {
        Host.users(1);
        Activity main = Host.login("zhangsan", "123456");
        main.findViewById(R.id.search_need_click).performClick();
        Activity history = Host.follow();
        assertTrue(history instanceof SearchHistoryActivity);
        return searchFrom(history, word);
    }

    static Activity searchFrom(Activity history, String word) {
        EditText input = (EditText) history.findViewById(R.id.search_content);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity filter = Host.follow();
        assertTrue(filter instanceof SearchBizFilterActivity);
        assertTrue(history.isFinishing());
        return filter;
    }

    /** The titles the result list shows, in order. */
    static List<String> titles(Activity filter) {
        List<String> out = new ArrayList<>();
        for (String text : Host.texts(filter.findViewById(R.id.content_list))) {
            if (text.startsWith("设备")) {
                out.add(text);
            }
        }
        return out;
    }

    static void expect(final Activity filter, String... titles) throws Exception {
        final List<String> expected = Arrays.asList(titles);
        Host.waitFor("the results " + expected, () -> titles(filter).equals(expected));
    }

    /** Opens the filter tab showing {@code tab} and taps {@code choices} in its popup, in order. */
    static void filter(Activity filter, String tab, String... choices) {
        Host.tap(filter.findViewById(R.id.ll_filter_biz_bar), tab);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String choice : choices) {
            Host.tap(popup, choice);
        }
    }

    static EbNewServer.Opportunity bid(String title, String industry, String area, String bidModel, double daysAgo) {
        EbNewServer.Opportunity o = EbNewServer.add(1, title, "0105", daysAgo);
        o.industry = industry;
        o.area = area;
        o.bidModel = bidModel;
        return o;
    }

    @Test
    public void searchShowsMatchesOfTheScopeAndLoadsMorePagesToTheEnd() throws Exception {
        for (int i = 1; i <= 21; i++) {
            bid("设备招标" + i, "01", "1101", "1", 1);
        }
        bid("家具招标", "01", "1101", "1", 1);
        EbNewServer.add(2, "设备采购", "2901", 1);

        final Activity filter = search("设备");
        final BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) ((RecyclerView) filter.findViewById(R.id.content_list)).getAdapter();
        Host.waitFor("page 1", () -> adapter.getAdapterItemCount() == 10);
        assertEquals("设备招标1", titles(filter).get(0));
        TextView footer = (TextView) adapter.getCustomLoadMoreView();
        assertEquals("上拉加载更多", footer.getText().toString());

        XRefreshView list = (XRefreshView) filter.findViewById(R.id.pull_to_refresh_container);
        list.startLoadMore();
        Host.waitFor("page 2", () -> adapter.getAdapterItemCount() == 20);
        assertEquals("上拉加载更多", footer.getText().toString());
        list.startLoadMore();
        Host.waitFor("page 3", () -> adapter.getAdapterItemCount() == 21);
        // fewer than 10 came back: the end
        assertEquals("没有更多数据了", footer.getText().toString());
        int answered = WebServer.answered;
        list.startLoadMore();
        Host.idle();
        assertEquals(answered, WebServer.answered);
        assertFalse(titles(filter).contains("设备采购"));
    }

    @Test
    public void eachFilterPopupNarrowsTheResults() throws Exception {
        bid("设备招标A", "01", "1101", "2", 10).deadline = System.currentTimeMillis() + 86400000L * 5;
        bid("设备招标B", "02", "1102", "2", 1).deadline = System.currentTimeMillis() + 86400000L;
        bid("设备招标C", "03", "3101", "2", 2);
        bid("设备招标D", "01", "4401", "1", 20);
        bid("设备招标E", "03", "1101", "2", 0.5);
        Activity filter = search("设备");
        expect(filter, "设备招标A", "设备招标B", "设备招标C", "设备招标D", "设备招标E");

        filter(filter, "默认排序", "即将截止");
        expect(filter, "设备招标B", "设备招标A", "设备招标C", "设备招标D", "设备招标E");
        filter(filter, "即将截止", "最新发布");
        expect(filter, "设备招标E", "设备招标B", "设备招标C", "设备招标A", "设备招标D");
        assertTrue(Host.texts(filter).contains("最新发布"));

        filter(filter, "行业", "机械设备", "建筑工程", "确定");
        expect(filter, "设备招标E", "设备招标C", "设备招标A", "设备招标D");

        filter(filter, "地区", "北京", "全部");
        expect(filter, "设备招标E", "设备招标A");
        assertTrue(Host.texts(filter).contains("北京"));

        filter(filter, "筛选", "邀请招标", "近三天", "确定");
        expect(filter, "设备招标E");
    }

    @Test
    public void aPickAfterResetIsAppliedAndTheOtherGroupsStayReset() throws Exception {
        bid("设备招标X", "01", "1101", "1", 1);
        bid("设备招标Y", "01", "1101", "2", 10);
        bid("设备招标Z", "01", "1101", "2", 1);
        Activity filter = search("设备");
        expect(filter, "设备招标X", "设备招标Y", "设备招标Z");
        filter(filter, "筛选", "近三天", "确定");
        expect(filter, "设备招标X", "设备招标Z");
        filter(filter, "筛选", "重置", "邀请招标", "确定");
        expect(filter, "设备招标Y", "设备招标Z");
    }

    @Test
    public void scopeSwitchResetsFiltersAndHistoryKeepsOneRowPerTextAndScope() throws Exception {
        bid("设备招标X", "01", "1101", "1", 1);
        bid("设备招标Y", "01", "4401", "1", 2);
        EbNewServer.add(2, "设备采购P", "2901", 1).area = "1101";
        EbNewServer.add(2, "设备采购Q", "2901", 2).area = "4401";
        Activity filter = search("设备");
        expect(filter, "设备招标X", "设备招标Y");
        filter(filter, "地区", "广东", "全部");
        expect(filter, "设备招标Y");

        Host.tap(filter.findViewById(R.id.search_biz_bar), "采购");
        expect(filter, "设备采购P", "设备采购Q");
        assertTrue(Host.texts(filter).contains("地区"));

        // the bar opens the history screen again: the last searches, newest first, one per text and scope
        Host.tap(filter.findViewById(R.id.search_biz_bar), "设备");
        Activity history = Host.follow();
        assertTrue(history instanceof SearchHistoryActivity);
        assertEquals(Arrays.asList("设备", "采购", "设备", "招标"), Host.texts(history.findViewById(R.id.search_history_list)));
        Host.tap(history.findViewById(R.id.search_history_list), "招标");
        filter = Host.follow();
        expect(filter, "设备招标X", "设备招标Y");
        List<SearchHistory> rows = DbManager.getInstances().getDaoSession().getSearchHistoryDao().loadAll();
        assertEquals(2, rows.size());
    }

    @Test
    public void noResultOrAFailedRequestShowsTheEmptyView() throws Exception {
        bid("设备招标", "01", "1101", "1", 1);
        final Activity filter = search("阀门");
        Host.waitFor("the empty view", () -> Host.texts(filter).contains("没有找到相关商机"));

        Host.tap(filter.findViewById(R.id.search_biz_bar), "阀门");
        Activity again = searchFrom(Host.follow(), "设备");
        expect(again, "设备招标");
        EbNewServer.failing = true;
        ((XRefreshView) again.findViewById(R.id.pull_to_refresh_container)).startRefresh();
        Host.waitFor("the empty view", () -> Host.texts(again).contains("没有找到相关商机"));
        assertTrue(titles(again).isEmpty());
    }
}
