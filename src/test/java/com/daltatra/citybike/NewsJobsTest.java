/*
 * Robolectric tests cover the news tab and the help centre against the test server. The first test
 * gives LoginService a read time older than the newest item's time, so the info tab shows a new
 * mark. It then opens InformationActivity under TabHostActivity and pages the list through footer
 * taps, one of them failing for lack of connection. Last, it opens an item in WebActivity and
 * checks that the mark clears. The second test opens the common-questions page of ServerActivity
 * and follows a row to its page.
 */
package com.daltatra.citybike;

import static com.daltatra.citybike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatra.citybike.entity.Info;
import com.daltatra.citybike.fragment.BikeInfoFragment;
import com.daltatra.citybike.fragment.InfoFragment;
import com.daltatra.citybike.util.LoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(CityBikeTestRunner.class)
public class NewsJobsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        fetchKey();
    }

    @Test
    public void newsTabListsTheServersNewsToItsEndAndANewItemOpensItsPageAndClearsTheMark() {
        // as the splash leaves it: news read up to 04-15, the server's newest item of 04-28
        LoginService service = new LoginService(app());
        // The read time sits before the newest-item time below, which is what puts the new mark on
        // the info tab.
        service.saveUpdateTime("2025-04-15 00:00:00");
        service.saveNewInfoTime("2025-04-28 09:00:00");
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TextView infoTab = (TextView) shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("info")).getIndicatorAsView()
                .findViewById(R.id.tab_tv_text);
        assertEquals("资讯", infoTab.getText().toString());
        // Index 2 of the compound drawables is the right-hand one, where the mark is drawn.
        assertNotNull("news mark", infoTab.getCompoundDrawables()[2]);

        Intent tabIntent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("info")).getContentAsIntent();
        ActivityController<InformationActivity> c = Robolectric.buildActivity(InformationActivity.class, tabIntent);
        // The parent is set before setup(), as the tab host has it when it launches its content.
        shadowOf(c.get()).setParent(tabs);
        InformationActivity info = c.setup().get();
        BikeInfoFragment news = (BikeInfoFragment) info.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ListView list = info.findViewById(R.id.xListView_info);
        assertTrue("two pages shown", waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 10));
        String shown = visibleText(list);
        // Items newer than the read time carry a 新 line; the older item has none.
        assertTrue(shown, shown.contains("五一假期站点运营安排\n2025-04-28 09:00:00\n新\n新增站点：含光门\n2025-04-20 10:30:00\n新\n"
                + "一卡通充值网点调整\n2025-04-12 14:00:00\n"));

        String port = System.getProperty("http.proxyPort");
        try {
            System.setProperty("http.proxyPort", "1"); // no connection for the next page: the list still answers after it
            tapFooter(list);
            // The finally block puts back the proxy port even if this wait fails, so later fetches
            // reach the server again.
            assertTrue(waitFor(() -> "无网络连接,请检查网络".equals(toast())));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        tapFooter(list);
        // After the failed fetch, the next tap still loads, bringing the list to twelve rows.
        assertTrue("last page", waitFor(() -> news.getAdapter().getCount() == 12));
        assertEquals("公共自行车系统升级完成", ((Info) news.getAdapter().getItem(11)).getTitle());
        tapFooter(list);
        // A tap past the last page shows the no-more-data toast instead of fetching.
        assertTrue(waitFor(() -> "没有更多数据了".equals(toast())));
        tapFooter(list); // the list still answers after its end
        // Three toasts in all: no connection, no more data, and the one from this final tap.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 3));

        list.performItemClick(list, 1, 0); // row 0 is the pull header
        Intent page = nextStarted(info);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.bikenews.example:8088/news/news-2025-04-28.html", page.getStringExtra("path"));
        // Opening the newest item moves the read time up to that item's time, which removes the
        // tab mark.
        assertEquals("2025-04-28 09:00:00", service.initUpdateTime());
        assertTrue("mark cleared", waitFor(() -> infoTab.getCompoundDrawables()[2] == null));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("新闻资讯", ((TextView) web.findViewById(R.id.txt_back)).getText().toString());
        // The web view loads exactly the path extra it was started with.
        assertEquals(page.getStringExtra("path"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void helpCentrePageListsItsItemsAndARowOpensItsPage() {
        ServerActivity help = Robolectric.buildActivity(ServerActivity.class, new Intent(app(), ServerActivity.class)).setup().get();
        help.findViewById(R.id.btn_problem).performClick();
        // Advancing 1000 ms lets the pager finish scrolling so the page's fragment is built.
        advance(1000); // the pager scrolls to the page
        InfoFragment[] faq = new InfoFragment[1];
        assertTrue(waitFor(() -> {
            for (Fragment f : help.getSupportFragmentManager().getFragments())
                if ("常见问题".equals(f.getArguments().getString("cname"))) faq[0] = (InfoFragment) f;
            return faq[0] != null && faq[0].getAdapter() != null;
        }));
        ListView list = faq[0].getView().findViewById(R.id.xListView_info);
        String shown = visibleText(list);
        assertEquals(2, faq[0].getAdapter().getCount());
        assertTrue(shown, shown.contains("刷卡后取不出车怎么办\n") && shown.contains("还车后仍显示未还车\n"));

        // Position 2 is the second question, because row 0 is the pull header.
        list.performItemClick(list, 2, 0);
        Intent page = nextStarted(help);
        assertEquals("http://www.citybike.example:8088/user/user-faq-2.html", page.getStringExtra("path"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("常见问题", ((TextView) web.findViewById(R.id.txt_back)).getText().toString());
    }
}
