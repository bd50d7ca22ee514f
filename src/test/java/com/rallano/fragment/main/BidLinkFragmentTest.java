package com.rallano.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.rallano.R;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.function.search.SearchBizFilterActivity;
import com.rallano.host.EbNewServer;
import com.rallano.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The business-opportunity home tab (tab 1 of the main screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BidLinkFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.users(1);
    }

    static String startedUrl() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BizmateWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void homeShowsBannerCountsAndNewestOfEachScope() throws Exception {
        EbNewServer.ads.add(new String[]{"http://img.example/a.png", "http://ad.example/1.html"});
        EbNewServer.Opportunity newest = null;
        for (int i = 1; i <= 6; i++) {
            newest = EbNewServer.add(1, "设备招标" + i, "0105", 7 - i);
        }
        EbNewServer.Opportunity today = EbNewServer.add(2, "办公用品采购", "2901", 0);
        today.contentBrief = "打印纸";
        today.contentBriefCount = 3;
        today.deadline = System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 15) * 60000L + 30000;

        Activity main = Host.login("zhangsan", "123456");
        final View notice = main.findViewById(R.id.content_notice_page);
        final ViewPager ads = (ViewPager) main.findViewById(R.id.ad_page);
        // the banner, the counts and the two groups come by their own requests, in any order
        Host.waitFor("the home tab", () -> notice.getVisibility() == View.GONE && ads.getAdapter() != null
                && ads.getAdapter().getCount() == 1 && Host.texts(main).containsAll(Arrays.asList("最新招标", "最新采购", "今日新增商机 1 条")));
        List<String> texts = Host.texts(main);
        int bids = texts.indexOf("最新招标");
        assertEquals(Arrays.asList("最新招标", "公告", "设备招标6", "公告", "设备招标5"), texts.subList(bids, bids + 5));
        assertFalse(texts.contains("设备招标1"));
        int purchases = texts.indexOf("最新采购");
        assertEquals(Arrays.asList("最新采购", "公告", "剩余 2天3小时", "办公用品采购", "采购: 打印纸 共3个包件"), texts.subList(purchases, purchases + 5));
        assertTrue(texts.containsAll(Arrays.asList("今日新增商机 1 条", "累计成交商机 7 条")));

        ads.getChildAt(0).performClick();
        assertEquals("http://ad.example/1.html", startedUrl());

        Host.tap(main.findViewById(R.id.content_list), "设备招标6");
        assertEquals("http://www.portal-one.example/businessShow/" + newest.id + ".html?mobile=android", startedUrl());

        // a pull reloads from the server, and ends when the data is in; so does a second one
        final XRefreshView refresh = (XRefreshView) main.findViewById(R.id.pull_to_refresh_container);
        for (int i = 7; i <= 8; i++) {
            EbNewServer.add(1, "设备招标" + i, "0105", 0);
            refresh.startRefresh();
            assertTrue(refresh.isRefreshing());
            final String title = "设备招标" + i;
            Host.waitFor("the refresh", () -> !refresh.isRefreshing() && Host.texts(main).contains(title));
            // the counts come by their own request, which may answer after the list: the next pull
            // waits for them, as an earlier answer that comes last would show the earlier count
            final String counts = "今日新增商机 " + (i - 5) + " 条";
            Host.waitFor("the counts", () -> Host.texts(main).contains(counts));
        }

        Host.tap(main.findViewById(R.id.content_list), "最新采购");
        Activity filter = Host.follow();
        assertTrue(filter instanceof SearchBizFilterActivity);
        Host.waitFor("the purchases", () -> Host.texts(filter).contains("办公用品采购"));
        assertFalse(Host.texts(filter).contains("设备招标8"));
    }

    @Test
    public void aRowReboundToAnItemWithoutDeadlineShowsNoRemainingTime() throws Exception {
        EbNewServer.add(2, "办公用品采购", "2901", 1).deadline = System.currentTimeMillis() + 2 * 86400000L;
        final Activity main = Host.login("zhangsan", "123456");
        Host.waitFor("the home tab", () -> Host.texts(main).contains("办公用品采购"));
        EbNewServer.add(2, "电脑采购", "2901", 0);
        final XRefreshView refresh = (XRefreshView) main.findViewById(R.id.pull_to_refresh_container);
        refresh.startRefresh();
        Host.waitFor("the refresh", () -> !refresh.isRefreshing() && Host.texts(main).contains("电脑采购"));
        List<String> texts = Host.texts(main);
        assertTrue(texts.contains("剩余 1天23小时"));
        assertEquals(texts.indexOf("剩余 1天23小时"), texts.lastIndexOf("剩余 1天23小时"));
    }

    @Test
    public void serverErrorShowsTheErrorPlaceholder() throws Exception {
        EbNewServer.add(1, "设备招标", "0105", 0);
        EbNewServer.failing = true;
        Activity main = Host.login("zhangsan", "123456");
        Host.waitFor("the error page", () -> Host.texts(main).contains("cuo wu le"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_notice_page).getVisibility());
        assertFalse(Host.texts(main).contains("设备招标"));
    }
}
